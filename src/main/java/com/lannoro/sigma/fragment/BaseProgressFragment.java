/*
 * Base for lazy-loading fragments that shows toasts and one reusable progress dialog. Each show
 * and dismiss is posted to a handler that init() creates, so dialog work runs in the order it was
 * requested. Subclasses that override init() must call super, because showToast and
 * showProgressDialog use the handler without a null check. When the view is destroyed, any pending
 * posts are dropped, so a queued toast or dialog never runs after that point.
 */
package com.lannoro.sigma.fragment;

import android.content.DialogInterface;
import android.support.annotation.CallSuper;

import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.frame.fragment.BaseFragment;
import com.lannoro.frame.fragment.LazyFragment;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.dialog.MessageProgressDialog;

/**
 * 带进度条、Toast、Handler Fragment基类
 *
 */
public abstract class BaseProgressFragment extends LazyFragment {

    /**
     * Created lazily on the first show and reused after that; it is only read or written inside
     * runnables posted to handler.
     */
    private MessageProgressDialog progressDialog;

    protected BaseFragment.FragmentHandler handler;

    public BaseProgressFragment(int layoutResId) {
        super(layoutResId);
    }

    public BaseProgressFragment(int layoutResId, ActivityConfig cfg) {
        super(layoutResId, cfg);
    }

    @CallSuper
    @Override
    protected void init() {
        // The handler is bound to this fragment; it must exist before any show call, or the post
        // throws a NullPointerException.
        handler = new BaseFragment.FragmentHandler(this);
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending callback and message, including queued toast, show
        // and dismiss runnables.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * 显示指定Id的Toast
     *
     * @param sId
     */
    protected void showToastById(final int sId) {
        showToast(getString(sId));
    }

    /**
     * 显示Toast
     *
     * @param str
     */
    protected void showToast(final String str) {
        // Posting keeps the toast on the handler's thread and in order with dialog posts made
        // before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showCustomToast(mActivity, str);
            }
        });
    }

    protected void showEmptyProgress() {
        // Shows a dialog whose message is the empty string.
        showProgress("");
    }

    /**
     * 显示进度条，此时无法取消进度条
     *
     * @param strTips 显示进度条时展示的是什么
     */
    protected void showProgress(final String strTips) {
        showProgressDialog(strTips, null);
    }

    /**
     * 显示进度条，并设置取消监听
     *
     * @param strTips
     * @param onCancelListener
     */
    protected void showProgressDialog(final String strTips, final DialogInterface.OnCancelListener onCancelListener) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (progressDialog == null) {
                        // A dialog dropped by dismissProgressDialog is rebuilt here with the
                        // current mActivity.
                        progressDialog = new MessageProgressDialog(mActivity);
                    }
                    progressDialog.setMessage(strTips);
                    // The dialog is always non-cancelable, so the back key does not dismiss it;
                    // the listener runs only if the dialog is cancelled by code.
                    progressDialog.setCancelable(false);
                    progressDialog.setOnCancelListener(onCancelListener);
                    progressDialog.show();
                } catch (Exception e) {
                    // Show failures, such as a window error when the activity is finishing, are
                    // printed and swallowed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭进度条
     */
    protected void dismissProgressDialog() {
        // The outer check skips posting before init() has run. The dialog is checked inside, since
        // a show posted earlier may not have run yet.
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Cleared even when the dialog was not showing, so the next show builds a
                        // fresh dialog.
                        progressDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }
}
