/*
 * Drives one CustomRecyclerView through a full refresh and load-more cycle under Robolectric, with
 * an adapter whose size is read from the field count. Each step depends on the state left by the
 * step before, so the assertions must run in this order. The sequence is: refresh while the data
 * is empty, fill the data, scroll to the end to trigger load-more, then insert rows to end the
 * load.
 */
package com.lannoro.view.recyclerview;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoro.frame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The list widget of 24 screens: pull-refresh, empty view, load more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomRecyclerViewTest {
    /**
     * Read by getItemCount, so the test sets the data size by changing this and then notifying the
     * adapter; it starts at 0, so the first notification reports an empty list.
     */
    int count;
    /**
     * Incremented by the load-more listener; after one scroll to the end it must be exactly 1.
     */
    int loads;

    final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            TextView tv = new TextView(parent.getContext());
            // A fixed 100-pixel row height makes the list's total height predictable, so 30 rows
            // take 3000 pixels.
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(tv) { };
        }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }
        @Override public int getItemCount() {
            return count;
        }
    };

    @Test
    public void refreshEmptyViewAndLoadMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomRecyclerView list = new CustomRecyclerView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.setRefreshListener(new CustomRecyclerView.RefreshListener() {
            @Override public void onRefresh() { }
        });
        // With mode BOTH the test expects the inner SwipeRefreshLayout to be enabled and load-more
        // to fire.
        list.setMode(CustomRecyclerView.Mode.BOTH);
        list.setOnMoreListener(new CustomRecyclerView.LoadMoreListener() {
            @Override public void onLoadMore() { loads++; }
        });
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.findViewById(R.id.custom_refresh_layout);
        assertTrue(refresh.isEnabled());

        list.startRefreshing();
        // Runs work posted to the main thread, so the refresh state is settled before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(list.isRefreshing());
        adapter.notifyDataSetChanged();   // an empty result ends the refresh and shows the empty view
        assertFalse(list.isRefreshing());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertNotNull(list.getEmptyView().findViewById(R.id.recycler_empty_tip));

        count = 30;
        adapter.notifyDataSetChanged();
        // Lets the list lay out the 30 rows, so it has child views to count.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
        assertTrue(list.getRecyclerView().getChildCount() > 0);

        // 100 × 30 = 3000 pixels is the height of all 30 rows, so this scroll reaches the last row
        // wherever the list starts.
        list.getRecyclerView().scrollBy(0, 100 * 30);
        ShadowLooper.idleMainLooper();
        assertEquals(1, loads);
        assertTrue(list.isRefreshing());  // no second load while the first runs
        View progress = list.findViewById(R.id.recycler_loading_tip);
        // The check is on the loading tip's parent, so the container around the tip is what gets
        // shown during a load.
        assertEquals(View.VISIBLE, ((View) progress.getParent()).getVisibility());
        count = 40;
        // Growing count from 30 to 40 and reporting the 10 rows inserted at position 30 ends the
        // load-more state, and pull-refresh stays enabled afterwards.
        adapter.notifyItemRangeInserted(30, 10);
        assertFalse(list.isRefreshing());
        assertTrue(refresh.isEnabled());
    }
}
