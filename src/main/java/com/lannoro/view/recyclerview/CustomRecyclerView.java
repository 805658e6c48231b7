/*
 * Wraps a RecyclerView in a SwipeRefreshLayout that is inflated from a layout, adding
 * pull-to-refresh, an empty view and a load-more view that are both inflated on first use, and a
 * callback when scrolling nears the end of the list. loadAttributes runs first, then initView
 * inflates the hierarchy, and bindRecyclerView applies padding, the scrollbar style and an
 * internal scroll listener. That listener runs checkLoadMore on each scroll. An adapter data
 * observer toggles the empty view and ends any refresh on every data change. The Mode field gates
 * both the pull gesture, through applyMode, and loading more, through canLoadMore.
 */
package com.lannoro.view.recyclerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.frame.R;

/**
 * 自定义RecyclerView，包含以下功能：
 * <br/>
 * <ul>
 * <li>分割线</li>
 * <li>下拉刷新</li>
 * <li>自定义空视图</li>
 * <li>滚动到底部加载更多</li>
 * <li>动画效果</li>
 * </ul>
 * <br/>
 */
public final class CustomRecyclerView extends FrameLayout {

    /**
     * initView does nothing in edit mode, so this field and the other inflated views stay null
     * there.
     */
    private RecyclerView mRecyclerView;

    /**
     * Padding per side in pixels, used only when no uniform padding is set.
     */
    private int mPaddingTop;
    private int mPaddingBottom;
    private int mPaddingLeft;
    private int mPaddingRight;

    private boolean mClipToPadding;
    /**
     * Uniform padding in pixels; -1 means unset, and the four per-side values are used instead.
     */
    private int padding;

    /**
     * 空数据下显示的视图
     */
    private ViewStub emptyViewStub;
    /**
     * Inflated from emptyViewStub the first time it is shown; null until then.
     */
    private View mEmptyView;
    /**
     * 空数据提醒文字
     */
    private String emptyText;
    /**
     * 空数据下的图标
     */
    private int emptyIconRes;

    /**
     * 加载更多对应的视图
     */
    private ViewStub moreProgressViewStub;
    /**
     * Inflated from moreProgressViewStub by showLoadingView on first use; null until then.
     */
    private View loadingView;

    /**
     * Layouts the stubs inflate; they default to the library's own empty and progress layouts.
     */
    private int emptyLayoutId;
    private int moreProgressLayoutId;

    /**
     * 回调，{@link com.lannoro.view.recyclerview.CustomRecyclerView.LoadMoreListener},加载更多
     */
    private LoadMoreListener loadMoreListener;

    /**
     * @see #setExternalOnScrollListener(RecyclerView.OnScrollListener)
     */
    private RecyclerView.OnScrollListener externalScrollListener;
    /**
     * @see RecyclerView#addOnScrollListener(RecyclerView.OnScrollListener)
     */
    private RecyclerView.OnScrollListener internalScrollListener;

    /**
     * 缓存的布局管理器类型
     */
    private LAYOUT_MANAGER_TYPE layoutManagerType;

    /**
     * For {@link android.support.v7.widget.StaggeredGridLayoutManager}
     */
    private int[] lastPositions;

    /**
     * 是否正在加载更多
     */
    private boolean loadingMore;

    /**
     * 列表总数减去最后可见item的位置小于等于该值时回调{@link com.lannoro.view.recyclerview.CustomRecyclerView.LoadMoreListener#onLoadMore()}，
     * 为加载更多数据提供缓冲时间
     */
    private int numberBeforeMore = 2;

    /**
     * Colour of the refresh spinner; -1 keeps the default colour scheme.
     */
    private int refreshColor;
    /**
     * Holds the list. Its enabled flag decides whether the pull gesture works, and applyMode,
     * startRefreshing and beginLoadingMore all change it.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Passed to setScrollBarStyle; -1 leaves the RecyclerView's default.
     */
    private int scrollbarStyle;

    /**
     * 刷新模式
     */
    private Mode mode = Mode.DISABLED;
    /**
     * Tip text for the load-more view; ignored when empty.
     */
    private String loadingText;

