/*
 * Signs the user in to Google with the OAuth authorization-code flow from the AppAuth library,
 * reads their address from a user info endpoint and registers it as a Gmail mail account. A button
 * tap sends the user to the browser with a PendingIntent that reopens this activity carrying a
 * custom action. onStart and onNewIntent pass that Intent to handleIntent, which exchanges the
 * code for tokens. The resulting AuthState is saved under the refresh token, reloaded by
 * continueAuthorization, and its access token drives fetchUserInfo and then addAccount. The fields
 * authState and email carry state between these steps, and the loading message shown before saving
 * is hidden at each end of the flow.
 */
package com.lannoro.sigma.mail.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.remind.MailAccountLogin;
import com.lannoro.sigma.mail.remind.MailManager;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.lib.util.NetworkUtils;
import com.zalvafen.ServerType;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthorizeActivtiy extends CustomActivity{

    AppCompatButton authorizeButton;
    TextView backButton;
    /**
     * Filled by continueAuthorization from the saved state; it stays null until a token exchange
     * has been saved and reloaded.
     */
    AuthState authState;
    /**
     * Written in onPostExecute from the user info response; "" when the response has no "email"
     * key.
     */
    String email;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_google_autho);
        authorizeButton = (AppCompatButton) findViewById(R.id.authorize);
        backButton = (TextView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        authorizeButton.setOnClickListener(new AuthorizeClickListener(this));
    }

    /**
     * Handles the redirect from the browser with the auth code.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(@Nullable Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // Only the action set on the PendingIntent in AuthorizeClickListener is handled; Intents
        // with any other action are ignored.
        switch (intent.getAction()) {
            case "com.google.codelabs.appauth.HANDLE_AUTHORIZATION_RESPONSE":
                // onStart calls this with getIntent() on every start, and that returns the same
                // Intent object each time. The USED_INTENT extra marks it as consumed, so
                // returning to the activity does not send the same authorization code for a second
                // token exchange.
                if (!intent.hasExtra("USED_INTENT")) {
                    handleAuthorizationResponse(intent);
                    intent.putExtra("USED_INTENT", true);
                }
                break;
            default:
                // do nothing
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Handles the case where the browser redirect created or restarted this activity instead
        // of arriving through onNewIntent.
        handleIntent(getIntent());
    }

    /**
     * The account argument is the key the AuthState was saved under, which is the refresh token
     * passed in from saveAuthState. A missing, unparsable or unauthorized state ends the flow with
     * an error toast and hides the loading message.
     */
    private void continueAuthorization(String account) {
        authState = loadAuthState(account);
        if (authState==null||!authState.isAuthorized()) {
            hideLoading();
            DialogUtils.showCustomToast(this, getString(R.string.authorization_error));
            return;
        }

        // The key is passed on as the refresh token, so the mail account keeps both the access
        // token and the refresh token.
        fetchUserInfo(authState.getAccessToken(),account);
    }

    @Override
    protected void onDestroy() {
        // Uses the same tag that addAccount passes to login, so an account login still pending
        // when the activity is destroyed is cancelled.
        MailManager.getInstance().cancelRequests("GoogleAuthorizeActivtiy");
        super.onDestroy();
    }

    private void addAccount(final MailAccountInfo accountInfo){
        // The result is a JSON object with a "success" flag. On failure, "errorCode" and
        // "errorMessage" choose the message shown to the user.
        MailManager.getInstance().login("GoogleAuthorizeActivtiy", mContext, accountInfo, new MailCallback() {
            @Override
            public void onSuccess(Object success) { handleResult((JSONObject) success); }
            public void handleResult(JSONObject result) {
                boolean successvalue = result.optBoolean("success", false);
                if (successvalue) {
                    MailAccountLogin.getInstance().loginAccount(GoogleAuthorizeActivtiy.this,accountInfo);
                    finish();
                } else {
                    // A missing errorCode defaults to 0 and so falls through to showing
                    // errorMessage, which may be "". Code 1 shows the connection error and code 5
                    // shows the authentication error.
                    int errorCode = result.optInt("errorCode",0);
                    String errorMessage = result.optString("errorMessage","");
                    if (errorCode == 1){
                        showToastRes(R.string.connect_error);
                    } else if (errorCode == 5){
                        showToastRes(R.string.authen_error);
                    }else {
                        showToast(errorMessage);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs on success and on failure, so the loading message shown in
                // handleAuthorizationResponse is always hidden here once login starts.
                hideLoading();
            }
        });
    }

    /**
     * Nothing happens when the Intent carries no response. A failed token exchange is logged and
     * shown.
     */
    private void handleAuthorizationResponse(@NonNull Intent intent) {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException error = AuthorizationException.fromIntent(intent);
        // The state is built from both the response and the error, and updated with the token
        // response only after a successful exchange.
        final AuthState state = new AuthState(response,error);
        if (response != null) {
            Log.i("GoogleAuthorizeActivtiy", "Handled Authorization Response");
            final AuthorizationService mAuthService = new AuthorizationService(this);
            mAuthService.performTokenRequest(response.createTokenExchangeRequest(), new AuthorizationService.TokenResponseCallback() {
                @Override public void onTokenRequestCompleted(@Nullable TokenResponse tokenResponse,
                                   @Nullable AuthorizationException authException) {
                    // The service is created per exchange and released once its callback has run.
                    mAuthService.dispose();
                    if (authException != null) {
                        Log.w("GoogleAuthorizeActivtiy", "Token Exchange failed", authException);
                        DialogUtils.showCustomToast(GoogleAuthorizeActivtiy.this, getString(R.string.authorization_error));
                    }else {
                        if(tokenResponse!=null){
                            state.update(tokenResponse,authException);
                            // The loading message is shown first: saveAuthState continues the flow
                            // straight away, and every later end of the flow hides it.
                            showLoadingMessage(getString(R.string.gmail_tips));
                            saveAuthState(state,tokenResponse.refreshToken);
                            Log.i("GoogleAuthorizeActivtiy", "Token Response received");
                        }
                    }
                }
            });
        }
    }

    /**
     * Static and holding the activity explicitly. The request is built from the clicked view's
     * context each time, so the endpoints read from settings take effect on the next tap.
     */
    public static class AuthorizeClickListener implements View.OnClickListener {
        private final GoogleAuthorizeActivtiy activity;
        public AuthorizeClickListener(@NonNull GoogleAuthorizeActivtiy activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Settings "google_auth_url" and "google_token_url" point the sign-in at another server
            // (a local one on a test machine).
            AuthorizationServiceConfiguration mServiceConfig = new AuthorizationServiceConfiguration(
                    Uri.parse((String) SettingPrefs.getPreference(view.getContext(), "google_auth_url", "https://accounts.google.com/o/oauth2/auth")),
                    Uri.parse((String) SettingPrefs.getPreference(view.getContext(), "google_token_url", "https://accounts.google.com/o/oauth2/token"))
            );

            AuthorizationService mAuthService = new AuthorizationService(view.getContext());
            // Must match the redirect URI the OAuth client is set up with, or the server rejects
            // the request before it returns to the app.
            Uri redirectUri = Uri.parse("com.lannoro.sigma:/oauth2callback");
            final String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
            AuthorizationRequest.Builder builder =
                    new AuthorizationRequest.Builder(mServiceConfig, clientId, "code", redirectUri);
            // The email and profile scopes let the user info endpoint return the address, and the
            // mail.google.com scope gives the access token mail access for the account being
            // added.
            List<String> scopes = new ArrayList<>();
            scopes.add("https://www.googleapis.com/auth/userinfo.email");
            scopes.add("https://mail.google.com/");
            scopes.add("https://www.googleapis.com/auth/userinfo.profile");
            builder.setScopes(scopes);
            AuthorizationRequest request = builder.build();
            String action = "com.google.codelabs.appauth.HANDLE_AUTHORIZATION_RESPONSE";
            Intent postAuthorizationIntent = new Intent(action);
            postAuthorizationIntent.setPackage(view.getContext().getPackageName());
            // Using request.hashCode() as the request code gives each request its own
            // PendingIntent slot. The Intent is limited to this package, so only this app's
            // activity receives the redirect.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                            view.getContext(),
                            request.hashCode(),
                            postAuthorizationIntent,
                            0);

            mAuthService.performAuthorizationRequest(request, pendingIntent);
            mAuthService.dispose();
        }
    }

    /**
     * The refresh token is used as the storage key, and the same value then becomes the account
     * argument of continueAuthorization. The flow therefore continues at once on this thread.
     */
    private void saveAuthState(@NonNull AuthState state,@NonNull String  account){
        SettingPrefs.setAuthState(this, account, state.jsonSerializeString());
        continueAuthorization(account);
    }

    @Nullable
    private AuthState loadAuthState(String account){
        // An empty or missing string, or JSON that fails to deserialize, yields null, which
        // continueAuthorization treats as an authorization error.
        String jsonString = SettingPrefs.getAuthState(this, account);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return AuthState.jsonDeserialize(jsonString);
            } catch (JSONException jsonException) {
                // ignore
            }
        }
        return null;
    }

    /**
     * Fetches the user info from Google's user info endpoint using okhttp.
     */
    public void fetchUserInfo(final String token,final String refreshToken) {
        // Setting "google_userinfo_url" points the request at another server (a local one on a test machine).
        final String userInfoUrl = (String) SettingPrefs.getPreference(this, "google_userinfo_url", "https://www.googleapis.com/oauth2/v1/userinfo?alt=json");
        // The network call runs in doInBackground, off the main thread. The access token is passed
        // as the task parameter, while the refresh token is captured for onPostExecute.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... tokens) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(userInfoUrl)
                        .addHeader("Authorization", String.format("Bearer %s", tokens[0]))
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    // The body is parsed whatever the HTTP status. Any exception, such as a
                    // network failure or a body that is not JSON, gives null, which onPostExecute
                    // turns into a silent hideLoading.
                    String jsonBody = response.body().string();
                    Log.i("GoogleAuthorizeActivtiy", String.format("User Info Response %s", jsonBody));
                    return new JSONObject(jsonBody);
                } catch (Exception exception) {
                    Log.w("GoogleAuthorizeActivtiy", exception);
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject userInfo) {
                if (userInfo != null) {
                    email = userInfo.optString("email", "");
                    // A valid JSON reply without an email, such as an error object, ends the flow
                    // quietly by hiding the loading message.
                    if (!TextUtils.isEmpty(email)){
                        if (NetworkUtils.isNetworkAvailable(GoogleAuthorizeActivtiy.this)) {
                            String alias;
                            if (email.contains("@")){
                                alias = email.split("@")[0];
                            }else {
                                alias = email;
                            }
                            String username = email;
                            // An existing session owns the new account under its username. With no
                            // session, the email itself is used as the username.
                            if (CustomApplication.getSession()!=null){
                                username = CustomApplication.getSession().username;
                            }
                            MailAccountInfo accountInfo = new MailAccountInfo(username, ServerType.ServerTypeGmail, email, "", token, alias);
                            accountInfo.setRefreshToken(refreshToken);
                            addAccount(accountInfo);
                        } else {
                            DialogUtils.showCustomToast(GoogleAuthorizeActivtiy.this, getString(R.string.message_network_error));
                            hideLoading();
                        }
                    } else {
                        hideLoading();
                    }
                }else {
                    hideLoading();
                }
            }
        }.execute(token);
    }
}
