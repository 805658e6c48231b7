/*
 * Pager adapter base that maps pager positions onto its list by modulo.
 */
package com.lannoro.view.slide;

import android.support.v4.view.PagerAdapter;

import java.util.List;

public abstract class LoopPagerAdapter<T> extends PagerAdapter {

    private boolean mCanLoop;

    protected List<T> mDatas;

    public int getRealPosition(int position) {
        final int realCount = getRealCount();
        // With 5 items, position 7 maps to 2; an empty or null list returns 0.
        return realCount == 0 ? 0 : position % realCount;
    }

    public int getRealCount(){
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setCanLoop(boolean canLoop){
        this.mCanLoop = canLoop;
    }
    
}
