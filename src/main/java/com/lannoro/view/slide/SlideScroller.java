/*
 * Scroller that replaces every requested scroll duration with its own configurable one, 800 ms by
 * default.
 */
package com.lannoro.view.slide;

import android.content.Context;
import android.widget.Scroller;

public class SlideScroller extends Scroller {

    /**
     * In milliseconds, as Scroller durations are.
     */
    private int mScrollDuration = 800;
    private boolean mInstantScroll;

    public SlideScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The passed duration is ignored; the scroll takes mScrollDuration, or 0 when
        // mInstantScroll is set.
        super.startScroll(startX, startY, dx, dy, mInstantScroll ? 0 : mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mInstantScroll ? 0 : mScrollDuration);
    }

    public int getScrollDuration(){
        return mScrollDuration;
    }

    public void setScrollDuration(int duration){
        this.mScrollDuration = duration;
    }
}
