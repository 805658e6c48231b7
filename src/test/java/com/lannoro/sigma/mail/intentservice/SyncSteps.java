package com.lannoro.sigma.mail.intentservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailAccountSync;
import com.lannoro.sigma.mail.store.MailSyncListener;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.zalvafen.shadows.TestMailServer;

import jakarta.mail.Flags;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Steps of the sync and mail-list tests: the mail service run as the system runs it, a synced account, the mail rows, read flags on the server. */
public class SyncSteps {
    private ServiceController<EmailService> service;

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Hands the services the app started to one EmailService, as the system would. */
    public void runServices() {
        if (service == null) service = Robolectric.buildService(EmailService.class).create();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(EmailService.class.getName())) service.withIntent(i).startCommand(0, 1);
        }
    }

    /** Runs the main looper and the started services until done holds (at most 30 s). */
    public void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A user with mails of these titles in the inbox, signed in and synced for the first time by the service. */
    public GreenMailUser firstSync(String me, String... titles) throws Exception {
        GreenMailUser user = TestSupport.mailServer().addUser(me, "pw");
        for (String title : titles) user.deliver(TestMailServer.mail(title, "Cal <cal@x.test>", me, null));
        firstSync(me);
        return user;
    }

    /** Signs in an address whose mail is on the server and waits for the service's first sync of it. */
    public void firstSync(String me) throws InterruptedException {
        TestSupport.signIn(me, "pw");
        EmailService.startSync(app());
        await(() -> MailAccountStore.getInstance().queryByEmail(me).isFinishLoad());
    }

    /** The account's first sync run here and now by MailAccountSync (connect, then the callback that runs it), no screen listening. */
    public static void syncNow(MailAccountInfo account) {
        MailAccountSync sync = new MailAccountSync(app(), account);
        assertTrue(sync.connect());
        sync.setCallback((MailSyncListener) Proxy.newProxyInstance(SyncSteps.class.getClassLoader(), new Class<?>[]{MailSyncListener.class}, (p, m, a) -> null));
    }

    /** Pulls the refresh layout down: it spins and calls its listener. */
    public static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The mail rows of the screen's list as its adapter binds them (the rows of a detached holder keep their listeners). */
    public static List<RecyclerView.ViewHolder> rows(Activity screen) {
        View view = screen.findViewById(R.id.recycler_view);
        RecyclerView list = view instanceof CustomRecyclerView ? ((CustomRecyclerView) view).getRecyclerView() : (RecyclerView) view;
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = TestSupport.holder(list, i);
            if (holder.itemView.findViewById(R.id.mail_title) != null) rows.add(holder);
        }
        return rows;
    }

    /** The titles of the mail rows of the screen's list. */
    public static List<String> titles(Activity screen) {
        List<String> titles = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows(screen)) titles.add(TestSupport.text(row.itemView, R.id.mail_title));
        return titles;
    }

    /** The row of the screen's list with that title. */
    public static View row(Activity screen, String title) {
        for (RecyclerView.ViewHolder row : rows(screen)) {
            if (TestSupport.text(row.itemView, R.id.mail_title).equals(title)) return row.itemView;
        }
        throw new AssertionError(title);
    }

    /** Whether the server holds the mail of that subject in the folder as read. */
    public static boolean seen(MailFolder folder, String subject) {
        try {
            for (StoredMessage m : folder.getMessages()) {
                if (m.getMimeMessage().getSubject().equals(subject)) return m.getFlags().contains(Flags.Flag.SEEN);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError(subject);
    }
}
