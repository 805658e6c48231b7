/*
 * Base screen that runs a fixed startup sequence for subclasses: views, optional ButterKnife
 * binding, events, data, optional EventBus registration, then entry into ActivityStack. An
 * ActivityConfig chooses the optional steps, and onDestroy undoes the EventBus and stack
 * registrations.
 */
package com.lannoro.frame.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    private ActivityConfig config;

    protected String LOG_TAG = BaseActivity.class.getSimpleName();

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses that want a different config override onCreate and call initActivity
        // themselves; super.onCreate runs inside initActivity, which is why the missing-super-call
        // lint warning is suppressed.
        initActivity(savedInstanceState, ActivityConfig.create());
    }

    protected void initActivity(Bundle savedInstanceState, ActivityConfig config) {
        super.onCreate(savedInstanceState);
        LOG_TAG = getClass().getSimpleName();
        mContext = this;
        // config must be set here, before bindButterKnife and onDestroy read it.
        this.config = config;
        initViews();
        // Binding runs after initViews, so ButterKnife-bound fields are filled only from
        // initEvents onward.
        bindButterKnife();
        initEvents();
        initData();
        // Registration comes after initData, so events reach this activity only once its setup has
        // finished.
        if (this.config.eventBusEnabled) {
            EventBus.getDefault().register(this);
        }
        ActivityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        if (config.eventBusEnabled) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        ActivityStack.remove(this);
    }

    protected void bindButterKnife() {
        if (config.butterKnifeEnabled) {
            ButterKnife.bind(this);
        }
    }

    protected abstract void initViews();

    protected void initEvents() {
    }

    protected abstract void initData();

    protected static class ActivityHandler extends Handler {

        private WeakReference<BaseActivity> activityRef;

        public ActivityHandler(BaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @CallSuper
        @Override
        public void handleMessage(Message message) {
            // The weak reference keeps a queued message from holding the activity alive; once the
            // activity is collected the message is dropped, and @CallSuper makes subclasses run
            // this check.
            if (activityRef.get() == null) {
                return;
            }
        }
    }

    protected void post(Object event) {
        EventBus.getDefault().post(event);
    }

    protected void finishWithTransition() {
        ActivityCompat.finishAfterTransition(this);
    }
}
