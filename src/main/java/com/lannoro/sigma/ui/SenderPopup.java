/*
 * Wraps a focusable PopupWindow sized to its content. The builder collects the content view, and
 * create makes the popup, which callers show under an anchor and later dismiss.
 */
package com.lannoro.sigma.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Drop-down popup under the sender field holding the account list (popup_window_account).
 */
public class SenderPopup {
    private final PopupWindow popupWindow;

    private SenderPopup(View contentView) {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with the outside-touchable setting, a touch outside the focusable popup
        // dismisses it, and nothing is drawn behind the content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public SenderPopup showAsDropDown(View anchor, int xOffset, int yOffset) {
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
        // Returning this lets a caller show the popup and keep it in one expression, so it can
        // dismiss it later.
        return this;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class SenderPopupBuilder {
        private View contentView;

        public SenderPopupBuilder(Context context) {
        }

        public SenderPopupBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public SenderPopup create() {
            // Each call wraps whatever content view was last set in a new PopupWindow.
            return new SenderPopup(contentView);
        }
    }
}
