/*
 * Static helpers for confirm and alert dialogs and for toasts that use a custom centered layout.
 * Timed toasts share one static Toast, one Handler and one hide task. Each call replaces the
 * current timed toast and schedules its cancel after one second.
 */
package com.lannoro.sigma.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoro.sigma.R;

public class DialogUtils {
    private static Toast toast;
    /**
     * Created when the class is first initialised, so it binds to that thread's Looper. First use
     * should therefore be on a thread that has one, such as the main thread.
     */
    private static Handler mHandler = new Handler();
    private static Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            // Clearing the field tells the next showTimedToast call that there is nothing left to
            // cancel.
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        }
    };

    public static void showConfirmDialog(Activity activity, String message,
                                         DialogInterface.OnClickListener confirmListener,
                                         DialogInterface.OnClickListener cancelListener) {
        // Posting through runOnUiThread lets this be called from any thread. The other dialog
        // helpers build and show their dialogs on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle);
                dialog.setTitle(R.string.message).setMessage(message);
                dialog.setPositiveButton(R.string.confirm, confirmListener);
                dialog.setNegativeButton(R.string.cancel, cancelListener);
                dialog.show();
            }
        });
    }

    public static void showAlertDialog(Context context, String title, String message,
                                       DialogInterface.OnClickListener confirmListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);
        dialog.setTitle(title).setMessage(message);
        dialog.setPositiveButton(R.string.confirm, confirmListener);
        // A null listener on the negative button just closes the dialog.
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    public static void showButtonDialog(Context context, String title, String message, String buttonName,
                                        DialogInterface.OnClickListener confirmListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);
        dialog.setTitle(title).setMessage(message);
        dialog.setPositiveButton(buttonName, confirmListener);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    public static void showToast(Context context, @StringRes int messageId) {
        showCustomToast(context, context.getString(messageId));
    }

    public static void showCustomToast(Context context, String message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.ui_custom_toast, null);
            TextView tv = (TextView) layout.findViewById(R.id.toast_message);
            tv.setText(message);
            // A local Toast is used here, so this call neither cancels nor replaces the shared
            // timed toast.
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            // If inflating or showing the custom toast throws, a plain system toast shows the same
            // text instead.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showTimedToast(Context context, String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.ui_custom_toast, null);
        TextView tv = (TextView) layout.findViewById(R.id.toast_message);
        tv.setText(message);
        TextView text = new TextView(context);
        text.setText(message);
        text.setBackgroundColor(0xFF000000);
        text.setPadding(10, 10, 10, 10);
        // An existing timed toast is cancelled with its pending hide, and a new one shows this
        // message.
        if (toast != null) {
            // Removing the old hide task keeps it from cancelling the new toast early.
            mHandler.removeCallbacks(hideToastTask);
            toast.cancel();
        }
        {
            toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
        }
        // The hide task cancels the toast after 1000 ms, sooner than LENGTH_SHORT would.
        mHandler.postDelayed(hideToastTask, 1000);
        toast.show();
    }
}
