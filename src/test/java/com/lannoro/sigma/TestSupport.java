package com.lannoro.sigma;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.store.FolderException;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.remind.MailAccountLogin;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.zalvafen.Cipher;
import com.zalvafen.shadows.TestMailServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the tests: the launcher, the next screen, the mail server, a signed-in account, waiting
 * for background work, and reading lists, texts and toasts.
 */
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
        intent = parcelled(intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent as another component gets it: extras are marshalled, not shared. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Idles the main looper until done holds (the app works on Rx and service threads; at most 30 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The list inside the screen's CustomRecyclerView of that id. */
    public static RecyclerView list(Activity screen, int id) {
        return ((CustomRecyclerView) screen.findViewById(id)).getRecyclerView();
    }

    /** The row at the position as the list's adapter creates and binds it (off screen). */
    public static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The row at the position as the list shows it, laid out on a phone-sized screen. */
    public static View shown(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types the address into a receiver field and takes the first contact it suggests. */
    public static void pickTyped(EditText input, RecyclerView suggestions, String address) {
        input.setText(address);
        shown(suggestions, 0).findViewById(R.id.send).performClick();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the app's latest toast (its own layout, ui_custom_toast); null when none. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.toast_message);
    }

    /** The user's inbox on the mail server. */
    public static MailFolder inbox(GreenMailUser user) {
        try {
            return mailServer().greenMail.getManagers().getImapHostManager().getInbox(user);
        } catch (FolderException e) {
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
