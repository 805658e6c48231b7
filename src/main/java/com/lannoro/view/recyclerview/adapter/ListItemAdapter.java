/*
 * Base RecyclerView adapter for one item layout over a list: it inflates a CommonViewHolder per
 * row, looks up the item for each position and hands it to the subclass's convert, then attaches
 * the optional click and long-click listeners. Subclasses may override createItemViewHolder,
 * bindViewHolder, getItem or getItemCount to change the position space, as the header and footer
 * adapter does.
 */
package com.lannoro.view.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * <br>功能简述: 基于CommonViewHolder和ItemClickListener封装的Adapter
 */
public abstract class ListItemAdapter<T> extends RecyclerView.Adapter {

    protected final int mLayoutResId;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;

    /**
     * <br>功能简述: 构造方法，需要传入构造数据的容器
     *
     * @param layoutResId 布局的Id
     * @param datas       数据源
     */
    public ListItemAdapter(Context context, int layoutResId, List<T> datas) {
        mInflater = LayoutInflater.from(context);
        mLayoutResId = layoutResId;
        // The list is stored by reference, so later changes to it show in the adapter once
        // notified; a null list throws here.
        mDatas = datas;
        if (mDatas == null)
            throw new IllegalStateException("Datas is NULL.");
    }

    abstract public void convert(CommonViewHolder helper, int position, T item);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    private ItemClickListener mItemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    private ItemLongClickListener mItemLongClickListener;

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener;
    }


    /********************************* Default Implement ****************************************/


    public CommonViewHolder createItemViewHolder(ViewGroup parent, int position) {
        // The int argument is the view type even though it is named position; attachToRoot is
        // false so RecyclerView adds the view itself while the parent still supplies layout
        // params.
        return new CommonViewHolder(mInflater.inflate(mLayoutResId, parent, false));
    }

    /**
     * 通用的绑定方法，若subAdapter不需要重写整个方法，则统一实现convert方法即可
     */
    public void bindViewHolder(final CommonViewHolder holder, final int position) {
        final T item = getItem(position);
        // getItem gives null past the end of the list, and convert is then skipped.
        if (item != null) {
            convert(holder, position, item);
        }

        // The listener captures the bind-time position, which is passed back unchanged on click.
        if (mItemClickListener != null && isItemClickable(item)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(holder, position);
                }
            });
        }
        if (mItemLongClickListener != null && isItemClickable(item)) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mItemLongClickListener.onItemLongClick(holder, position);
                    // Returning true consumes the long press so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * 自定义是否可点击
     */
    public boolean isItemClickable(T t){
        return true;
    }


    public T getItem(int position) {
        // Any position at or beyond the list size yields null rather than an exception.
        return getDataSize() > position ? mDatas.get(position) : null;
    }

    /**
     * 默认返回adapter所持有数据的size
     */
    @Override
    public int getItemCount() {
        return getDataSize();
    }

    private int getDataSize() {
        return mDatas.size();
    }

    /**
     * adapter所持有的实际数据数量
     */
    public int getDataItemCount() {
        return mDatas.size();
    }

    public interface ItemClickListener {
        void onItemClick(CommonViewHolder holder, int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(CommonViewHolder holder, int position);
    }
}
