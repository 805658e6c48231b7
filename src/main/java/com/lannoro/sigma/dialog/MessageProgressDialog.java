/*
 * A themed dialog that shows a progress layout with an optional message, centered in its window. A
 * back press runs the normal dialog handling and then tells an optional listener.
 */
package com.lannoro.sigma.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lannoro.sigma.R;

public class MessageProgressDialog extends Dialog {
    private DialogBackListener backListener;
    private TextView messageView;

    public MessageProgressDialog(Context context) {
        this(context, R.style.ProgressDialogStyle);
    }

    public MessageProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.ui_custom_progress_dialog);
        // Gravity is set on the window attributes right after the content is set, so the dialog
        // opens centered.
        getWindow().getAttributes().gravity = Gravity.CENTER;

        messageView = (TextView) findViewById(R.id.message);
    }

    public void setMessage(String message) {
        // Null or empty hides the message. A non-empty call sets the text and shows it.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, so the dialog may already be cancelled when the
        // listener is called.
        super.onBackPressed();
        if (backListener != null) {
            backListener.onDismissRequested(this);
        }
    }

    public interface DialogBackListener {
        void onDismissRequested(Dialog progress);
    }
}
