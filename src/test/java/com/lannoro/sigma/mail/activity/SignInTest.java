/*
 * Signs in through both OAuth flows of the mail type list against a local sign-in server: one
 * through AppAuth and a registered browser, the other through the app's web view. setUp points the
 * auth, token and userinfo preferences of both services at that server. Each test adds a mail user
 * whose password is the token the server will issue. redirectOf plays the browser, fetching the
 * authorization page and returning its redirect, which goes back to AppAuth's receiver activity or
 * to the web view client. signedIn then waits for the stored account and checks its type and
 * tokens.
 */
package com.lannoro.sigma.mail.activity;

import static com.lannoro.sigma.TestSupport.await;
import static com.lannoro.sigma.mail.activity.AddAccountTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.webkit.WebView;

import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.activity.MainActivity;
import com.lannoro.sigma.activity.WebViewActivity;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.signin.SignInServer;
import com.zalvafen.shadows.TestMailServer;

import java.net.HttpURLConnection;
import java.net.URL;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Google (AppAuth) and Outlook (web view) sign-in through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final TestMailServer mail = TestSupport.mailServer();
    private SignInServer signIn;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new server for each test, stopped in tearDown.
        signIn = SignInServer.start();
        signIn.trustInHttpsURLConnection();
        for (String service : new String[]{"google", "outlook"}) {
            // Both services get the same three endpoints; only the token address differs.
            SettingPrefs.setPreference(app, service + "_auth_url", signIn.url("/authorize"));
            // AppAuth (Google) sends its token request over https only.
            SettingPrefs.setPreference(app, service + "_token_url", service.equals("google") ? signIn.secureUrl("/token") : signIn.url("/token"));
            SettingPrefs.setPreference(app, service + "_userinfo_url", signIn.url("/userinfo"));
        }
    }

    @After
    public void tearDown() {
        signIn.stop();
    }

    /** What the browser does with the provider's page: the signed-in user's consent redirects. */
    private static String redirectOf(String page) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read instead of
        // the target being fetched.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private static MailAccountInfo signedIn(String email, int type, String token) throws Exception {
        // The account is stored some time after the flow ends, so the wait comes before the
        // checks.
        await(() -> MailAccountStore.getInstance().queryByEmail(email) != null);
        MailAccountInfo account = MailAccountStore.getInstance().queryByEmail(email);
        assertEquals(type, account.getType());
        assertEquals(token, account.getAccessToken());
        // The refresh token only has to be present; its value is not checked.
        assertFalse(account.getRefreshToken().isEmpty());
        return account;
    }

    @Test
    public void signsInWithGoogle() throws Exception {
        mail.addUser("gina@gmail.com", "google-token-gina");
        signIn.signIn("gina@gmail.com", "google-token-gina");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // AppAuth picks a browser by resolving a browsable http or https VIEW intent and reads the
        // package's signatures, so such an activity with one signature is registered.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("org.example.browser").signatures =
                new Signature[]{new Signature("0a0b")};

        // From here on, starting an activity that nothing resolves throws, so each intent must
        // reach a real target.
        shadowOf(app).checkActivities(true);
        // Position 8 of the type list must create an account of type 8, as signedIn checks.
        Activity google = pick((MailTypeListActivity) TestSupport.start(new Intent(app, MailTypeListActivity.class)), 8);
        google.findViewById(R.id.authorize).performClick();
        // The authorize click starts AppAuth's management activity, built from that intent, which
        // then opens the browser page.
        ActivityController<AuthorizationManagementActivity> flow = Robolectric.buildActivity(
                AuthorizationManagementActivity.class, shadowOf(google).getNextStartedActivity()).setup();
        Intent page = shadowOf(flow.get()).getNextStartedActivity();
        Activity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirectOf(page.getDataString())))).create().get();
        // The receiver forwards the redirect, which is delivered to the waiting management
        // activity as a new intent; resuming it completes the exchange.
        flow.newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        // The completion intent goes where Android routes it, through the manifest's filters.
        Intent response = shadowOf(flow.get()).getNextStartedActivity();
        // Resolving through the package manager finds the activity declared for the completion
        // intent; the copy is given that class explicitly so it can be started.
        ActivityInfo target = app.getPackageManager().resolveActivity(response, 0).activityInfo;
        Activity done = TestSupport.start(new Intent(response).setClassName(target.packageName, target.name));
        signedIn("gina@gmail.com", 8, "google-token-gina");
        // After the account is stored, the completion screen moves on to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signsInWithOutlook() throws Exception {
        mail.addUser("olly@outlook.com", "live-token-olly");
        signIn.signIn("olly@outlook.com", "live-token-olly");
        Activity outlook = pick((MailTypeListActivity) TestSupport.start(new Intent(app, MailTypeListActivity.class)), 10);
        outlook.findViewById(R.id.authorize).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(outlook).getNextStartedActivity()).setup().get();
        WebView view = web.findViewById(R.id.webview);
        // Handing the redirect to the web view client does what following it in the page would,
        // and leads to the stored account checked next.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirectOf(shadowOf(view).getLastLoadedUrl()));
        signedIn("olly@outlook.com", 10, "live-token-olly");
    }
}
