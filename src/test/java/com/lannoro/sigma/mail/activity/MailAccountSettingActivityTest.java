/*
 * Robolectric tests for the per-account settings screen, reached the way a user does: main screen,
 * then settings, then an account row. setUp binds ANN and BOB, each with a self contact and one
 * delay record of type 1, makes ANN the main account, and leaves the settings screen open in the
 * settings field. open finds an account row by its address and returns the screen that click
 * starts, and unbind confirms the unbind menu item and waits for that screen to finish. One test
 * checks that the name and signature saved there reach a mail sent to CAT; the other checks what
 * unbinding removes and where unbinding the last account leads.
 */
package com.lannoro.sigma.mail.activity;

import static com.lannoro.sigma.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailRecord;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailDelayStore;
import com.lannoro.sigma.ui.CustomToolbar;
import com.lannoro.sigma.ui.ToggleButton;
import com.zalvafen.Cipher;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Per-account settings, opened from the settings screen's account rows as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class MailAccountSettingActivityTest {

    private static final String ANN = "ann@example.com", BOB = "bob@example.com", CAT = "cat@example.com";

    private Application app;
    private Activity main;
    private MailSettingActivity settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // All three get server mailboxes, but only ANN and BOB are bound below; CAT serves only as
        // the recipient of the sent mail.
        for (String email : new String[]{ANN, BOB, CAT}) TestSupport.mailServer().addUser(email, "pw");
        for (String email : new String[]{ANN, BOB}) {
            // Each account is saved with its password passed through Cipher.
            MailAccountStore.getInstance().save(new MailAccountInfo(ANN, 2, email, new Cipher().cipher(email, "pw"), null, email.substring(0, 3)));
            MailContactStore.getInstance().insert(new MailContactInfo(null, email, email, "self", 0, 1, "S", false));
            // One type-1 delay record per account, so the unbind test can check that only the
            // unbound account's record goes.
            GreenDaoManager.getInstance().getSession().getMailDelayInfoDao().insert(new MailRecord(email, "remind", "t", new Date(), 1, "m"));
        }
        SettingPrefs.setMailEmail(app, ANN);
        // ANN is stored as the main account before onCreate runs again, so the app starts with ANN
        // selected.
        app.onCreate();
        main = TestSupport.launch();
        main.findViewById(R.id.btn_setting).performClick();
        settings = (MailSettingActivity) TestSupport.next(main);
    }

    private MailAccountSettingActivity open(String email) {
        // Runs pending main-looper work so the settings list is filled before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = settings.findViewById(R.id.bind_mail_view);
        // The adapter's last row is left out of the search; the unbind test's count of 2 with a
        // single account left shows that it is not an account row.
        for (int i = 0; i < rows.getAdapter().getCount() - 1; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (((TextView) row.findViewById(R.id.mail_acount)).getText().toString().equals(email)) {
                row.findViewById(R.id.container).performClick();
            }
        }
        return (MailAccountSettingActivity) TestSupport.next(settings);
    }

    @Test
    public void theNameAndSignatureSetHereAreUsedInTheNextMailSent() throws Exception {
        MailAccountSettingActivity screen = open(BOB);
        // Before anything is saved, the screen shows the default signature "Sent from Sigma".
        assertEquals("Sent from Sigma", ((TextView) screen.findViewById(R.id.sign)).getText().toString());
        ((ToggleButton) screen.findViewById(R.id.mail_signature)).setChecked(true);
        screen.findViewById(R.id.edit_signatue).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.edit_sign_content)).setText("Cheers, Bob");
        popup.getContentView().findViewById(R.id.save_mail_sign).performClick();
        ((ToggleButton) screen.findViewById(R.id.mail_main_account)).setChecked(true);
        ((EditText) screen.findViewById(R.id.text_username)).setText("  Bob Builder ");
        screen.findViewById(R.id.save_mail_account).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("Bob Builder", MailContactStore.getInstance().queryByOwnerAndEmail(BOB, BOB).get(0).getName());
        // Reopening the screen shows that the signature was saved, not just kept on the first
        // screen.
        assertEquals("Cheers, Bob", ((TextView) open(BOB).findViewById(R.id.sign)).getText().toString());

        main.findViewById(R.id.btn_new_email).performClick();
        NewMailActivity compose = (NewMailActivity) TestSupport.next(main);
        assertEquals(BOB, ((TextView) compose.findViewById(R.id.mail_sender)).getText().toString());
        TestSupport.pickTyped(compose.receiverInput, compose.search_contact_list, CAT);
        ((EditText) compose.findViewById(R.id.edit_mail_title)).setText("Hello");
        ((EditText) compose.findViewById(R.id.edit_mail_content)).setText("Hi Cat");
        ((CustomToolbar) compose.findViewById(R.id.toolbar)).rightTitleView.performClick();

        // Sending is not synchronous with the click, so the test waits until the server holds a
        // message for CAT's domain.
        await(() -> TestSupport.mailServer().greenMail.getReceivedMessagesForDomain(CAT).length > 0);
        MimeMessage sent = TestSupport.mailServer().greenMail.getReceivedMessagesForDomain(CAT)[0];
        // The sender's display name is taken from the name saved for BOB's own contact.
        assertEquals("Bob Builder", ((InternetAddress) sent.getFrom()[0]).getPersonal());
        assertTrue(GreenMailUtil.getBody(sent).contains("Cheers, Bob"));
    }

    private void unbind(String email) throws Exception {
        final MailAccountSettingActivity screen = open(email);
        shadowOf(screen).clickMenuItem(R.id.action_unbind);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The unbind finishes after the dialog closes, so the test waits for the screen to be
        // finishing.
        await(() -> screen.isFinishing());
    }

    @Test
    public void unbindingRemovesTheAccountsDataAndTheLastOneLeadsToAddingAMailbox() throws Exception {
        // Seeds a signature and a used-signature preference so the test can check that unbinding
        // clears the first and resets the second.
        SettingPrefs.setSignature(app, "OPEN", ANN);
        SettingPrefs.setPreference(app, "used_mail_signature_" + ANN, "Ann's");
        unbind(ANN);
        assertNull(MailAccountStore.getInstance().queryByEmail(ANN));
        assertTrue(MailContactStore.getInstance().queryByOwner(ANN).isEmpty());
        assertTrue(MailDelayStore.getInstance().queryByEmailAndType(ANN, 1).isEmpty());
        // BOB's delay record is left in place; only the unbound account's data goes.
        assertEquals(1, MailDelayStore.getInstance().queryByEmailAndType(BOB, 1).size());
        assertNull(SettingPrefs.getSignature(app, ANN));
        // The used signature falls back to the default text rather than being removed.
        assertEquals("Sent from Sigma", SettingPrefs.getPreference(app, "used_mail_signature_" + ANN, ""));
        // the main account was unbound: the other one takes its place, in the list too
        assertEquals(BOB, SettingPrefs.getMailEmail(app));
        assertEquals(BOB, CustomApplication.getSession().getSelectedName());
        // One account row for BOB plus the extra last row.
        assertEquals(2, ((ListView) settings.findViewById(R.id.bind_mail_view)).getAdapter().getCount());

        unbind(BOB);
        assertTrue(MailAccountStore.getInstance().queryAll().isEmpty());
        // With no account left, the app's session is cleared.
        assertNull(CustomApplication.getSession());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        // After the last unbind, both open screens finish and the next activity started is
        // MailTypeListActivity.
        assertEquals(MailTypeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
