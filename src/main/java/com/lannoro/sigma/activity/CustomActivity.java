/*
 * Activity base that adds per-screen helpers. initData creates an ImageLoader2. setBodyLayout sets
 * the body layout, optionally inside a shared toolbar layout. There is a network check, toasts and
 * a single reusable loading dialog that can be called from any thread, and a click debounce.
 * setBodyLayout runs BaseActivity.initViews first, so the locale is applied before any content
 * view is set. The toast and dialog helpers post through runOnUiThread, which makes them usable
 * from background callbacks.
 */
package com.lannoro.sigma.activity;

import android.content.DialogInterface;
import android.support.annotation.CallSuper;
import android.support.annotation.StringRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lannoro.lib.imageloader.ImageLoader2;
import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.dialog.MessageProgressDialog;
import com.lannoro.sigma.ui.CustomToolbar;

public abstract class CustomActivity extends BaseActivity {
    /**
     * Minimum gap in milliseconds between two clicks that isClickAllowed accepts.
     */
    private final int clickIntervalMs = 1000;

    private long lastClickTime;
    private SparseArray<View> viewCache;
    private MessageProgressDialog loadingDialog;

    protected CustomToolbar toolbar;
    protected ImageLoader2 imageLoader;

    @Override
    @CallSuper
    protected void initData() {
        imageLoader = new ImageLoader2(this);
    }

    @Override
    @CallSuper
    protected void bindButterKnife() {
        super.bindButterKnife();
        if (null == viewCache) {
            viewCache = new SparseArray<>();
        }
    }

    protected void setBodyLayout(int bodyResId, boolean addToolbar) {
        // Applies the locale through BaseActivity before anything is inflated.
        super.initViews();
        if (addToolbar) {
            setContentView(R.layout.custom_toolbar_layout);
            initToolbar();

            FrameLayout bodyFrame = findViewById(R.id.body_frame);
            // Cleared so that a second call replaces the body instead of stacking it under the
            // previous one.
            bodyFrame.removeAllViews();

            // With a null parent, the body root's layout_ attributes are ignored, and addView
            // gives it FrameLayout's default match-parent params.
            View bodyView = LayoutInflater.from(this).inflate(bodyResId, null);
            bodyFrame.addView(bodyView);
        } else {
            setContentView(bodyResId);
        }
    }

    protected void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setMainTitle("");
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_back);
        toolbar.setNavigationContentDescription(R.string.mail);
        setSupportActionBar(toolbar);

        // The left-hand title icon acts as Back and closes the screen with a transition.
        toolbar.setMainTitleLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithTransition();
            }
        });
    }

    protected void setToolbarTitleRes(@StringRes int mainTitle) {
        applyToolbarTitle(getString(mainTitle), true);
    }

    protected void setToolbarTitle(String title) {
        applyToolbarTitle(title, true);
    }

    protected void applyToolbarTitle(final String mainTitle, final boolean showTitle) {
        // Without a toolbar, meaning setBodyLayout was called with addToolbar false, title calls
        // do nothing.
        if (null != toolbar) {
            toolbar.setMainTitle(mainTitle);
        }
    }

    protected boolean checkNetwork() {
        // Shows the error toast itself and returns false, so callers can simply return.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToastRes(R.string.message_network_error);
            return false;
        }
        return true;
    }

    protected void showToastRes(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showTimedToast(CustomActivity.this, message);
            }
        });
    }

    protected void showLoading() {
        showLoadingMessage("");
    }

    protected void showLoadingMessage(String msg) {
        showLoadingDialog(msg, null);
    }

    /**
     * One dialog instance is reused until hideLoading clears it. It is cancelable only when a
     * cancel listener is given, so showLoading() and showLoadingMessage() cannot be dismissed with
     * Back, and touching outside never dismisses it.
     */
    protected void showLoadingDialog(final String message, final DialogInterface.OnCancelListener cancelListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Any exception from creating or showing the dialog is printed and swallowed.
                try {
                    if (loadingDialog == null) loadingDialog = new MessageProgressDialog(CustomActivity.this);

                    loadingDialog.setMessage(message);
                    loadingDialog.setCancelable(null != cancelListener);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setOnCancelListener(cancelListener);
                    loadingDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Cleared so the next show builds a fresh dialog bound to the current window.
                    loadingDialog = null;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * lastClickTime is updated even when the click is rejected, so clicks must be 1000 ms apart
     * from the last attempt. Example: clicks at 0, 500 and 1200 ms give allowed (the first click
     * compares against 0), rejected (500 < 1000) and rejected (700 < 1000).
     */
    public boolean isClickAllowed() {
        long nowTime = System.currentTimeMillis();
        long intervalTime = nowTime - lastClickTime;
        boolean allowed = intervalTime >= clickIntervalMs;

        lastClickTime = nowTime;
        return allowed;
    }

}
