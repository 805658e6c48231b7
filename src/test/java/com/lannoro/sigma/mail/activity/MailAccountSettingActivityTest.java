package com.lannoro.sigma.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannoro.sigma.R;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailRecord;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailDelayStore;
import com.lannoro.sigma.mail.store.MailStoreTest;
import com.lannoro.sigma.ui.ToggleButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MailAccountSettingActivityTest {

    private static final String ANN = "ann@sigma.test";
    private static final String BOB = "bob@sigma.test";

    private Application app;
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventFilter event) {
        events.add(event.getEventTypes());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MailStoreTest.restart();
        for (String email : new String[]{ANN, BOB}) {
            MailAccountStore.getInstance().save(new MailAccountInfo(ANN, 0, email, "pw", null, email.substring(0, 3)));
            MailContactStore.getInstance().insert(new MailContactInfo(null, email, email, "self", 0, 1, "S", false));
            GreenDaoManager.getInstance().getSession().getMailDelayInfoDao()
                    .insert(new MailRecord(email, "remind", "t", new Date(), 1, "m"));
        }
        SettingPrefs.setMailEmail(app, ANN);
        app.onCreate();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private MailAccountSettingActivity open(String email) {
        Intent intent = new Intent(app, MailAccountSettingActivity.class).putExtra("com.lannoro.sigma.extra.OwnerEmail", email);
        return Robolectric.buildActivity(MailAccountSettingActivity.class, intent).setup().get();
    }

    @Test
    public void nameMainAccountAndSignatureAreKept() {
        MailAccountSettingActivity screen = open(BOB);
        assertEquals(BOB, ((TextView) screen.findViewById(R.id.text_mail)).getText().toString());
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
        assertEquals("Bob Builder", MailAccountStore.getInstance().queryByEmail(BOB).getUserName());
        assertEquals("Bob Builder", MailContactStore.getInstance().queryByOwnerAndEmail(BOB, BOB).get(0).getName());
        assertEquals(BOB, SettingPrefs.getMailEmail(app));
        assertEquals("OPEN", SettingPrefs.getSignature(app, BOB));
        assertEquals("Cheers, Bob", SettingPrefs.getPreference(app, "used_mail_signature_" + BOB, ""));
        assertTrue(events.contains(24));
        assertEquals("Cheers, Bob", ((TextView) open(BOB).findViewById(R.id.sign)).getText().toString());
    }

    private void unbind(String email) throws Exception {
        MailAccountSettingActivity screen = open(email);
        shadowOf(screen).clickMenuItem(R.id.action_unbind);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 250 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unbindingRemovesTheAccountsDataAndTheLastOneEndsTheSession() throws Exception {
        SettingPrefs.setSignature(app, "OPEN", ANN);
        SettingPrefs.setPreference(app, "used_mail_signature_" + ANN, "Ann's");
        unbind(ANN);
        assertNull(MailAccountStore.getInstance().queryByEmail(ANN));
        assertTrue(MailContactStore.getInstance().queryByOwner(ANN).isEmpty());
        assertTrue(MailDelayStore.getInstance().queryByEmailAndType(ANN, 1).isEmpty());
        assertEquals(1, MailDelayStore.getInstance().queryByEmailAndType(BOB, 1).size());
        assertNull(SettingPrefs.getSignature(app, ANN));
        assertEquals("Sent from Sigma", SettingPrefs.getPreference(app, "used_mail_signature_" + ANN, ""));
        // the main account was unbound: the other one takes its place
        assertEquals(BOB, SettingPrefs.getMailEmail(app));
        assertEquals(1, CustomApplication.getSession().getAccountCount());
        assertEquals(BOB, CustomApplication.getSession().getSelectedName());
        assertTrue(events.contains(34));

        unbind(BOB);
        assertTrue(MailAccountStore.getInstance().queryAll().isEmpty());
        assertNull(CustomApplication.getSession());
        assertEquals("", SettingPrefs.getMailEmail(app));
        assertTrue(events.contains(38));
    }
}
