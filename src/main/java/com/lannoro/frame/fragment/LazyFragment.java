/*
 * Defers a subclass's loading until the fragment both has a view and is visible to the user, then
 * runs lazyLoad once.
 */
package com.lannoro.frame.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.lannoro.frame.activity.ActivityConfig;

public abstract class LazyFragment extends BaseFragment {

    private boolean isPrepared;

    private boolean isVisible;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        isPrepared = true;
        lazyLoadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoadIfReady();
    }

    /**
     * Either callback can come first, so both check. Because isVisible stays true afterwards,
     * lazyLoad runs at most once per instance. Example: a visible hint that arrives before the
     * view exists does nothing, and the later onViewCreated triggers the load.
     */
    private void lazyLoadIfReady() {
        if (getUserVisibleHint() && isPrepared && !isVisible) {
            isVisible = true;
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();

    @Override
    protected void init() {
    }

    public LazyFragment(@LayoutRes int layoutRes, ActivityConfig config) {
        super(layoutRes, config);
    }

    public LazyFragment(@LayoutRes int layoutRes) {
        super(layoutRes);
    }
}
