/*
 * Lets the user add a mail account: the screen checks an address and password, then hands a
 * MailAccountInfo to MailManager.login. initViews sets the layout and makes the toolbar's
 * right-hand text call submitBind. initData focuses the address field, wires the password toggle
 * and the help actions, and picks the title from the mail type passed in the intent. The login
 * callback decides the outcome: success logs the account in through MailAccountLogin and closes
 * the screen; failure shows a toast or, for the generic type 0, offers manual setup. Requests
 * started under LOG_TAG are cancelled when the screen is destroyed.
 */
package com.lannoro.sigma.mail.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.zalvafen.Cipher;
import com.zalvafen.ServerType;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.activity.WebViewActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.remind.MailAccountLogin;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.util.MailUtils;

import org.json.JSONObject;

public class BindMailActivity extends CustomActivity {

    /**
     * These five fields are filled by the view binder once the layout is bound, and set back to
     * null by its unbind.
     */
    @Bind(R.id.mail_edittext)
    EditText mailEdittext;
    @Bind(R.id.password_edittext)
    EditText passwordEdittext;
    @Bind(R.id.check_mail)
    TextView chechMail;
    @Bind(R.id.password_check)
    CheckBox passwordCheck;
    @Bind(R.id.quest_button)
    Button questButton;
    /**
     * Server type read from the intent in initData, 0 when the extra is absent. It picks the
     * toolbar title, and in the login callback it decides whether failures lead to manual setup or
     * to a toast.
     */
    private int mailType;

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_mail_bind, true);
        toolbar.setMainTitleRightText(getString(R.string.confirm));
        toolbar.setMainTitleRightColor(Color.parseColor("#000000"));
        // The right-hand toolbar text acts as the confirm button, so the whole validation and bind
        // path starts from this tap.
        toolbar.setMainTitleRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });
    }

    @Override
    protected void initData() {
        // The address field takes focus and the soft keyboard is asked to stay visible, so the
        // user can type at once.
        mailEdittext.setFocusable(true);
        mailEdittext.setFocusableInTouchMode(true);
        mailEdittext.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        String lange = SettingPrefs.getUsedSelectLanguage(this);
        // The help link is hidden only when the stored language is exactly en_GB. An empty
        // language or any other value shows the link and wires its click.
        if (!TextUtils.isEmpty(lange) && lange.equals("en_GB")) {
            chechMail.setVisibility(View.GONE);
        } else {
            chechMail.setVisibility(View.VISIBLE);

            chechMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The help page opens in WebViewActivity with a title, a fixed address and an
                    // empty content extra.
                    Intent intent = new Intent(BindMailActivity.this, WebViewActivity.class);
                    intent.putExtra("com.lannoro.sigma.extra.WebTitle", getString(R.string.help_detail));
                    intent.putExtra("com.lannoro.sigma.extra.WebUrl", "http://www.mailhelp.example/guidem.html");
                    intent.putExtra("com.lannoro.sigma.extra.WebContent", "");
                    startActivity(intent);
                }
            });
        }

        // Checked shows the password as plain text and unchecked masks it again. In both branches
        // the cursor is put back at the end of the current text after the transformation changes.
        passwordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    passwordCheck.setChecked(false);
                    passwordEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEdittext.setSelection(passwordEdittext.getText().length());
                } else {
                    passwordCheck.setChecked(true);
                    passwordEdittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdittext.setSelection(passwordEdittext.getText().length());
                }
            }
        });
        questButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question button only shows a hint toast; it changes no state.
                DialogUtils.showCustomToast(BindMailActivity.this, getString(R.string.autho_code));
            }
        });
        // A type with no case below leaves the toolbar title as it was. Type 0 (ServerTypeDefault)
        // gets the generic bind title.
        mailType = getIntent().getIntExtra("com.lannoro.sigma.extra.MailType", 0);
        switch (mailType) {
            case ServerType.ServerTypeDefault:
                toolbar.setMainTitle(getString(R.string.bind_mail));
                break;
            case ServerType.ServerTypeQQ:
                toolbar.setMainTitle(getString(R.string.bind_qq_mail));
                break;
            case ServerType.ServerTypeAliyun:
                toolbar.setMainTitle(getString(R.string.bind_ali_mail));
                break;
            case ServerType.ServerType126:
                toolbar.setMainTitle(getString(R.string.bind_126_mail));
                break;
            case ServerType.ServerType163:
                toolbar.setMainTitle(getString(R.string.bind_163_mail));
                break;
            case ServerType.ServerTypeYahoo:
                toolbar.setMainTitle(getString(R.string.bind_yahu_mail));
                break;
            case ServerType.ServerTypeSina:
                toolbar.setMainTitle(getString(R.string.bind_sina_mail));
                break;
            case ServerType.ServerTypeOutLook:
                toolbar.setMainTitle(getString(R.string.bind_outlook_mail));
                break;
            case ServerType.ServerTypeZoho:
                toolbar.setMainTitle(getString(R.string.bind_zoho_mail));
                break;
            case ServerType.ServerTypeICloud:
                toolbar.setMainTitle(getString(R.string.bind_icloud_mail));
                break;
            case ServerType.ServerTypeAol:
                toolbar.setMainTitle(getString(R.string.bind_aol_mail));
                break;
            case ServerType.ServerTypeGMX:
                toolbar.setMainTitle(getString(R.string.bind_gmx_mail));
                break;
            case ServerType.ServerTypeYandex:
                toolbar.setMainTitle(getString(R.string.bind_yandex_mail));
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure: empty address, then an address
     * rejected by MailUtils.isValidEmail, then an empty password, each with its own toast. Both
     * values are trimmed first, so a password made only of spaces counts as empty.
     */
    private void submitBind() {
        final String mail = mailEdittext.getText().toString().trim();
        String password = passwordEdittext.getText().toString().trim();
        if (TextUtils.isEmpty(mail)) {
            DialogUtils.showCustomToast(this, getString(R.string.mail_account_required));
        } else if (!MailUtils.isValidEmail(mail)) {
            DialogUtils.showCustomToast(this, getString(R.string.mail_address_error));
        } else if (TextUtils.isEmpty(password)) {
            DialogUtils.showCustomToast(this, getString(R.string.mail_password_required));
        } else {
            String name = mail.contains("@") ? mail.split("@")[0] : mail;
            // The account record belongs to the session user's username when a session exists;
            // otherwise it belongs to the address being bound.
            String userEmail = null != CustomApplication.getSession() ? CustomApplication.getSession().username : mail;
            // Only the ciphered password, keyed by the address, goes into MailAccountInfo; the
            // plain text stays in the field (manual setup takes it from there).
            Cipher cipher = new Cipher();
            String newPwd = cipher.cipher(mail, password);
            final MailAccountInfo accountInfo = new MailAccountInfo(userEmail, mailType, mail, newPwd, "", name);
            bindAccount(accountInfo);
        }
    }

    @Override
    protected void onDestroy() {
        // Logins are started with LOG_TAG, so cancelling by that tag drops the requests this
        // screen started.
        MailManager.getInstance().cancelRequests(LOG_TAG);
        super.onDestroy();
    }

    /**
     * Nothing happens when checkNetwork reports no connection. Otherwise a loading view is shown,
     * and the callback's onFinish hides it.
     */
    private void bindAccount(final MailAccountInfo accountInfo) {
        if (checkNetwork()) {
            showLoading();
            MailManager.getInstance().login(LOG_TAG, mContext, accountInfo, new MailCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((JSONObject) result);
                }

                @Override
                public void onError(Throwable e) {
                    // For the generic type, an error goes through handleResponse with an empty
                    // JSON object. That object has no success key, so it counts as a failure and
                    // still offers manual setup. Other types only get the connection error toast.
                    if (mailType == ServerType.ServerTypeDefault) {
                        handleResponse(new JSONObject());
                    } else {
                        showToastRes(R.string.connect_error);
                    }
                }

                @Override
                public void onFinish() {
                    hideLoading();
                }

                public void handleResponse(JSONObject json) {
                    // success defaults to false, so a response without that key is treated as a
                    // failure.
                    boolean isOk = json.optBoolean("success", false);
                    if (isOk) {
                        // The account is logged in through MailAccountLogin before the screen
                        // finishes, so the next screen can already see it.
                        MailAccountLogin.getInstance().loginAccount(BindMailActivity.this, accountInfo);
                        finish();
                    } else {
                        int code = json.optInt("errorCode", 0);
                        String errorMessage = json.optString("errorMessage", "");
                        // For the generic type 0, every failure offers manual setup and errorCode
                        // is ignored. The address and the typed password are passed on (manual
                        // setup ciphers it itself).
                        if (mailType == ServerType.ServerTypeDefault) {
                            DialogUtils.showButtonDialog(BindMailActivity.this, getString(R.string.bind_fail),
                                    getString(R.string.bind_fail_tips), getString(R.string.setting_by_hand), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(mContext, SettingMailTypeActivity.class);
                                            intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", accountInfo.getEmail());
                                            intent.putExtra("com.lannoro.sigma.extra.MailMessageBundle", passwordEdittext.getText().toString().trim());
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            // errorCode 1 maps to the connection message and 5 to the
                            // authentication message. Any other code, including the default 0,
                            // shows the server's errorMessage as it is, and that text may be
                            // empty.
                            if (code == 1) {
                                showToastRes(R.string.connect_error);
                            } else if (code == 5) {
                                showToastRes(R.string.authen_error);
                            } else {
                                showToast(errorMessage);
                            }
                        }
                    }
                }
            });
        }
    }
}
