/*
 * Lays out the adapter's item views side by side at their natural widths and scrolls them by a
 * pixel offset. fill builds or rebinds the child views whenever an adapter is set or reports a
 * change. onMeasure sums the children's widths, and onLayout places them shifted left by offset.
 * The touch methods keep offset between 0 and maxOffset and request a new layout. Selection is not
 * supported: getSelectedView returns null and setSelection does nothing.
 */
package com.lannoro.sigma.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * The adapter's views in one row, left to right, dragged sideways when the row is wider than the
 * view. Rebuilt on every data change, handing each old row view back as convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels scrolled from the left, kept between 0 and maxOffset.
     */
    private int offset;
    /**
     * Last x seen, shared by the intercept and touch handlers to compute the drag distance.
     */
    private float lastX;
    private final int touchSlop;

    /**
     * Both a change and an invalidation rebuild all children from the adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override public void onChanged() {
            fill();
        }

        @Override public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override public ListAdapter getAdapter() {
        return adapter;
    }

    @Override public void setAdapter(ListAdapter newAdapter) {
        // The old adapter is unregistered first, so its later changes no longer refill this view.
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = newAdapter;
        offset = 0;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        // Dropping all children keeps the old adapter's views from being handed to the new adapter
        // as convertView.
        removeAllViewsInLayout();
        fill();
    }

    private void fill() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child at the same position is offered for reuse; when the adapter returns it
            // unchanged, nothing is replaced.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = adapter.getView(i, old, this);
            if (child != old) {
                if (old != null) removeViewInLayout(old);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                // Children are added without triggering a layout each time; the single
                // requestLayout below lays them all out.
                addViewInLayout(child, i, lp, true);
            }
        }
        // When the data shrank, children past the new count are removed.
        if (getChildCount() > count) removeViewsInLayout(count, getChildCount() - count);
        requestLayout();
        invalidate();
    }

    @Override public View getSelectedView() {
        return null;
    }

    @Override public void setSelection(int position) {
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The width is unspecified, so each child takes its natural width, while the height
            // follows the parent's constraint.
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        // resolveSize caps the summed width at the space the parent allows; the rest is reached by
        // scrolling.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children start at the left padding minus offset, so scrolling by 50px moves every child
        // 50px left.
        int x = getPaddingLeft() - offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private int maxOffset() {
        int width = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) width += getChildAt(i).getMeasuredWidth();
        // For example, three 200px children with no padding in a 400px view give 200; content
        // narrower than the view gives 0, so it cannot scroll.
        return Math.max(0, width - getWidth());
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) lastX = ev.getX();
        // The gesture is taken from the children only after a horizontal move beyond the touch
        // slop, so taps still reach the item views.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > touchSlop;
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving the finger left raises offset: going from lastX 300 to x 280 adds 20, and the
            // result is clamped to 0..maxOffset.
            offset = Math.min(maxOffset(), Math.max(0, offset + (int) (lastX - ev.getX())));
            requestLayout();
        }
        // Updated on every event, so each move is measured from the previous one.
        lastX = ev.getX();
        return true;
    }

    @Override protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
