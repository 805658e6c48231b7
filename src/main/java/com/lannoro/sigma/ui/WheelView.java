/*
 * Scrollable picker made of fixed-height TextView rows, padded at each end by offset blank rows.
 * The view measures itself to exactly 2*offset+1 rows, so item i sits in the middle row when
 * scrollY is i*itemHeight. Each scroll change reschedules a settle task 60 ms later. Once
 * scrolling goes quiet, that task rounds scrollY to the nearest item, snaps to it, recolours the
 * rows and notifies the listener if the index changed. setSeletion sets the index itself and
 * scrolls after layout, and the settle pass this triggers normally finds no change.
 */
package com.lannoro.sigma.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: a column of items with `offset` blank rows above and below, so the selected
 * item sits in the middle row. When scrolling stops, it snaps to the nearest item and reports it.
 */
public class WheelView extends ScrollView {

    /** Told of the item under the middle row whenever the selection changes. */
    public static class OnWheelViewListener {
        public void onHourSelected(int selectedIndex, String item) {
        }
    }

    private final LinearLayout column;
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    /**
     * Must be set before setItems, since the blank rows, the highlight mapping and the measured
     * height all read it.
     */
    private int offset = 1;
    /**
     * An index into items, not into rows; its row is selected + offset.
     */
    private int selected;
    private OnWheelViewListener listener;

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (items.isEmpty()) return;
            // With itemHeight 120 and scrollY 250, 250/120 is 2.08, which rounds to item 2; the
            // result is clamped to the valid item indices.
            int index = Math.max(0, Math.min(items.size() - 1, Math.round(getScrollY() / (float) itemHeight)));
            // This snap fires onScrollChanged again, and the next settle pass finds the same index
            // and stops.
            scrollTo(0, index * itemHeight);
            // The listener hears only real changes, not every settle pass.
            if (index != selected) {
                selected = index;
                highlight();
                if (listener != null) listener.onHourSelected(index, items.get(index));
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each row is 40 dp tall, converted to pixels once here.
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = new ArrayList<>(list);
        column.removeAllViews();
        // The leading blanks let the first item reach the middle row, and the trailing blanks do
        // the same for the last item.
        for (int i = 0; i < offset; i++) column.addView(row(""));
        for (String item : items) column.addView(row(item));
        for (int i = 0; i < offset; i++) column.addView(row(""));
        highlight();
        // The column height changed, so the view must be laid out again before the scroll range is
        // right.
        requestLayout();
    }

    /** Selects an item and scrolls it to the middle row (sic: the callers' spelling). */
    public void setSeletion(final int index) {
        selected = index;
        highlight();
        // Posting runs the scroll after the pending layout; ScrollView clamps scrollTo to the
        // content already laid out, so scrolling now could stop short.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, index * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced regardless of the parent, for example offset 1 gives 3 rows, 120
        // dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Dropping the pending settle and posting it again means snapping happens only after 60 ms
        // without a scroll change.
        removeCallbacks(settle);
        postDelayed(settle, 60);
    }

    private TextView row(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(18);
        tv.setText(text);
        return tv;
    }

    /**
     * Row i shows item i - offset, so only the selected item's row gets the highlight colour and
     * the blank rows never do.
     */
    private void highlight() {
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            ((TextView) child).setTextColor(i - offset == selected ? Color.parseColor("#1976D2") : Color.parseColor("#999999"));
        }
    }
}
