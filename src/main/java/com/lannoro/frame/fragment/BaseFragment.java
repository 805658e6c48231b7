/*
 * Base fragment that inflates a layout given at construction, optionally binds ButterKnife and
 * registers with EventBus according to an ActivityConfig, then calls init. EventBus registration
 * follows the view: it is made in onCreateView and dropped in onDestroyView, so a fragment whose
 * view is recreated registers again each time.
 */
package com.lannoro.frame.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import com.lannoro.frame.activity.ActivityConfig;

public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;

    private View rootView;

    private int layoutRes;

    protected String LOG_TAG = BaseFragment.class.getSimpleName();

    private ActivityConfig config;

    public BaseFragment(@LayoutRes int layoutRes, ActivityConfig config) {
        this.layoutRes = layoutRes;
        this.config = config;
    }

    public BaseFragment(@LayoutRes int layoutRes) {
        this(layoutRes, ActivityConfig.create());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is inflated and binding,
        // EventBus registration and init are all skipped.
        if (container == null) {
            return null;
        } else {
            LOG_TAG = getClass().getSimpleName();
            mActivity = getActivity();
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(layoutRes, container, false);
            if (config.butterKnifeEnabled) {
                ButterKnife.bind(this, rootView);
            }
            if (config.eventBusEnabled) {
                EventBus.getDefault().register(this);
            }
            init();
            return rootView;
        }
    }

    /**
     * Valid only after onCreateView has inflated rootView; before that rootView is null.
     */
    protected View findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * Called once the root view is inflated and bound.
     */
    protected abstract void init();

    @Override
    public void onDestroyView() {
        if (config.eventBusEnabled) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    protected void post(Object event) {
        EventBus.getDefault().post(event);
    }

    protected static class FragmentHandler extends Handler {

        private WeakReference<BaseFragment> fragmentRef;

        public FragmentHandler(BaseFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @CallSuper
        @Override
        public void handleMessage(Message message) {
            // The weak reference keeps a queued message from holding the fragment; once the
            // fragment is collected the message is dropped.
            if (fragmentRef.get() == null) {
                return;
            }
        }
    }
}
