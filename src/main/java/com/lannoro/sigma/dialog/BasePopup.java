/*
 * Base for the app's popups. The constructor asks the subclass for its content view, wraps it in a
 * focusable PopupWindow, and exposes show and dismiss calls that forward to that window. Because
 * createContentView runs inside this constructor, subclass fields are not yet assigned when it is
 * called.
 */
package com.lannoro.sigma.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopup {
    protected PopupWindow popupWindow;

    public BasePopup(Context context, int weight, int height, int resId) {
        // The int is handed to ColorDrawable as an ARGB colour; it is not looked up as a resource.
        this(context, weight, height, new ColorDrawable(resId));
    }

    public BasePopup(Context context, int weight, int height, Drawable background) {
        View contentView = createContentView(context);
        contentView.setFocusableInTouchMode(true);
        // Only the menu key is consumed, and only while the window is showing; every other key
        // returns false.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean back = false;
                if (keyCode == KeyEvent.KEYCODE_MENU && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    back = true;
                }
                return back;
            }
        });
        // The last argument makes the window focusable, which lets the content view receive the
        // key events handled above.
        popupWindow = new PopupWindow(contentView, weight, height, true);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setOutsideTouchable(false);
    }

    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public void showAtLocation(View anchor, int gravity, int xOffset, int yOffset) {
        popupWindow.showAtLocation(anchor, gravity, xOffset, yOffset);
    }

    public BasePopup setDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
        return this;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    protected abstract View createContentView(Context context);
}
