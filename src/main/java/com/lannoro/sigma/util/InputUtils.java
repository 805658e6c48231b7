/*
 * Small input helpers: a vertical hit test for touches against an EditText, a call that hides the
 * soft keyboard, and a check that some activity can handle an intent.
 */
package com.lannoro.sigma.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

public class InputUtils {

    public static boolean isOutsideEditText(View targetView, MotionEvent event) {
        if (targetView != null && (targetView instanceof EditText)) {
            int[] location = {0, 0};
            targetView.getLocationInWindow(location);
            int top = location[1];
            int bottom = top + targetView.getHeight();
            // Only the Y axis is compared with the view's window position, and both edges count as
            // outside. A null view or one that is not an EditText never counts as outside.
            return !(event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public static void hideKeyboard(IBinder binder, Context context) {
        if (binder != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown forcibly.
            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // True when at least one activity resolves the intent.
        return list.size() > 0;
    }
}
