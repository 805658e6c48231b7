/*
 * Collects manual IMAP and SMTP settings for one mail address, checks them by logging in, and adds
 * the account on success. initData fills the address, user name and password fields from intent
 * extras. The toolbar's right action runs attemptSave, which validates the form, builds a
 * MailAccountInfo and hands it to verifyAccount. verifyAccount calls MailManager.login under
 * LOG_TAG and shows a spinner until onFinish. A successful result passes the account to
 * MailAccountLogin and closes the screen; a failure shows a toast, and onDestroy cancels requests
 * under the same tag.
 */
package com.lannoro.sigma.mail.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import com.zalvafen.Cipher;
import com.zalvafen.ServerType;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.mail.remind.MailAccountLogin;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.ui.ToggleButton;

import org.json.JSONObject;

public class SettingMailTypeActivity extends CustomActivity {

    @Bind(R.id.mail_edittext)
    EditText mailEdittext;
    @Bind(R.id.web_edittext)
    EditText webEdittext;
    @Bind(R.id.username_edittext)
    EditText usernameEdittext;
    @Bind(R.id.password_edittext)
    EditText passwordEdittext;
    @Bind(R.id.duankou_edittext)
    EditText duankouEdittext;
    @Bind(R.id.ssl)
    ToggleButton ssl;
    @Bind(R.id.smtp_web_edittext)
    EditText smtpWebEdittext;
    @Bind(R.id.smtp_username_edittext)
    EditText smtpUsernameEdittext;
    @Bind(R.id.smtp_password_edittext)
    EditText smtpPasswordEdittext;
    @Bind(R.id.smtp_duankou_edittext)
    EditText smtpDuankouEdittext;
    @Bind(R.id.smtp_ssl)
    ToggleButton smtpSsl;

    /**
     * Assigned only in attemptSave, once the form has passed every check.
     */
    private MailAccountStore mailConfigManager;

    private String ownerEmail;
    private String extraPassword;