    /**
     * The adapter that currently carries dataObserver, kept so the observer can be unregistered
     * before another adapter is set.
     */
    private RecyclerView.Adapter observedAdapter;
    private RecyclerView.AdapterDataObserver dataObserver;

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public CustomRecyclerView(Context context) {
        super(context);
        // With null attributes, every value takes the default given in loadAttributes.
        loadAttributes(null);
        initView();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
        initView();
    }

    @TargetApi(21)
    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        loadAttributes(attrs);
        initView();
    }

    private void loadAttributes(AttributeSet attrs) {
        // Each value has a default of -1 or 0, which later code checks to decide whether to apply
        // it.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomRecyclerView);
        try {
            mClipToPadding = a.getBoolean(R.styleable.CustomRecyclerView_recyclerClipToPadding, false);

            // getDimension returns pixels as a float, and the cast truncates, so 12.7 becomes 12.
            padding = (int) a.getDimension(R.styleable.CustomRecyclerView_recyclerPadding, -1.0f);

            mPaddingTop = (int) a.getDimension(R.styleable.CustomRecyclerView_recyclerPaddingTop, 0.0f);
            mPaddingBottom = (int) a.getDimension(R.styleable.CustomRecyclerView_recyclerPaddingBottom, 0.0f);
            mPaddingLeft = (int) a.getDimension(R.styleable.CustomRecyclerView_recyclerPaddingLeft, 0.0f);
            mPaddingRight = (int) a.getDimension(R.styleable.CustomRecyclerView_recyclerPaddingRight, 0.0f);

            scrollbarStyle = a.getInt(R.styleable.CustomRecyclerView_scrollbarStyle, -1);

            emptyText = a.getString(R.styleable.CustomRecyclerView_empty_text);
            emptyIconRes = a.getResourceId(R.styleable.CustomRecyclerView_empty_icon, -1);

            loadingText = a.getString(R.styleable.CustomRecyclerView_loading_text);

            emptyLayoutId = a.getResourceId(R.styleable.CustomRecyclerView_layout_empty, R.layout.custom_recycler_empty);
            moreProgressLayoutId = a.getResourceId(R.styleable.CustomRecyclerView_layout_moreProgress, R.layout.custom_recycler_progress);

            refreshColor = a.getColor(R.styleable.CustomRecyclerView_swipeRefreshColor, -1);
        } finally {
            // recycle is in finally, so the TypedArray is returned even if a lookup throws.
            a.recycle();
        }
    }

    private void initView() {
        if (!isInEditMode()) {
            // Inflating with this view as root attaches the layout's children here and returns
            // this view, so the lookups below search those children.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_recycler_view, this);

            mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.custom_refresh_layout);
            // Pull-to-refresh starts off; applyMode or startRefreshing turns it on.
            mSwipeRefreshLayout.setEnabled(false);

            if (refreshColor != -1) {
                // 进度条颜色
                mSwipeRefreshLayout.setColorSchemeColors(refreshColor);
            }

            moreProgressViewStub = (ViewStub) v.findViewById(R.id.custom_more_progress_view);
            // Layout resources must be set before the stubs inflate, and that happens only later,
            // in showLoadingView and showEmptyView.
            moreProgressViewStub.setLayoutResource(moreProgressLayoutId);

            emptyViewStub = (ViewStub) v.findViewById(R.id.custom_empty_view);
            emptyViewStub.setLayoutResource(emptyLayoutId);

            bindRecyclerView(v);

        }
    }

    /**
     * 给Recycler设置滚动监听
     *
     * @param listener 滚动监听接口
     * @see android.support.v7.widget.RecyclerView#addOnScrollListener(RecyclerView.OnScrollListener)
     */
    public void setExternalOnScrollListener(RecyclerView.OnScrollListener listener) {
        // Only stored, never registered: the internal listener forwards both callbacks to it, so
        // passing null stops the forwarding.
        externalScrollListener = listener;
    }

    private void bindRecyclerView(View v) {
        View rv = v.findViewById(R.id.custom_recycler_view);

        if (rv instanceof RecyclerView) {
            mRecyclerView = (RecyclerView) rv;
            // Tells RecyclerView that adapter changes do not change its own size, so it can skip
            // relaying itself out for them.
            mRecyclerView.setHasFixedSize(true);

        } else {
            // Thrown when the view with this id in the inflated layout is not a RecyclerView.
            throw new IllegalArgumentException("SuperRecyclerView works with activity_home RecyclerView!");
        }

        if (mRecyclerView != null) {
            mRecyclerView.setClipToPadding(mClipToPadding);

            // One listener is added once. checkLoadMore runs before the external onScrolled, so
            // the load-more state is already updated when external code sees the scroll.
            internalScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // 滚动了
                    checkLoadMore();

                    if (externalScrollListener != null) {
                        externalScrollListener.onScrolled(recyclerView, dx, dy);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (externalScrollListener != null) {
                        externalScrollListener.onScrollStateChanged(recyclerView, newState);
                    }
                }
            };
            mRecyclerView.addOnScrollListener(internalScrollListener);

            // Only the exact -1 default selects the per-side values; any other uniform padding
            // wins.
            if (padding != -1.0f) {
                mRecyclerView.setPadding(padding, padding, padding, padding);
            } else {
                mRecyclerView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            }

            // 组件滑动条样式
            if (scrollbarStyle != -1) {
                mRecyclerView.setScrollBarStyle(scrollbarStyle);
            }

        }
    }

    /**
     * Checks if the recycler view scrolled near the bottom
     * and triggers loading more items
     */
    private void checkLoadMore() {
        // Runs only in BOTH or PULL_FROM_END mode, and only while neither a pull refresh nor a
        // load-more is active, so one load-more is dispatched at a time.
        if (canLoadMore() && !isRefreshing()) {

            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

            int lastVisibleItemPosition = findLastVisiblePosition(layoutManager);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();

            // An empty list never triggers loading more.
            if (totalItemCount != 0) {
                // Fires when the last visible position is within numberBeforeMore of the item
                // count. With 20 items, the default of 2 and last visible position 18, 20 - 18 = 2
                // fires; at position 17 the difference is 3 and nothing happens.
                boolean readyToDispatch = (totalItemCount - lastVisibleItemPosition <= numberBeforeMore)
                        || (totalItemCount - lastVisibleItemPosition == 0
                        && totalItemCount > visibleItemCount);

                if (readyToDispatch) {

                    // Set before the callback, so scrolls while loading return early through
                    // isRefreshing.
                    loadingMore = true;

                    if (loadMoreListener != null) {

                        // The load-more view is shown and the pull gesture disabled before the
                        // listener runs, so a listener that calls finishRefreshing at once leaves
                        // a consistent state.
                        beginLoadingMore();

                        loadMoreListener.onLoadMore();

                    }
                }

            }
        }
    }

    /**
     * Throws for any layout manager other than the three supported kinds.
     */
    private int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {

        int lastVisibleItemPosition = -1;

        // The type is cached on the first call; setLayoutManager clears it so a new kind is
        // detected.
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        // 获取可见的最后一个view的位置
        switch (layoutManagerType) {
            case LINEAR:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Sized to the span count once and then reused; setLayoutManager resets it, so a
                // new span count gets a new array.
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                // 将每列最后可见item的位置放到数组中
                staggeredGridLayoutManager
                        .findLastVisibleItemPositions(lastPositions);
                // Staggered columns end at different positions, so the largest of the last
                // positions across all spans stands for the end of the list.
                lastVisibleItemPosition = findMaxValue(lastPositions);
                break;
            default:
                break;
        }
        return lastVisibleItemPosition;
    }

    /**
     * 返回数组中的最大值
     */
    private int findMaxValue(int[] lastPositions) {
        // Starting at Integer.MIN_VALUE lets any element win; for {7, 9, 8} the result is 9.
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * 设置Adapter，并注册数据变更观察者，以更新空视图和刷新状态
     */

    private void setAdapterInternal(RecyclerView.Adapter adapter) {

        // The old observer is removed first, so a replaced adapter can no longer toggle the empty
        // view or end refreshes here.
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
            observedAdapter = null;
        }

        mRecyclerView.setAdapter(adapter);

        if (adapter != null) {

            // 设置adapter加载到视图
            dataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    update();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    update();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    update();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition,
                                             int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    update();
                }

                @Override
                public void onChanged() {
                    super.onChanged();
                    update();
                }

                private void update() {
                    if (adapter.getItemCount() > 0) {
                        hideEmptyView();
                    } else {
                        showEmptyView();
                    }
                    finishRefreshing();
                }
            };
            adapter.registerAdapterDataObserver(dataObserver);
            observedAdapter = adapter;

            // When the adapter starts with items, the empty view is hidden. With zero items,
            // nothing changes until the first data change calls update.
            if (adapter.getItemCount() > 0) {
                hideEmptyView();
            }
        } else {
            // A null adapter shows the empty view at once, inflating it if needed.
            showEmptyView();
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // Clearing the cached type and the staggered array makes findLastVisiblePosition detect
        // the new manager on the next scroll.
        layoutManagerType = null;
        lastPositions = null;
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        setAdapterInternal(adapter);
    }

    public void startRefreshing() {
        // 进度条可点
        mSwipeRefreshLayout.setEnabled(true);
        // Posting runs the hide and the spinner on the UI thread after pending work, so the call
        // also works before the view is laid out.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                hideEmptyView();
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * 数据刷新监听器
     *
     * @param refreshListener 刷新监听器
     */
    public void setRefreshListener(final RefreshListener refreshListener) {
        // The mode already set decides whether pull is enabled.
        applyMode();
        // Each pull first hides the empty view, then calls the caller's listener.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hideEmptyView();
                refreshListener.onRefresh();
            }
        });
    }

    /**
     * 刷新监听器
     */
    public interface RefreshListener {
        /**
         * 刷新
         */
        public void onRefresh();
    }

    /**
     * 显示滚动回调，监听器
     */
    public interface LoadMoreListener {
        /**
         * 加载更多
         * Called when scrolling near the bottom.
         */
        public void onLoadMore();
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView.getAdapter();
    }

    public void setOnMoreListener(LoadMoreListener loadMoreListener) {
        // Called by checkLoadMore. Until finishRefreshing or setLoadingMore(false) runs,
        // isRefreshing stays true and no further load-more fires.
        this.loadMoreListener = loadMoreListener;
    }

    public void setNumberBeforeMoreIsCalled(int numberBeforeMore) {
        // Threshold for checkLoadMore; larger values fire earlier, so 5 fires once the last
        // visible position is within 5 of the item count.
        this.numberBeforeMore = numberBeforeMore;
    }

    public void setLoadingMore(boolean isLoadingMore) {
        // Sets the flag directly. Unlike finishRefreshing, this leaves the load-more view and the
        // pull gesture as they are.
        this.loadingMore = isLoadingMore;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Touch listeners go to the inner list, not to this wrapper, so they see the touches the
        // list scrolls by.
        mRecyclerView.setOnTouchListener(l);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * 设置Item动画
     */
    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mRecyclerView.setItemAnimator(animator);
    }

    /**
     * 显示加载更多视图
     */
    private void showLoadingView() {
        if (loadingView == null) {
            inflateLoadingView();
        }
        // Inflation happens once; later calls only change visibility.
        loadingView.setVisibility(View.VISIBLE);
    }

    private void inflateLoadingView() {
        // A ViewStub can be inflated only once, so the result is kept and checked before any
        // further inflation.
        loadingView = moreProgressViewStub.inflate();

        if (!TextUtils.isEmpty(loadingText)) {
            TextView loadingTipTv = (TextView) loadingView.findViewById(R.id.recycler_loading_tip);
            // A custom progress layout may lack the tip TextView; if so, the text is skipped.
            if (loadingTipTv != null) {
                loadingTipTv.setText(loadingText);
            }
        }
    }

    /**
     * 隐藏视图
     */
    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Null until the empty view has been shown once.
     */
    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * 显示空视图
     */
    public void showEmptyView() {
        // Public, so callers can force the empty view. The next data change with items, a refresh
        // start or a pull hides it again.
        if (mEmptyView == null) {
            // 加载布局
            inflateEmptyView();
        }

        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        // Does nothing before the first inflation.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @TargetApi(21)
    private void setEmptyViewElevation() {
        float z = mEmptyView.getZ();
        // Raising the refresh layout 10 px above the empty view's elevation keeps the list and
        // spinner drawn over it.
        mSwipeRefreshLayout.setZ(z + 10);
    }

    /**
     * 加载 EmptyView
     */
    private void inflateEmptyView() {
        mEmptyView = emptyViewStub.inflate();
        if (!TextUtils.isEmpty(emptyText)) {
            TextView tv = (TextView) mEmptyView.findViewById(R.id.recycler_empty_tip);
            if (tv != null) {
                tv.setText(emptyText);
            }
        }

        // -1 is the default when no icon attribute is set.
        if (emptyIconRes != -1) {
            ImageView iv = (ImageView) mEmptyView.findViewById(R.id.recycler_empty_icon);
            if (iv != null) {
                iv.setImageResource(emptyIconRes);
            }
        }

        // 刷新控件置于EmptyView之上
        if (Build.VERSION.SDK_INT >= 21) {
            // getZ and setZ exist only from API 21, hence the version check and the @TargetApi
            // method.
            setEmptyViewElevation();
        }
    }


    public boolean isRefreshing() {
        // Counts a load-more as refreshing, so checkLoadMore and finishRefreshing treat both
        // alike.
        return mSwipeRefreshLayout.isRefreshing() || loadingMore;
    }

    /**
     * 开始加载更多：显示加载视图并禁用下拉刷新
     */
    private void beginLoadingMore() {
        showLoadingView();
        mSwipeRefreshLayout.setEnabled(false);
    }

    public void finishRefreshing() {
        // Does nothing when neither kind of loading is active. Otherwise it stops the spinner,
        // clears loadingMore and hides the load-more view, then reapplies the mode to restore the
        // pull gesture that beginLoadingMore disabled.
        if (isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
            loadingMore = false;
            hideLoadingView();

            applyMode();
        }
    }

    public void setMode(final Mode mode) {
        // Setting the same mode again does nothing.
        if (mode != this.mode) {
            this.mode = mode;
            applyMode();
        }
    }

    private void applyMode() {
        switch (mode) {
            case DISABLED:
            case PULL_FROM_END:
                // Also stops any spinner, so switching to a mode without pull-from-start ends a
                // running refresh display.
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(false);
                break;

            case PULL_FROM_START:
            case BOTH:
                mSwipeRefreshLayout.setEnabled(true);
                break;
        }
    }

    private boolean canLoadMore() {
        // Loading more is allowed only in the two modes that include pulling from the end.
        return mode == Mode.BOTH || mode == Mode.PULL_FROM_END;
    }

    /**
     * 枚举，刷新模式
     *
     * @see Mode#DISABLED - 禁用滑动刷新
     * @see Mode#PULL_FROM_START - 从头部下滑刷新
     * @see Mode#PULL_FROM_END - 从尾部上拉更多
     * @see Mode#BOTH - 头部下滑刷新和尾部上拉更多都开启
     */
    public enum Mode {
        /**
         * 禁用滑动刷新
         */
        DISABLED,

        /**
         * 从头部下滑刷新
         */
        PULL_FROM_START,

        /**
         * 从尾部上拉更多
         */
        PULL_FROM_END,

        /**
         * 头部下滑刷新和尾部上拉更多都开启
         */
        BOTH
    }

    /**
     * 布局管理器类型
     */
    enum LAYOUT_MANAGER_TYPE {
        /**
         * Cached by findLastVisiblePosition, so the instanceof checks run once per layout manager.
         */
        LINEAR, GRID, STAGGERED_GRID
    }

}
