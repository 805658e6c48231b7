/*
 * Runs AppDownloadService the way launch starts it. A local UpgradeServer serves files from a
 * temporary folder, and the APK is written to Download/2.0.apk on the emulated external storage.
 * setUp gives the installed package one signature, and each test gives the downloaded archive a
 * matching or different one, which decides whether the installer is opened. Each download is
 * checked by notification 101, the file's bytes and the next started activity.
 */
package com.lannoro.sigma.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.upgrade.UpgradeServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadServiceTest {

    @Rule
    public TemporaryFolder serverDir = new TemporaryFolder();

    private Application app;
    private File target;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // download() always launches version 2.0, so the service writes here; the folder is made
        // up front.
        target = new File(Environment.getExternalStorageDirectory(), "Download/2.0.apk");
        target.getParentFile().mkdirs();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
    }

    /** Runs the service as AppDownloadService.launch starts it, until it stops itself; gives its notification. */
    private Notification download(String url) throws Exception {
        AppDownloadService.launch(app, "2.0", url);
        // launch only starts the service; the test takes that intent and runs create and
        // startCommand itself.
        Intent intent = shadowOf(app).getNextStartedService();
        AppDownloadService service = Robolectric.buildService(AppDownloadService.class, intent).create().startCommand(0, 1).get();
        // Waits for stopSelf, then reads notification 101, which is null when none was posted.
        TestSupport.await(() -> shadowOf(service).isStoppedBySelf());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    @Test
    public void downloadsTheApkWithItsNotificationAndHandsItToTheInstaller() throws Exception {
        byte[] apk = new byte[300_000];
        // Fixed seed, so the 300,000 bytes are the same on every run.
        new Random(7).nextBytes(apk);
        Files.write(new File(serverDir.getRoot(), "sigma-2.0.apk").toPath(), apk);
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{new Signature("0a0b0c")};
        // What the package manager reports for the file at the target path once it is downloaded.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(target.getPath(), archive);
        try (UpgradeServer server = new UpgradeServer(serverDir.getRoot())) {
            Notification done = download(server.url("/sigma-2.0.apk"));
            assertEquals("Upgrade downloaded", done.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        }
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the app's provider, not a file path.
        assertEquals("content://com.lannoro.sigma.provider/download/2.0.apk", install.getData().toString());
    }

    @Test
    public void anApkSignedByOthersOrAFailedDownloadIsNotInstalled() throws Exception {
        Files.write(new File(serverDir.getRoot(), "other.apk").toPath(), new byte[1000]);
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{new Signature("0d0e0f")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(target.getPath(), archive);
        try (UpgradeServer server = new UpgradeServer(serverDir.getRoot())) {
            // The file still downloads and the notification says so, but with a different
            // signature no installer opens.
            assertEquals("Upgrade downloaded", download(server.url("/other.apk")).extras.getString(Notification.EXTRA_TITLE));
            assertNull(shadowOf(app).getNextStartedActivity());
            // Deleted so the final exists check reflects only the failed download.
            target.delete();
            assertNull(download(server.url("/missing.apk")));
        }
        assertFalse(target.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aStickyRestartWithoutIntentStopsTheService() {
        // A null intent, as after a sticky restart; onStart(null, 2) must make the service stop
        // itself.
        AppDownloadService service = Robolectric.buildService(AppDownloadService.class, null).create().get();
        service.onStart(null, 2);
        assertEquals(true, shadowOf(service).isStoppedBySelf());
    }
}
