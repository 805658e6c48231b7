/*
 * Wraps one RecyclerView item view and caches the child views it looks up by id, so repeated binds
 * of a recycled holder reuse earlier findViewById results; the setters return the holder so calls
 * can be chained.
 */
package com.lannoro.view.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * <br>功能简述: Adapter通用的ViewHolder
 * 这个ViewHolder封装了Item中指定控件的的生成及调用方法【方便Adapter】
 * 从而使用者也可以直接使用ViewHolder来获取View对象【减少重复代码量】
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    /**
     * 控件的缓存
     */
    private final SparseArray<View> mViews;

    public CommonViewHolder(View itemView) {
        super(itemView);
        // Keyed by view id, filled lazily by getView and kept for the holder's lifetime.
        mViews = new SparseArray<View>();
    }

    /**
     * <br>功能简述: 通过控件的Id获取对应的控件，如果没有则加入mViews，则从缓存中获取
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type decides T, so asking for the wrong widget type
        // fails with ClassCastException at the call site.
        return (T) view;
    }

    /**
     * <br>功能简述: ImageView专用获取方法
     */
    public ImageView getImageView(int viewId) {
        return this.getView(viewId);
    }

    /**
     * <br>功能简述: 设置TextView的文本内容
     */
    public CommonViewHolder setText2(int viewId, String text) {
        TextView tv = this.getView(viewId);
        tv.setText(text);
        return this;
    }

    public CommonViewHolder setVisibility2(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

}
