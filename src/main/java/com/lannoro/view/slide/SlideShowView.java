/*
 * Layout that inflates a slide pager with an indicator container and drives timed page turns.
 * Setup swaps the pager's private scroller, by reflection, for a SlideScroller so the page
 * animation duration can be set. Auto-sliding needs setCanTurn(true) before startAutoSlide; it
 * posts a task that advances one page and reposts itself with the same delay until stopAutoSlide
 * removes it. A touch pauses a running auto-slide and the release resumes it.
 */
package com.lannoro.view.slide;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannoro.frame.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class SlideShowView extends LinearLayout {

    private SlideScroller mScroller;
    private SlideViewPager mViewPager;

    private boolean mAutoPlaying;
    private boolean mCanTurn = false;
    private boolean mCanLoop = true;
    private boolean mPausedByTouch;

    private AutoSlideTask mAutoSlideTask;
    private long mDelayMillis;

    private ArrayList<ImageView> mIndicators = new ArrayList<ImageView>();
    private ViewGroup mIndicatorContainer;

    private ViewPager.OnPageChangeListener mPageChangeListener;

    public SlideShowView(Context context) {
        super(context);
        init(context);
    }

    public SlideShowView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlideShowView);
        // Without the attribute this constructor turns looping on, while the three-argument one
        // defaults it to off.
        mCanLoop = ta.getBoolean(R.styleable.SlideShowView_canLoop, true);
        ta.recycle();
        init(context);
        // Runs after init because the pager only exists once the layout is inflated.
        mViewPager.setCanLoop(mCanLoop);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlideShowView);
        mCanLoop = ta.getBoolean(R.styleable.SlideShowView_canLoop, false);
        ta.recycle();
        init(context);
        mViewPager.setCanLoop(mCanLoop);
    }

    private void init(final Context context) {
        // attachToRoot is true, so the inflated children are added to this view and the returned
        // view is this layout itself.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_slideview, this, true);
        mViewPager = (SlideViewPager) view.findViewById(R.id.slide_viewpager);
        mIndicatorContainer = (ViewGroup) view.findViewById(R.id.slide_indicator);
        initScroller();
        mAutoSlideTask = new AutoSlideTask(this);
    }

    public ViewGroup getPageIndicator() {
        return mIndicatorContainer;
    }


    public SlideShowView startAutoSlide(long delayMillis) {
        // Cancels any pending turn so a restart does not queue a second one.
        if (mAutoPlaying) {
            stopAutoSlide();
        }

        // Without mCanTurn the call does nothing and mAutoPlaying stays false.
        if (mCanTurn) {
            mDelayMillis = delayMillis;
            mAutoPlaying = true;
            postDelayed(mAutoSlideTask, delayMillis);
        }

        return this;
    }

    public void stopAutoSlide() {
        mAutoPlaying = false;
        // Clearing the pause flag keeps a later touch release from restarting a slide the caller
        // stopped.
        mPausedByTouch = false;
        removeCallbacks(mAutoSlideTask);
    }

    private void initScroller() {
        try {
            // On a reflection failure the exception is printed: mScroller stays null if the field
            // is not found, or is created but not attached if setting it fails.
            Field scrollerFiled = ViewPager.class.getDeclaredField("mScroller");
            scrollerFiled.setAccessible(true);
            mScroller = new SlideScroller(mViewPager.getContext());
            scrollerFiled.set(mViewPager, mScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setManualPageable(boolean manualPageable) {
        mViewPager.setCanScroll(manualPageable);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A press pauses a running auto-slide, and a release, cancel or outside touch restarts it
        // with the last delay, so a drag is not interrupted by a timed page change.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            if (mCanTurn && mPausedByTouch) {
                startAutoSlide(mDelayMillis);
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            if (mCanTurn && mAutoPlaying) {
                stopAutoSlide();
                // Set after stopAutoSlide, which clears this flag.
                mPausedByTouch = true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public int getCurrentItem() {
        if (mViewPager != null) {
            return mViewPager.getRealItem();
        }
        // Returned only when no pager was found.
        return -1;
    }

    public void setcurrentitem(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return mPageChangeListener;
    }

    public void setScrollDuration(int duration) {
        mScroller.setScrollDuration(duration);
    }

    public int getScrollDuration() {
        return mScroller.getScrollDuration();
    }

    public SlideViewPager getViewPager() {
        return mViewPager;
    }

    public void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        mViewPager.setCanLoop(canLoop);
    }

    public void setCanTurn(boolean turnable) {
        this.mCanTurn = turnable;
    }

    static class AutoSlideTask implements Runnable {
        /**
         * A weak reference, so a pending task does not keep a detached view from being collected.
         */
        private final WeakReference<SlideShowView> mViewRef;

        AutoSlideTask(SlideShowView carouselView) {
            mViewRef = new WeakReference<SlideShowView>(carouselView);
        }

        @Override
        public void run() {
            SlideShowView carouselView = mViewRef.get();
            if (carouselView != null && carouselView.mViewPager != null) {
                // Checked on each run; once autoplay is off the chain of reposts ends.
                if (carouselView.mAutoPlaying) {
                    int currentItem = carouselView.mViewPager.getCurrentItem();
                    // One page forward from the current pager position, with no wrap computed
                    // here.
                    int nextItem = currentItem + 1;
                    carouselView.mViewPager.setCurrentItem(nextItem);
                    // Reposts itself with the delay from the last startAutoSlide call.
                    carouselView.postDelayed(carouselView.mAutoSlideTask, carouselView.mDelayMillis);
                }
            }
        }
    }

    public interface OnPageSelectedListener {
        public void onPageSelected(int position);
    }

}
