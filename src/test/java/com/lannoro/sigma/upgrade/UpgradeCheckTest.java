/*
 * Exercises the upgrade check against a local UpgradeServer. setUp points the upgrade_url
 * preference at its JSON, and serve writes an array whose android entry is set relative to the
 * installed version code. upgrade_version_time holds when the server last answered, and the tests
 * wait for it to change before checking dialogs. The cases are a forced offer, an optional one, no
 * offer with the once-a-day rule, and a check asked from the settings screen.
 */
package com.lannoro.sigma.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lannoro.lib.util.DeviceInfo;
import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.activity.AppStartActivity;
import com.lannoro.sigma.activity.GuideActivity;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.service.AppDownloadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The upgrade check at start (AppStartActivity through UpgradeChecker) against the upgrade-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Application app;
    private UpgradeServer server;
    private int current;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The installed version code; served versions are this or one above.
        current = DeviceInfo.getVersionCode(app);
        server = new UpgradeServer(dir.getRoot());
        SettingPrefs.setPreference(app, "upgrade_url", server.url("/data/upgrade.json"));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void serve(int versionCode, int forcedVersion, String message) throws Exception {
        File json = new File(dir.getRoot(), "data/upgrade.json");
        json.getParentFile().mkdirs();
        // An ios entry with versionCode 99 comes first, ahead of the android entry the tests vary;
        // apkUrl points at the same server.
        Files.write(json.toPath(), ("[{\"channel\":\"ios\",\"versionCode\":99},{\"channel\":\"android\",\"versionCode\":" + versionCode
                + ",\"forcedUpgradeVersion\":" + forcedVersion + ",\"versionName\":\"9.0\",\"message\":\"" + message
                + "\",\"apkUrl\":\"" + server.url("/sigma-9.0.apk") + "\"}]").getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the splash from the launcher; with askServer, waits until the server's answer is in (the app stores its time). */
    private AppStartActivity start(boolean askServer) throws Exception {
        // Read before starting so the await can tell a fresh answer from an earlier one. Idling
        // the main looper afterwards lets the dialog or next activity post.
        long asked = (long) SettingPrefs.getPreference(app, "upgrade_version_time", 0L);
        AppStartActivity splash = (AppStartActivity) TestSupport.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        if (askServer) TestSupport.await(() -> (long) SettingPrefs.getPreference(app, "upgrade_version_time", 0L) != asked);
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the AlertDialog's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aForcedUpgradeCannotBePassedByAndDownloadsOnAccept() throws Exception {
        // Version and forced version both one above the installed one, with a custom message: the
        // dialog cannot be cancelled, and its negative button reads Leave.
        serve(current + 1, current + 1, "Version 9 is required");
        AppStartActivity splash = start(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 9 is required", message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Leave", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Five seconds of main-looper time pass with the dialog up, the splash open and nothing
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With storage permission denied, accepting asks for it instead of starting the download.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity; taking it here leaves
        // the later null check to see only new starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the service starts with the apkUrl and a versionName of 9.0 plus .apk.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(AppDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(server.url("/sigma-9.0.apk"), download.getStringExtra("downloadUrl"));
        assertEquals("9.0.apk", download.getStringExtra("versionName"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Even with the download under way, the forced offer keeps the splash open.
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anOptionalUpgradeWaitsForTheChoiceThenGoesOn() throws Exception {
        serve(current + 1, 0, "");
        AppStartActivity splash = start(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty message falls back to the default text.
        assertEquals("A new version is available.", message(dialog));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(splash.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After Leave, the splash finishes within four seconds and GuideActivity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSameVersionShowsNothingAndIsAskedOnceADay() throws Exception {
        serve(current, 0, "nothing new");
        AppStartActivity splash = start(true);
        assertNull(ShadowDialog.getLatestDialog());
        // No dialog for the same version, and the splash finishes within four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());

        // A newer version on the server is not asked for again the same day, but the result of
        // the last answer is kept: once it names a newer version, the next start offers it offline.
        serve(current + 1, 0, "");
        // Not waited on: the server already answered today, so no new answer is expected and the
        // newer version is not seen.
        start(false);
        assertNull(ShadowDialog.getLatestDialog());
        // A last-ask time of 1 ms is long past, so the next start asks again and gets the newer
        // version.
        SettingPrefs.setPreference(app, "upgrade_version_time", 1L);
        start(true);
        assertEquals("A new version is available.", message(ShadowDialog.getLatestDialog()));
        server.close();
        ShadowDialog.reset();
        // With the server closed and old dialogs cleared, the stored answer alone brings the offer
        // back.
        start(false);
        assertEquals("A new version is available.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void theSettingsVersionRowAsksTheServerAtOnce() throws Exception {
        serve(current, 0, "");
        // Marking the server as asked now keeps the start itself from asking, so only the version
        // row click below does.
        SettingPrefs.setPreference(app, "upgrade_version_time", System.currentTimeMillis());
        MailAccountStore.getInstance().save(new MailAccountInfo("ann@sigma.test", 0, "ann@sigma.test", "x", "", "Ann"));
        // With an account saved and onCreate run again, launch reaches the screen holding
        // btn_setting.
        app.onCreate();
        Activity main = TestSupport.launch();
        main.findViewById(R.id.btn_setting).performClick();
        Activity settings = TestSupport.next(main);
        assertEquals("Version " + DeviceInfo.getVersion(app), ((TextView) settings.findViewById(R.id.version)).getText().toString());

        long asked = (long) SettingPrefs.getPreference(app, "upgrade_version_time", 0L);
        // The click asks even though the last ask is moments old, as the await on the stored time
        // shows.
        settings.findViewById(R.id.app_version).performClick();
        TestSupport.await(() -> (long) SettingPrefs.getPreference(app, "upgrade_version_time", 0L) != asked);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog, hidden again
        assertEquals("This is the newest version", TestSupport.toast());

        serve(current + 1, current + 1, "Version 9 is required");
        settings.findViewById(R.id.app_version).performClick();
        // Polls until an AlertDialog is the latest dialog before reading its message.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 9 is required", message(dialog));
        assertEquals("Leave", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
