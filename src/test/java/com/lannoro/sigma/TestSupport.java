package com.lannoro.sigma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.remind.MailAccountLogin;
import com.zalvafen.Cipher;
import com.zalvafen.shadows.TestMailServer;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: the launcher, the next screen, the mail server and a signed-in account. */
public final class TestSupport {
    private static TestMailServer server;

    private TestSupport() {
    }

    /** Starts the app from its launcher entry and returns the screen the splash opens after its 3 s. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(splash);
    }

    /** Creates, starts and resumes the activity that `from` started last (null when none). */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Creates, starts and resumes the activity the intent names, given a parcelled copy of the
     *  intent as Android gives it (no extra object is shared with the sender). */
    public static Activity start(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The local GreenMail server on the engine settings' ports, started once for all tests. */
    public static synchronized TestMailServer mailServer() {
        if (server == null) {
            server = TestMailServer.start();
        }
        return server;
    }

    /**
     * A GreenMail user, and the app's account for it stored and selected as a bind ends
     * (BindMailActivity's owner and cipher, then MailAccountLogin, called from a bare activity whose start
     * of the main screen is left unopened).
     */
    public static MailAccountInfo signIn(String address, String password) {
        mailServer().addUser(address, password);
        String owner = CustomApplication.hasSession() ? CustomApplication.getSession().username : address;
        MailAccountInfo account = new MailAccountInfo(owner, 0, address, new Cipher().cipher(address, password), "", address.substring(0, address.indexOf('@')));
        MailAccountLogin.getInstance().loginAccount(Robolectric.buildActivity(Activity.class).setup().get(), account);
        return account;
    }
}
