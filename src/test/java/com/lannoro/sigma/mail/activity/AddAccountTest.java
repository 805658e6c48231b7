/*
 * Tests binding a mail account against the local server. The guide opens the provider list, a
 * provider opens the bind form, and confirming sends the typed address and password to the mail
 * engine. A success stores the account, makes it the session's selection, starts the main screen
 * and finishes both the form and the list. A refused password shows the engine's error toast and
 * stores nothing. A failed generic bind offers manual server set-up, which logs in with typed
 * hosts and ports.
 */
package com.lannoro.sigma.mail.activity;

import static com.lannoro.sigma.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.activity.MainActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.ui.CustomToolbar;
import com.lannoro.sigma.ui.ToggleButton;
import com.zalvafen.shadows.MailServerSettings;
import com.zalvafen.shadows.TestMailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Provider list, address and password, engine login, stored account, main screen. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {
    /**
     * Getting the shared server here starts it on first use, so users can be added before any
     * screen opens.
     */
    private final TestMailServer mail = TestSupport.mailServer();

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The toolbar's right title is the confirm action of the bind and manual forms.
     */
    static void confirm(Activity activity) {
        ((CustomToolbar) activity.findViewById(R.id.toolbar)).rightTitleView.performClick();
    }

    /** The provider list as the guide opens it; picks the provider of the given type. */
    static Activity pick(MailTypeListActivity list, int type) {
        // Scans by item type rather than by position, so the order of providers does not matter;
        // when nothing matches, the test fails.
        for (int i = 0; i < list.mListView.getCount(); i++) {
            if (((MailTypeListActivity.MailTypeItem) list.mListView.getItemAtPosition(i)).type == type) {
                shadowOf(list.mListView).performItemClick(i);
                // Returns the screen the click started, built from a parcelled copy of its intent.
                return TestSupport.next(list);
            }
        }
        throw new AssertionError("no provider " + type);
    }

    @Test
    public void bindsAnAccountByAddressAndPasswordAndOpensTheMainScreen() throws Exception {
        mail.addUser("ann@example.net", "secret");
        // The server user exists before launch; with no stored account, the launch lands on the
        // guide.
        Activity guide = TestSupport.launch();
        guide.findViewById(R.id.guide_add_mail).performClick();
        MailTypeListActivity list = (MailTypeListActivity) TestSupport.next(guide);
        // Provider type 0 opens the form that binds with the plain address and password.
        Activity bind = pick(list, 0);
        type(bind, R.id.mail_edittext, "ann@example.net");
        type(bind, R.id.password_edittext, "secret");
        confirm(bind);
        // Waiting on isFinishing covers the login running off the main thread, while await idles
        // the main looper between checks.
        await(() -> bind.isFinishing());
        MailAccountInfo stored = MailAccountStore.getInstance().queryByEmail("ann@example.net");
        // The stored user name is the part of the address before the @, here ann.
        assertEquals("ann", stored.getUserName());
        assertEquals("ann@example.net", CustomApplication.getSession().getSelectedName());
        // The main screen's start is read from the bind form's recorded intents rather than
        // opened.
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheEngineErrorAndStoresNothing() throws Exception {
        mail.addUser("ann@icloud.com", "secret");
        // Opens the form directly with provider type 12 in the extra, skipping the guide and the
        // list.
        Activity bind = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), BindMailActivity.class)
                .putExtra("com.lannoro.sigma.extra.MailType", 12));
        type(bind, R.id.mail_edittext, "ann@icloud.com");
        type(bind, R.id.password_edittext, "wrong");
        confirm(bind);
        // The expected text comes from the app's resources, so the check follows the app's own
        // string.
        String refused = bind.getString(R.string.authen_error);
        // The toast appears only after the background login fails, so it is awaited rather than
        // checked at once.
        await(() -> refused.equals(TestSupport.toast()));
        assertNull(MailAccountStore.getInstance().queryByEmail("ann@icloud.com"));
        assertFalse(bind.isFinishing());
    }

    /** A failed generic bind offers manual set-up, which logs in with the typed servers and user. */
    @Test
    public void aFailedBindOffersManualSetUpWithTheTypedServerAndUser() throws Exception {
        // The user's login name differs from its address, so a bind that logs in with the address
        // fails and leads to the offer of manual set-up.
        mail.addUser("bob@example.org", "bob@imap.example.org", "pw");
        // No provider type extra, so this is the generic form.
        Activity bind = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), BindMailActivity.class));
        type(bind, R.id.mail_edittext, "bob@example.org");
        type(bind, R.id.password_edittext, "pw");
        confirm(bind);
        // The offer is an AlertDialog shown after the failed login; its positive button opens
        // manual set-up.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main-thread work queued by the click run before the started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        SettingMailTypeActivity manual = (SettingMailTypeActivity) TestSupport.next(bind);
        // The manual form arrives with the password already carried over from the bind form.
        assertEquals("pw", manual.passwordEdittext.getText().toString());
        // Host, ports and SSL flags come from the same settings the local server runs on, so the
        // manual login reaches it.
        String host = MailServerSettings.host();
        type(manual, R.id.web_edittext, host);
        type(manual, R.id.username_edittext, "bob@imap.example.org");
        type(manual, R.id.duankou_edittext, "" + MailServerSettings.port("imap"));
        ((ToggleButton) manual.findViewById(R.id.ssl)).setChecked(MailServerSettings.ssl("imap"));
        type(manual, R.id.smtp_web_edittext, host);
        type(manual, R.id.smtp_duankou_edittext, "" + MailServerSettings.port("smtp"));
        ((ToggleButton) manual.findViewById(R.id.smtp_ssl)).setChecked(MailServerSettings.ssl("smtp"));
        // A wrong password first, to check that a refusal leaves the form ready for a second try.
        type(manual, R.id.password_edittext, "wrong");
        confirm(manual);
        String refused = manual.getString(R.string.authen_error);
        await(() -> refused.equals(TestSupport.toast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());  // the loading dialog is gone, the form usable again
        type(manual, R.id.password_edittext, "pw");
        confirm(manual);
        // The correct password then completes the login and finishes the form.
        await(() -> manual.isFinishing());
        MailAccountInfo stored = MailAccountStore.getInstance().queryByEmail("bob@example.org");
        // The account from manual set-up is stored with type 1, with the typed login name and IMAP
        // host rather than values derived from the address.
        assertEquals(1, stored.getType());
        assertEquals("bob@imap.example.org", stored.getUserName());
        assertEquals(host, stored.getImapWeb());
    }

    @Test
    public void theLoginTipsLeadBackToTheProviderList() {
        // Started on its own; its rebind control starts the provider list and closes the tips
        // screen.
        MailTipsActivity tips = (MailTipsActivity) TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MailTipsActivity.class));
        tips.rebind.performClick();
        assertEquals(MailTypeListActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tips.isFinishing());
    }
}
