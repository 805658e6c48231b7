/*
 * Checks runtime permissions and asks for missing ones: below API 23 every permission counts as
 * granted, otherwise any missing one triggers a request for the whole set, whose result arrives
 * later in the activity's permission callback. allGranted then checks those results.
 */
package com.lannoro.lib.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static boolean checkAndRequest(Activity activity, int requestCode, String... permissions) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? requestIfNeeded(activity, requestCode, permissions) : true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean requestIfNeeded(Activity activity, int requestCode, String... permissions) {
        // Returns false right after asking, so the caller has to wait for the result with the same
        // requestCode before going on.
        if (!hasPermissions(activity, permissions)) {
            activity.requestPermissions(permissions, requestCode);
            return false;
        }

        return true;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static boolean allGranted(int... grantResults) {
        // An empty grantResults array skips the loop and counts as all granted.
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) return false;
            }
        }
        return true;
    }
}
