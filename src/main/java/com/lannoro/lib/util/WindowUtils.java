/*
 * Reads the screen size in pixels from the default display and tints the status bar on API 21 and
 * up, optionally darkening the color first by an alpha from 0 to 255.
 */
package com.lannoro.lib.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static void setStatusBarColorRes(Activity activity, int colorId) {
        @ColorInt int color = ContextCompat.getColor(activity, colorId);
        // Alpha 0 passes the resource color through unchanged.
        setStatusBarColor(activity, color, 0);
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int color, @IntRange(from = 0, to = 255) int
            statusBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor takes effect only with system bar backgrounds drawn and the
            // translucent status flag cleared; the layout flags let content extend under the
            // status bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View
                    .SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(blendColorAlpha(color, statusBarAlpha));
        }
    }

    // darkens each color channel by the given alpha and returns an opaque color
    private static int blendColorAlpha(@ColorInt int color, int alpha) {
        if (alpha == 0) return color;

        // Each channel is scaled by 1 - alpha/255 and rounded; for color 0xFF8040 and alpha 128
        // the ratio is about 0.498, giving channels 127, 64 and 32 and a result of 0xFF7F4020,
        // with the input's alpha byte dropped.
        float ratio = 1 - alpha / 255f;
        int red = (int) (((color >> 16) & 0xFF) * ratio + 0.5) << 16;
        int green = (int) (((color >> 8) & 0xFF) * ratio + 0.5) << 8;
        int blue = (int) ((color & 0xFF) * ratio + 0.5);

        return 0xFF000000 | red | green | blue;
    }
}
