/*
 * ViewPager whose touch handling can be switched off. When its adapter is a LoopPagerAdapter, it
 * passes the loop setting and the real-index lookup on to it. With any other adapter setCanLoop
 * does nothing and getRealItem gives the raw current item.
 */
package com.lannoro.view.slide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of SlideShowView (layout custom_slideview): swipes can be switched off, and with a
 * LoopPagerAdapter the raw index maps onto the data.
 */
public class SlideViewPager extends ViewPager {

    private boolean mCanScroll = true;

    public SlideViewPager(Context context) {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public void setCanLoop(boolean canLoop) {
        PagerAdapter adapter = getAdapter();
        // This does nothing before setAdapter, so the loop setting must be given after the adapter
        // is set.
        if (adapter instanceof LoopPagerAdapter) ((LoopPagerAdapter<?>) adapter).setCanLoop(canLoop);
    }

    public int getRealItem() {
        PagerAdapter adapter = getAdapter();
        // With a LoopPagerAdapter the raw page index is mapped back to its data position.
        return adapter instanceof LoopPagerAdapter
                ? ((LoopPagerAdapter<?>) adapter).getRealPosition(getCurrentItem()) : getCurrentItem();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled means the pager neither takes touches from its children
        // nor consumes its own, so swipes do nothing while children still get taps; setCurrentItem
        // still works.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
