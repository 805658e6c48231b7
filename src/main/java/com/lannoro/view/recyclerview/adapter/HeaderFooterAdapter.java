/*
 * Extends the list adapter so header views come before the data rows and footer views after them,
 * all in one position space: headers at [0, h), data at [h, h+d), footers from h+d on. Header and
 * footer rows get an empty FrameLayout holder, and each bind moves the stored view into it. Data
 * rows go to the superclass with the header count taken off. onAttachedToRecyclerView records the
 * layout manager, which later decides whether extra rows span all grid columns or get full-span
 * staggered params.
 */
package com.lannoro.view.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>功能简述: 基于subAdapter实现的，具备头部添加多个HeaderView、尾部添加多个FooterView的Adapter
 */
public abstract class HeaderFooterAdapter<T> extends ListItemAdapter<T> {

    private List<View> mHeaderViews = new ArrayList<View>();
    private List<View> mFooterViews = new ArrayList<View>();

    private RecyclerView.LayoutManager mLayoutManager;
    private int mSpanType;

    public static final int ITEM_TYPE_HEADER_VIEW = 11;
    public static final int ITEM_TYPE_FOOTER_VIEW = 12;
    public static final int ITEM_TYPE_DATA_ITEM = 13;

    private GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // Headers and footers fill a whole grid row: with 3 columns they return 3, while each
            // data row returns 1.
            boolean extraItem = isHeaderPosition(position) || isFooterPosition(position);
            if (extraItem) {
                return getSpanCount();
            } else {
                return 1;
            }
        }
    };

    public HeaderFooterAdapter(Context context, int layoutResId, List<T> datas) {
        super(context, layoutResId, datas);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mLayoutManager = recyclerView.getLayoutManager();
        if (mLayoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(mSpanSizeLookup);
        }
        // 3 marks a staggered grid and is checked by bindExtraView; any other manager gives 0.
        mSpanType = mLayoutManager instanceof StaggeredGridLayoutManager ? 3 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder;
        // Data rows inflate the item layout; header and footer types get an empty full-width
        // container that bindExtraView fills on each bind.
        if (viewType == ITEM_TYPE_DATA_ITEM) {
            holder = super.createItemViewHolder(parent, viewType);
        } else {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new FrameViewHolder(frameLayout);
        }
        return holder;
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, int position) {
        // 如果是HeaderView或者FooterView走bindExtraView，否则走默认的绑定方法
        if (isHeaderPosition(position)) {
            // Headers come first, so the position is also the header index.
            View headerView = mHeaderViews.get(position);
            bindExtraView((FrameViewHolder) holder, headerView);
        } else if (isFooterPosition(position)) {
            // Footer index is the position minus all header and data rows: with 2 headers and 5
            // items, position 8 maps to footer 1.
            View footerView = mFooterViews.get(position - mDatas.size() - mHeaderViews.size());
            bindExtraView((FrameViewHolder) holder, footerView);
        } else {
            // Shifted so the superclass sees a data index: with 2 headers, position 2 binds mDatas
            // item 0.
            super.bindViewHolder(holder, position - getHeaderCount());
        }

    }

    /**
     * <br>功能简述: 因为HeaderView和FooterView也需要显示出来，所以要把它们也当作数据项看待
     */
    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mDatas.size() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? ITEM_TYPE_HEADER_VIEW : (isFooterPosition(position) ? ITEM_TYPE_FOOTER_VIEW : ITEM_TYPE_DATA_ITEM);
    }

    /**
     * adapter所持有的实际数据数量(目前包括headerView而不包括footerView)
     */
    @Override
    public int getDataItemCount() {
        // Unlike getItemCount, this counts the headers but leaves out the footers.
        return mHeaderViews.size() + mDatas.size();
    }


    public int getHeaderCount() {
        return mHeaderViews.size();
    }

    public boolean isHeaderPosition(int position) {
        return position < mHeaderViews.size();
    }

    public boolean isFooterPosition(int position) {
        return position >= mHeaderViews.size() + mDatas.size();
    }


    public void addHeaderView(View headerView) {
        // The same view is added only once; the new header is reported at its own position, the
        // last header slot.
        if (!mHeaderViews.contains(headerView)) {
            mHeaderViews.add(headerView);
            notifyItemInserted(mHeaderViews.size() - 1);
        }
    }

    public void addFooterView(View footerView) {
        if (!mFooterViews.contains(footerView)) {
            mFooterViews.add(footerView);
            // The footer is appended after every existing row, so its position is the new total
            // count minus one.
            notifyItemInserted(mHeaderViews.size() + mDatas.size() + mFooterViews.size() - 1);
        }
    }

    protected void bindExtraView(FrameViewHolder viewHolder, View view) {
        if (mSpanType == 3) {
            // let the extra view span all columns of a StaggeredGridLayoutManager
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT);
            lp.setFullSpan(true);
            viewHolder.itemView.setLayoutParams(lp);
        }

        // A view can have only one parent, so it is detached from the container it was last shown
        // in before being added here.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A recycled container may still hold a different header or footer.
        viewHolder.mContainer.removeAllViews();
        viewHolder.mContainer.addView(view);
    }

    class FrameViewHolder extends CommonViewHolder {
        FrameLayout mContainer;

        public FrameViewHolder(View itemView) {
            super(itemView);
            this.mContainer = (FrameLayout) itemView;
        }
    }

    /**
     * Falls back to 1 when the manager is neither grid type, such as a LinearLayoutManager.
     */
    private int getSpanCount() {
        int spanCount = 1;
        if (mLayoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) mLayoutManager).getSpanCount();
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount();
        }
        return spanCount;
    }

}
