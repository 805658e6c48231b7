package com.lannoro.sigma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.intentservice.EmailService;
import com.lannoro.sigma.mail.intentservice.SyncSteps;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.upgrade.UpgradeServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): GreenMail up, the app created from its manifest, its launcher
 * shown, then each screen that comes up; every screen is saved as target/screens/NN-Name.png and
 * its activity name printed. -Dsigma.account=address:password adds that user to GreenMail and signs
 * the app in to it; -Dsigma.mail=DIR delivers each DIR/*.eml file to that user's inbox, before the
 * mail service's first sync;
 * -Dsigma.upgrade=DIR serves DIR's data/upgrade.json and APK to the upgrade check.
 * Not a test of its own (its name matches no Surefire pattern): run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    private int shots;

    @Test
    public void launch() throws Exception {
        TestSupport.mailServer();
        String account = System.getProperty("sigma.account", "");
        if (!account.isEmpty()) {
            final String address = account.substring(0, account.lastIndexOf(':'));
            TestSupport.signIn(address, account.substring(address.length() + 1));
            GreenMailUser user = TestSupport.mailServer().greenMail.getUserManager().getUser(address);
            File[] mails = new File(System.getProperty("sigma.mail", "-")).listFiles();
            for (int i = 0; mails != null && i < mails.length; i++) {
                user.deliver(GreenMailUtil.newMimeMessage(new String(Files.readAllBytes(mails[i].toPath()), "UTF-8")));
            }
            // the mail service's first sync of the account, as after a bind
            EmailService.startSync(RuntimeEnvironment.getApplication());
            new SyncSteps().await(() -> MailAccountStore.getInstance().queryByEmail(address).isFinishLoad());
        }
        Context app = RuntimeEnvironment.getApplication();
        String upgrade = System.getProperty("sigma.upgrade", "");
        if (!upgrade.isEmpty()) {
            SettingPrefs.setPreference(app, "upgrade_url", new UpgradeServer(new File(upgrade)).url("/data/upgrade.json"));
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        save(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                System.out.println("not an app screen: " + next);
                break;
            }
            screen = TestSupport.start(next);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(screen);
        }
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + shots + ": " + activity.getClass().getName() + " -> " + file);
    }
}
