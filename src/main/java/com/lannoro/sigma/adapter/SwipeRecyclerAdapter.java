/*
 * Abstract list adapter with swipe support: it creates a swipeHelper around itself and implements
 * dO as a plain notifyDataSetChanged call, alongside the ListItemStyle contract.
 */
package com.lannoro.sigma.adapter;

import android.content.Context;

import com.lannoro.sigma.ui.list.ListItemStyle;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;

import java.util.List;

public abstract class SwipeRecyclerAdapter<T> extends ListItemAdapter<T>
        implements com.daimajia.swipe.b.a, ListItemStyle {

    /**
     * Built with this adapter after the superclass constructor returns; it is public so callers
     * reach it directly.
     */
    public com.daimajia.swipe.a.a swipeHelper = new com.daimajia.swipe.a.a(this);

    public SwipeRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    @Override
    public void dO() {
        super.notifyDataSetChanged();
    }
}
