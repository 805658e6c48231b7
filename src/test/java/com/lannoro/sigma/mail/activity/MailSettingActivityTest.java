/*
 * Drives the mail settings screen under Robolectric, each case starting as a signed-in app
 * launched from the launcher and opening settings from the main screen's button. setUp stores one
 * account and records its address as the current mail email. settings() reruns
 * Application.onCreate before launching, so a second call in one test checks what the app reloads
 * from stored preferences after a restart. The cases cover the language choice, which finishes and
 * replaces the main screen, the download and reminder choices, the rows that start other screens,
 * and clearing the attachment cache, which deletes files on disk and blanks their stored paths.
 */
package com.lannoro.sigma.mail.activity;

import static com.lannoro.sigma.TestSupport.await;
import static com.lannoro.sigma.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.activity.MainActivity;
import com.lannoro.sigma.activity.WebViewActivity;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.ui.CustomToolbar;
import com.lannoro.sigma.ui.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The settings screen, opened from the main screen's settings button after a start from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MailSettingActivityTest {

    /**
     * Used for the stored account and as the current mail email, and the cache test files its
     * attachment under this owner.
     */
    private static final String ANN = "ann@sigma.test";
    private Application app;
    /**
     * openSettings clicks on whatever screen is held here, so the language case replaces it with
     * the main screen recreated after each switch.
     */
    private Activity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Stored before any launch so the app starts with an account already in place.
        MailAccountStore.getInstance().save(new MailAccountInfo(ANN, 0, ANN, "x", "", "Ann"));
        SettingPrefs.setMailEmail(app, ANN);
    }

    /** Starts the app as a new process would and opens the settings from the main screen. */
    private MailSettingActivity settings() {
        // Reruns start-up as a fresh process would, so screens show state rebuilt from storage
        // rather than what is still held in memory from earlier in the test.
        app.onCreate();
        main = TestSupport.launch();
        return openSettings();
    }

    private MailSettingActivity openSettings() {
        // Anything the main screen posted while starting has run before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_setting).performClick();
        // TestSupport.next returns the activity main started; the cast fails if the button opened
        // anything else.
        return (MailSettingActivity) TestSupport.next(main);
    }

    private static String title(Activity screen) {
        return ((CustomToolbar) screen.findViewById(R.id.toolbar)).mainTitleView.getText().toString();
    }

    /** Picks an entry of the list dialog the row opened. */
    private static void choose(Activity screen, int row, int item) {
        screen.findViewById(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Idling lets effects the choice posted, such as finishing the main screen, happen before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changingTheLanguageRelabelsTheScreens() {
        MailSettingActivity screen = settings();
        assertEquals("Settings", title(screen));
        assertEquals("English", text(screen, R.id.mail_language_tv));

        // Entry 0 saves zh_CN and finishes the main screen, so the next activity it started must
        // be a new MainActivity, and settings are reopened from that one.
        choose(screen, R.id.language_layout, 0);
        assertEquals("zh_CN", SettingPrefs.getUsedSelectLanguage(app));
        assertTrue(main.isFinishing());
        main = TestSupport.next(main);
        assertEquals(MainActivity.class, main.getClass());
        screen = openSettings();
        assertEquals("设置", title(screen));
        assertEquals("简体中文", text(screen, R.id.mail_language_tv));

        // Entry 2 switches back; only the English title shows it, after the main screen has once
        // more been replaced.
        choose(screen, R.id.language_layout, 2);
        main = TestSupport.next(main);
        assertEquals("Settings", title(openSettings()));
    }

    @Test
    public void autoDownloadAndNewMailSoundChoicesAreKeptAcrossARestart() {
        MailSettingActivity screen = settings();
        choose(screen, R.id.load_file_layout, 1);
        assertEquals("Wi-Fi only", text(screen, R.id.load_file_type));
        screen.findViewById(R.id.mail_remind).performClick();
        Activity remind = TestSupport.next(screen);
        assertEquals("System sound", text(remind, R.id.mail_music_name));
        ((ToggleButton) remind.findViewById(R.id.vibrate_switch)).setChecked(true);
        remind.findViewById(R.id.mail_music_item).performClick();
        Activity music = TestSupport.next(remind);
        music.findViewById(R.id.mail_music_2).performClick();
        assertTrue(((CheckBox) music.findViewById(R.id.mail_music_2_check)).isChecked());
        assertFalse(((CheckBox) music.findViewById(R.id.mail_music_0_check)).isChecked());
        // The reminder screen updates its sound label while the picker is still open, without
        // being reopened.
        assertEquals("Sound 2", text(remind, R.id.mail_music_name));

        // The second settings() restarts the app, so each choice below must come back from
        // storage; the reminder switch is never touched yet must read as on.
        screen = settings();
        assertEquals("Wi-Fi only", text(screen, R.id.load_file_type));
        assertEquals("ONLY", SettingPrefs.getUsedSelectDownload(app));
        screen.findViewById(R.id.mail_remind).performClick();
        remind = TestSupport.next(screen);
        assertEquals("Sound 2", text(remind, R.id.mail_music_name));
        assertTrue(((ToggleButton) remind.findViewById(R.id.vibrate_switch)).isChecked());
        assertTrue(((ToggleButton) remind.findViewById(R.id.remind_switch)).isChecked());
        remind.findViewById(R.id.mail_music_item).performClick();
        assertTrue(((CheckBox) TestSupport.next(remind).findViewById(R.id.mail_music_2_check)).isChecked());
    }

    @Test
    public void rowsOpenTheDelayPresetsContactUsAndTheAboutPage() {
        MailSettingActivity screen = settings();
        screen.findViewById(R.id.delay_item).performClick();
        // The intent is only recorded, so the presets screen is not created here.
        Intent presets = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectDelayTimeActivity.class.getName(), presets.getComponent().getClassName());
        // With a default of true, a missing extra fails this check, so the delay row must send
        // REPLY false explicitly.
        assertFalse(presets.getBooleanExtra("REPLY", true));
        screen.findViewById(R.id.schedule_item).performClick();
        // The schedule row's intent is actually started, and the created screen's own intent must
        // carry REPLY true.
        assertTrue(TestSupport.start(shadowOf(screen).getNextStartedActivity()).getIntent().getBooleanExtra("REPLY", false));

        screen.findViewById(R.id.contact_us).performClick();
        Intent contact = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewMailActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("support@mailapp.example", contact.getStringExtra("com.lannoro.sigma.extra.Account"));
        assertTrue(contact.getBooleanExtra("contact_us", false));

        screen.findViewById(R.id.about_us).performClick();
        Intent about = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("About us", about.getStringExtra("com.lannoro.sigma.extra.WebTitle"));
        assertEquals("http://www.mailapp.example/en/about.html", about.getStringExtra("com.lannoro.sigma.extra.WebUrl"));
    }

    @Test
    public void clearingTheCacheRemovesTheDownloadedAttachments() throws Exception {
        // Marks external storage as mounted so the attachment folder under it can be written and
        // measured.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File saved = new File(Environment.getExternalStorageDirectory(), "Sigma/mailFile/ann/report.pdf");
        saved.getParentFile().mkdirs();
        // 3 * 1024 * 1024 / 2 is 1,572,864 bytes, exactly 1.5 MiB, which the screen shows as 1.5
        // MB.
        Files.write(saved.toPath(), new byte[3 * 1024 * 1024 / 2]);
        MailFileStore.getInstance().insertAll(Arrays.asList(new MailFile("<m1>", "application/pdf", 1, "report.pdf",
                saved.getPath(), ANN, "INBOX", "s", new Date())));
        final MailSettingActivity screen = settings();
        // The size label fills in later, so it is polled with await instead of being read once.
        await(() -> text(screen, R.id.cache_size).equals("1.5 MB"));

        screen.findViewById(R.id.clean_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> text(screen, R.id.cache_size).equals("0 MB"));
        assertFalse(saved.exists());
        // The attachment record is kept; only its file path is blanked.
        assertEquals("", MailFileStore.getInstance().queryByOwners(Arrays.asList(ANN)).get(0).getFilePath());
    }
}