    /**
     * The last account built by attemptSave. verifyAccount receives it as an argument rather than
     * reading this field.
     */
    MailAccountInfo accountInfo;

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_setting_mail_type, true);

        toolbar.setMainTitle(getString(R.string.setting_tool));
        toolbar.setMainTitleRightText(getString(R.string.confirm));
        toolbar.setMainTitleRightColor(Color.parseColor("#000000"));
        toolbar.setMainTitleRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attemptSave();
            }
        });
    }

    @Override
    protected void initData() {
        // Both extras are read whenever either one is present. A missing extra comes back as null,
        // which the isEmpty checks below treat as empty.
        if (getIntent().hasExtra("com.lannoro.sigma.extra.OwnerEmail") || getIntent().hasExtra("com.lannoro.sigma.extra.MailMessageBundle")) {
            ownerEmail = getIntent().getStringExtra("com.lannoro.sigma.extra.OwnerEmail");
            extraPassword = getIntent().getStringExtra("com.lannoro.sigma.extra.MailMessageBundle");
        }

        // The one address fills the address field and both user name fields.
        if (!TextUtils.isEmpty(ownerEmail)) {
            mailEdittext.setText(ownerEmail);
            usernameEdittext.setText(ownerEmail);
            smtpUsernameEdittext.setText(ownerEmail);
        }

        if (!TextUtils.isEmpty(extraPassword)) {
            passwordEdittext.setText(extraPassword);
            smtpPasswordEdittext.setText(extraPassword);
        }

        // SSL starts switched on for both servers each time the screen loads.
        ssl.setChecked(true);
        smtpSsl.setChecked(true);
    }

    private void attemptSave() {

        // Every field is trimmed, so input made only of spaces counts as empty in the checks
        // below.
        String address = mailEdittext.getText().toString().trim();

        String imapWeb = webEdittext.getText().toString().trim();
        String imapUsername = usernameEdittext.getText().toString().trim();
        String imapPassword = passwordEdittext.getText().toString().trim();
        String imapDuankou = duankouEdittext.getText().toString().trim();

        String smtpWeb = smtpWebEdittext.getText().toString().trim();
        String smtpUsername = smtpUsernameEdittext.getText().toString().trim();
        String smtpPassword = smtpPasswordEdittext.getText().toString().trim();
        String smtpDuankou = smtpDuankouEdittext.getText().toString().trim();

        // Checks run in a fixed order and only the first failure is shown. The order is: address
        // missing, address malformed, then either server, either password or either port empty.
        // For example, an empty SMTP port with everything else filled shows only
        // R.string.empty_duankou. User names are not checked.
        if (TextUtils.isEmpty(address)) {
            DialogUtils.showCustomToast(SettingMailTypeActivity.this, getString(R.string.mail_account_required));
        } else if (!MailUtils.isValidEmail(address)) {
            DialogUtils.showCustomToast(SettingMailTypeActivity.this, getString(R.string.mail_address_error));
        } else if (TextUtils.isEmpty(imapWeb) || TextUtils.isEmpty(smtpWeb)) {
            DialogUtils.showCustomToast(SettingMailTypeActivity.this, getString(R.string.empty_web));
        } else if (TextUtils.isEmpty(imapPassword) || TextUtils.isEmpty(smtpPassword)) {
            DialogUtils.showCustomToast(SettingMailTypeActivity.this, getString(R.string.mail_password_required));
        } else if (TextUtils.isEmpty(imapDuankou) || TextUtils.isEmpty(smtpDuankou)) {
            DialogUtils.showCustomToast(SettingMailTypeActivity.this, getString(R.string.empty_duankou));
        } else {
            mailConfigManager = MailAccountStore.getInstance();

            // The account stores the output of Cipher.cipher on the address and the IMAP password,
            // not the typed password text.
            Cipher cipher = new Cipher();
            String password = cipher.cipher(address, imapPassword);

            // The typed IMAP user name logs in (MailAccountSync gives it to IMAP and SMTP). Left
            // empty, the part before '@' is used, e.g. "a@b" gives "a"; without an '@' the whole
            // address.
            String userName = !TextUtils.isEmpty(imapUsername) ? imapUsername : address.contains("@") ? address.split("@")[0] : address;
            // The owning account is the signed-in session's username when a session exists;
            // otherwise it is the mail address itself.
            String ownerAccount = CustomApplication.getSession() != null ? CustomApplication.getSession().username : address;
            accountInfo = new MailAccountInfo(ownerAccount, ServerType.ServerTypeManual, address, password, "", userName);

            accountInfo.setImapWeb(imapWeb);
            accountInfo.setImapPort(Integer.parseInt(imapDuankou));
            accountInfo.setImapSSL(ssl.isChecked());

            accountInfo.setSmtpWeb(smtpWeb);
            accountInfo.setSmtpPort(Integer.parseInt(smtpDuankou));
            accountInfo.setSmtpSSL(smtpSsl.isChecked());

            verifyAccount(accountInfo);
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the same LOG_TAG that verifyAccount passes to login, so a login still running for
        // this screen is among the requests cancelled.
        MailManager.getInstance().cancelRequests(LOG_TAG);
        super.onDestroy();
    }

    private void verifyAccount(final MailAccountInfo info) {

        // When checkNetwork returns false, no login is sent and no spinner is shown.
        if (checkNetwork()) {
            showLoading();
            MailManager.getInstance().login(LOG_TAG, mContext, info, new MailCallback() {

                @Override
                public void onSuccess(Object result) {
                    handleCheckResult((JSONObject)result);
                }

                @Override
                public void onFinish() {
                    // The spinner shown by showLoading is hidden only here.
                    hideLoading();
                }

                public void handleCheckResult(JSONObject result) {
                    // Missing keys fall back to defaults: a missing "success" counts as failure,
                    // and a missing "errorCode" gives 0, which reaches the last branch and shows
                    // errorMessage.
                    boolean success = result.optBoolean("success", false);
                    int errorCode = result.optInt("errorCode", 0);
                    String errorMessage = result.optString("errorMessage", "");
                    if (success) {
                        // The verified info is registered through MailAccountLogin before
                        // finish(), so the account is added before the screen closes.
                        MailAccountLogin.getInstance().loginAccount(SettingMailTypeActivity.this, info);
                        SettingMailTypeActivity.this.finish();
                    } else {
                        // Codes 1 and 5 map to the connect_error and authen_error strings; any
                        // other code shows the result's errorMessage. For example,
                        // {"success":false,"errorCode":5} shows authen_error.
                        if (errorCode == 1) {
                            showToastRes(R.string.connect_error);
                        } else if (errorCode == 5) {
                            showToastRes(R.string.authen_error);
                        } else {
                            showToast(errorMessage);
                        }
                    }
                }
            });
        }
    }
}
