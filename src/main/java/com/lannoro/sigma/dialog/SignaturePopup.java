/*
 * Edits the mail signature for one account in a full-window popup. initViews reads the stored
 * signature from SettingPrefs under a key built from the account id, falls back to a string
 * resource, and puts the result in the text field. Saving passes the field's current text to
 * SignatureListener. Closing, or a touch on the backdrop, dismisses the popup without passing
 * anything on.
 */
package com.lannoro.sigma.dialog;

import android.content.Context;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoro.sigma.R;
import com.lannoro.sigma.helper.SettingPrefs;

public class SignaturePopup extends BasePopup implements View.OnClickListener {
    private String accountId;
    private Context context;
    private SignatureListener listener;
    private View contentView;
    /**
     * Package-private and set in initViews; onClick reads its text when saving.
     */
    EditText signEditText;

    public SignaturePopup(Context context, String accountId, SignatureListener listener) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0xB0000000);
        this.context = context;
        this.accountId = accountId;
        setListener(listener);
        initViews();
    }

    final View findViewById(@IdRes int id) {
        return contentView.findViewById(id);
    }

    @Override
    protected View createContentView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_sign_msg_view, null);
        return contentView;
    }

    private void initViews() {
        TextView closeView = (TextView) findViewById(R.id.close_tv);
        signEditText = (EditText) findViewById(R.id.edit_sign_content);
        // Each account id gets its own preference key, with the send_from_sigma string passed as
        // the default.
        String signature = (String) SettingPrefs.getPreference(context, "used_mail_signature_" + accountId,
                context.getString(R.string.send_from_sigma));
        // An empty value leaves the field with whatever text the layout gives it.
        if (!TextUtils.isEmpty(signature)) {
            signEditText.setText(signature);
        }

        LinearLayout saveLayout = (LinearLayout) findViewById(R.id.save_mail_sign);
        closeView.setOnClickListener(this);
        saveLayout.setOnClickListener(this);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_tv:
                dismiss();
                break;
            case R.id.save_mail_sign:
                if (listener != null) {
                    // The listener gets the text as edited, which may be empty. This class does
                    // not write it to SettingPrefs itself.
                    listener.onSignatureSaved(signEditText.getText().toString());
                }
                dismiss();
                break;
            // Other ids do nothing and leave the popup open.
            default:
                break;
        }
    }

    public void setListener(SignatureListener listener) {
        this.listener = listener;
    }

    public interface SignatureListener {
        void onSignatureSaved(String signature);
    }
}
