/*
 * Runs the OAuth authorization-code sign-in for an Outlook mail account as a chain of callbacks.
 * The authorize button opens the sign-in page, and the code comes back on the event bus.
 * requestTokens posts the code for an access and a refresh token, fetchUserInfo reads the account
 * address with the access token, and addAccount logs the account into the mail service. Each step
 * starts the next only on success, and any failure hides the loading message and shows a toast.
 * All network calls carry LOG_TAG, so onDestroy can cancel whatever is still running.
 */
package com.lannoro.sigma.mail.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.lib.callback.JsonResponseCallback;
import com.lannoro.lib.request.HttpManager;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.activity.WebViewActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.remind.MailAccountLogin;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.zalvafen.ServerType;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Outlook (type 10) sign-in. The authorize page opens in WebViewActivity, whose redirect to
 * http://localhost/sigma/app posts the code as event 41; the code is exchanged for tokens at the
 * Live token endpoint (the one TokenRefresher refreshes them at), the address is read from the
 * user-info endpoint, and the account then logs in as the Google one does.
 */
public class OutlookAuthorizeActivity extends CustomActivity {
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Must be identical in the authorize URL and in the token request, since OAuth servers reject
     * a code exchange whose redirect_uri differs from the one the code was issued for.
     */
    private static final String REDIRECT_URI = "http://localhost/sigma/app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event bus brings the code from WebViewActivity.
        super.initActivity(savedInstanceState, ActivityConfig.create().setEventBusEnabled(true));
    }

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_outlook_autho, false);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.authorize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings "outlook_auth_url", "outlook_token_url" and "outlook_userinfo_url" point
                // the sign-in at another server (a local one on a test machine).
                String url = Uri.parse(setting("outlook_auth_url", "https://login.live.com/oauth20_authorize.srf")).buildUpon()
                        .appendQueryParameter("client_id", CLIENT_ID)
                        .appendQueryParameter("scope", "wl.imap wl.offline_access wl.emails")
                        .appendQueryParameter("response_type", "code")
                        .appendQueryParameter("redirect_uri", REDIRECT_URI)
                        .build().toString();
                // Opens the built URL, carrying client_id, scopes, response_type=code and
                // redirect_uri, in WebViewActivity while this activity stays underneath waiting
                // for the code.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                // WebViewActivity hides its browser menu for this title.
                intent.putExtra("com.lannoro.sigma.extra.WebTitle", "outlook");
                intent.putExtra("com.lannoro.sigma.extra.WebUrl", url);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads an override from SettingPrefs and falls back to the given default URL; the result is
     * cast, so a stored override must be a string.
     */
    private String setting(String key, String url) {
        return (String) SettingPrefs.getPreference(this, key, url);
    }

    @Subscribe
    public void onEventMainThread(EventFilter event) {
        // Event 41 carries the authorization code as a String payload.
        if (event != null && event.getEventTypes() == 41) {
            String code = (String) event.getPayload();
            // An empty or null code ends the flow with an error toast and sends no request.
            if (TextUtils.isEmpty(code)) {
                showToastRes(R.string.authorization_error);
            } else {
                requestTokens(code);
            }
        }
    }

    private void requestTokens(String code) {
        // Without a network nothing is sent and no loading message appears.
        if (!checkNetwork()) return;
        // This loading message stays up across the token, user-info and login requests; each error
        // path, or addAccount's onFinish, hides it.
        showLoadingMessage(getString(R.string.acc_outlook_tips));
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("client_id", CLIENT_ID);
        params.put("client_secret", CLIENT_SECRET);
        params.put("redirect_uri", REDIRECT_URI);
        // Authorization-code grant: the code plus the same client credentials and redirect URI it
        // was issued for.
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        HttpManager.newPostRequest().setTag(LOG_TAG).setUrl(setting("outlook_token_url", "https://login.live.com/oauth20_token.srf"))
                .addParams(params).build().execute(new JsonResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        JSONObject json = (JSONObject) result;
                        String accessToken = json.optString("access_token", "");
                        // A reply without access_token goes to the same error path as a failed
                        // request, with null as there is no exception.
                        if (TextUtils.isEmpty(accessToken)) {
                            onError(null);
                        } else {
                            // A missing refresh_token is passed on as an empty string rather than
                            // failing the sign-in.
                            fetchUserInfo(accessToken, json.optString("refresh_token", ""));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                        showToastRes(R.string.authorization_error);
                    }
                });
    }

    private void fetchUserInfo(final String accessToken, final String refreshToken) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // The access token is sent as a query parameter of the GET request.
        params.put("access_token", Uri.encode(accessToken));
        HttpManager.newGetRequest().setTag(LOG_TAG).setUrl(setting("outlook_userinfo_url", "https://apis.live.net/v5.0/me"))
                .addParams(params).build().execute(new JsonResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        JSONObject emails = ((JSONObject) result).optJSONObject("emails");
                        // The address is the emails.account field of the profile; a missing emails
                        // object or field ends in the error path.
                        String email = emails == null ? "" : emails.optString("account", "");
                        if (TextUtils.isEmpty(email)) {
                            onError(null);
                            return;
                        }
                        String alias = email.contains("@") ? email.split("@")[0] : email;
                        // The account belongs to the signed-in session user, or to the mail
                        // address itself when there is no session.
                        String owner = CustomApplication.getSession() != null ? CustomApplication.getSession().username : email;
                        // The password argument is empty, and the access token goes in the slot
                        // after it.
                        MailAccountInfo accountInfo = new MailAccountInfo(owner, ServerType.ServerTypeOutLook, email, "", accessToken, alias);
                        // Kept with the account for later token refreshes.
                        accountInfo.setRefreshToken(refreshToken);
                        addAccount(accountInfo);
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                        showToastRes(R.string.authorization_error);
                    }
                });
    }

    private void addAccount(final MailAccountInfo accountInfo) {
        MailManager.getInstance().login(LOG_TAG, mContext, accountInfo, new MailCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Only a true success flag registers the account with MailAccountLogin and closes
                // the screen; otherwise the screen stays open for another try.
                if (result.optBoolean("success", false)) {
                    MailAccountLogin.getInstance().loginAccount(OutlookAuthorizeActivity.this, accountInfo);
                    finish();
                } else {
                    // errorCode 1 shows the connection error and 5 the authentication error. Any
                    // other value, including a missing one read as 0, shows the server's
                    // errorMessage, which is empty if absent.
                    int errorCode = result.optInt("errorCode", 0);
                    if (errorCode == 1) {
                        showToastRes(R.string.connect_error);
                    } else if (errorCode == 5) {
                        showToastRes(R.string.authen_error);
                    } else {
                        showToast(result.optString("errorMessage", ""));
                    }
                }
            }

            @Override
            public void onFinish() {
                // Hides the loading message whether or not the login succeeded.
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels every HTTP and mail request tagged with LOG_TAG, covering those started by
        // requestTokens, fetchUserInfo and addAccount.
        HttpManager.getInstance().cancel(LOG_TAG);
        MailManager.getInstance().cancelRequests(LOG_TAG);
        super.onDestroy();
    }
}
