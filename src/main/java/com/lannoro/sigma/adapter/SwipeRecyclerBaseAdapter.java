/*
 * Swipe wiring on top of HeaderFooterAdapter, matching SwipeRecyclerAdapter: it creates a
 * swipeHelper around this adapter, implements dO as notifyDataSetChanged, and adds setSwipeMode,
 * which passes the given Attributes.Mode to the helper.
 */
package com.lannoro.sigma.adapter;

import android.content.Context;

import com.daimajia.swipe.util.Attributes;
import com.lannoro.view.recyclerview.adapter.HeaderFooterAdapter;

import java.util.List;

public abstract class SwipeRecyclerBaseAdapter<T> extends HeaderFooterAdapter<T>
        implements com.daimajia.swipe.b.a {

    public com.daimajia.swipe.a.a swipeHelper = new com.daimajia.swipe.a.a(this);

    public SwipeRecyclerBaseAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    @Override
    public void dO() {
        super.notifyDataSetChanged();
    }

    public void setSwipeMode(Attributes.Mode mode) {
        swipeHelper.a(mode);
    }
}
