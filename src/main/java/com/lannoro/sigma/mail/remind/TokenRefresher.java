/*
 * Renews an email account's access token and stores the result in both the account row and
 * SettingPrefs. refreshToken picks a path from the account type. One path posts a refresh_token
 * form grant to a token URL read from preferences. The other restores a saved AppAuth AuthState
 * and lets it fetch fresh tokens. Both paths look the account up by email, do nothing when no row
 * exists, and save results from a callback through MailAccountStore; failures are only printed or
 * logged, leaving the stored tokens unchanged.
 */
package com.lannoro.sigma.mail.remind;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.lannoro.lib.request.HttpManager;
import com.lannoro.lib.callback.JsonResponseCallback;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.util.ErrorReporter;
import com.zalvafen.ServerType;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRefresher {
    /**
     * Created eagerly; the public constructor also allows separate instances, which share no state
     * because the class has no fields.
     */
    private static TokenRefresher instance = new TokenRefresher();

    public static TokenRefresher getInstance() {
        return instance;
    }

    public TokenRefresher() {
    }

    /**
     * Any account type other than the two checked returns without doing anything.
     */
    public void refreshToken(final Context context, int accountType, final String userName) {
        // account type 8 refreshes through the stored auth state, 10 through the Live token endpoint
        if(accountType == ServerType.ServerTypeGmail){
            refreshOAuthToken(context, userName);
        }else if(accountType == ServerType.ServerTypeOutLook){
            refreshLiveToken(context, userName);
        }
    }

    private void refreshLiveToken(final Context context, final String userName) {

        // queryByEmail returns null when no account has this email, and that skips the refresh
        // entirely.
        final MailAccountInfo accountInfo = MailAccountStore.getInstance().queryByEmail(userName);
        if(accountInfo != null){
            ArrayMap<String, String> arrayMap = new ArrayMap<String, String>();
            arrayMap.put("client_id", "YOUR_CLIENT_ID");
            arrayMap.put("client_secret", "YOUR_CLIENT_SECRET");
            arrayMap.put("redirect_uri","http://localhost/sigma/app");
            arrayMap.put("grant_type","refresh_token");
            arrayMap.put("refresh_token",accountInfo.getRefreshToken());
            // Sends a refresh_token grant built from the account's stored refresh token.
            // Setting "outlook_token_url" points the request at another server (a local one on a test machine).
            String tokenUrl = (String) SettingPrefs.getPreference(context, "outlook_token_url", "https://login.live.com/oauth20_token.srf");
            HttpManager.newPostRequest().setTag("TokenManager").setUrl(tokenUrl).addParams(arrayMap).build().
                    execute(new JsonResponseCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // Assumes the callback hands over an already parsed JSONObject.
                            JSONObject jsonObject = (JSONObject)result;
                            saveTokens(jsonObject);
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Errors are only printed, so the account keeps its previous tokens.
                            t.printStackTrace();
                        }

                        public void saveTokens(JSONObject json) {
                            // A missing access token is saved as an empty string; a missing
                            // refresh token keeps the stored one.
                            String access_token = json.optString("access_token", "");
                            String refresh_token = json.optString("refresh_token", accountInfo.getRefreshToken());

                            SettingPrefs.setAuthState(context, refresh_token, refresh_token);
                            accountInfo.setAccessToken(access_token);
                            accountInfo.setRefreshToken(refresh_token);

                            // Writes back the accountInfo object that was read before the request
                            // was sent.
                            MailAccountStore.getInstance().update(accountInfo);
                        }
                    });
        }
    }


    private void refreshOAuthToken(final Context context, final String userName){
        final MailAccountInfo accountInfo = MailAccountStore.getInstance().queryByEmail(userName);
        if (accountInfo != null) {
            // The saved state is looked up with the account's current refresh token, the same key
            // passed as the first argument to setAuthState below.
            String authState = SettingPrefs.getAuthState(context, accountInfo.getRefreshToken());
            if (!TextUtils.isEmpty(authState)) {
                try {
                    // jsonDeserialize throws JSONException on malformed JSON, which is caught
                    // below and logged.
                    final AuthState state = AuthState.jsonDeserialize(authState);
                    if (state != null && state.isAuthorized()) {
                        final AuthorizationService service = new AuthorizationService(context);
                        // AppAuth calls back with the cached access token when it has not expired;
                        // otherwise it refreshes through service first.
                        state.performActionWithFreshTokens(service, new AuthState.AuthStateAction(){

                            @Override
                            public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException e) {
                                // The tokens and auth state are written back only when the refresh worked.
                                service.dispose();
                                // The service has already been disposed just above for both
                                // outcomes; an error stops here with nothing saved.
                                if (e != null) return;
                                // A refresh may return no new refresh token, and in that case the
                                // stored one is kept.
                                if (!TextUtils.isEmpty(state.getRefreshToken())) {
                                    accountInfo.setRefreshToken(state.getRefreshToken());
                                }
                                // Saved under the refresh token just set, so the next getAuthState
                                // call made with that token finds this state.
                                SettingPrefs.setAuthState(context, accountInfo.getRefreshToken(), state.jsonSerializeString());
                                accountInfo.setAccessToken(accessToken);
                                MailAccountStore.getInstance().update(accountInfo);
                            }
                        });
                    }
                } catch (JSONException e) {
                    ErrorReporter.logError(userName, e);
                } catch (Exception e){
                    // Any failure while restoring the state or starting the refresh is logged
                    // under the user name.
                    ErrorReporter.logError(userName, e);
                }
            }
        }
    }
}
