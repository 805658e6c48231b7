/*
 * Abstract list adapter that ties ListItemAdapter's context, layout and data constructor to the
 * ListItemStyle contract, leaving item rendering to subclasses.
 */
package com.lannoro.sigma.adapter;

import android.content.Context;

import com.lannoro.sigma.ui.list.ListItemStyle;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;

import java.util.List;

public abstract class PlainRecyclerAdapter<T> extends ListItemAdapter<T> implements ListItemStyle {

    public PlainRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }
}
