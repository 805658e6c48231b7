/*
 * Checks the mail service end to end against GreenMail. A first sync, started by signing in and
 * launching, fills the thread list and the folder and contact stores. A boot broadcast starts the
 * new-mail check, which posts one notification and arms a three-minute alarm; firing that alarm
 * updates the notification, and tapping it opens the main screen. A pull on the thread list
 * removes a thread that was expunged on the server. Each test waits through SyncSteps.await, which
 * hands started service intents to one EmailService and advances the main looper until its
 * condition holds.
 */
package com.lannoro.sigma.mail.intentservice;

import static com.lannoro.sigma.mail.intentservice.SyncSteps.app;
import static com.lannoro.sigma.mail.intentservice.SyncSteps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.activity.MainActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailFolderStore;
import com.lannoro.sigma.receiver.BootReceiver;
import com.zalvafen.shadows.TestMailServer;

import jakarta.mail.Flags;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** First sync of a new account, the new-mail check with its notification, reconcile, boot restart. */
@RunWith(RobolectricTestRunner.class)
public class EmailServiceTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own SyncSteps and its own
     * service controller.
     */
    private final SyncSteps steps = new SyncSteps();

    @Test
    public void firstSyncFromTheLauncherFillsTheThreadList() throws Exception {
        String me = "first@sync.test";
        GreenMailUser user = TestSupport.mailServer().addUser(me, "pw");
        for (int i = 1; i <= 13; i++) { // with Lunch and Report, three full batches of 5: the oldest arrives too
            user.deliver(TestMailServer.mail("Note " + i, "Bob <bob@x.test>", me, null));
        }
        user.deliver(TestMailServer.mail("Lunch", "Bob <bob@x.test>", me, null));
        user.deliver(TestMailServer.mail("Report", "Amy <amy@x.test>", me, null));
        MailFolder work = TestSupport.mailServer().greenMail.getManagers().getImapHostManager().createMailbox(user, "Work");
        work.appendMessage(TestMailServer.mail("Plan", "Cal <cal@x.test>", me, null), new Flags(), new Date());
        TestSupport.signIn(me, "pw");
        Activity main = TestSupport.launch();
        // Both must hold: the account is marked as fully loaded, and all 15 inbox mails (13 notes,
        // Lunch, Report) are shown; Plan, filed in Work, is not among them.
        steps.await(() -> MailAccountStore.getInstance().queryByEmail(me).isFinishLoad() && titles(main).size() == 15);

        // Note 1 was delivered first, so its presence shows that the oldest batch arrived too.
        assertTrue(titles(main).containsAll(Arrays.asList("Report", "Lunch", "Note 1")));
        assertEquals(4, MailFolderStore.getInstance().queryByOwner(me).size());
        assertEquals(4, MailContactStore.getInstance().queryActiveByOwner(me).size());
    }

    @Test
    public void bootStartsTheCheckWhichNotifiesNewMailAndRepeatsOnItsAlarm() throws Exception {
        String me = "check@sync.test";
        // The first sync already holds Lunch, so only Dinner is new to the check.
        GreenMailUser user = steps.firstSync(me, "Lunch");
        user.deliver(TestMailServer.mail("Dinner, at eight", "Bob <bob@x.test>", me, null));
        CustomApplication.getInstance().setInitialized(false); // after a reboot no screen shows
        // The receiver is called directly with the boot intent; the service it starts runs inside
        // the await below.
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        steps.await(() -> shadowOf(nm).size() == 1);
        // The text is the account address, two spaces, then the new mail's subject.
        assertEquals(me + "  Dinner, at eight", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        Thread.sleep(300); // the check ends just after its notification

        // the next check waits 3 minutes on its alarm while no screen shows
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The 5 s tolerance covers the time spent between arming the alarm and reading it here.
        assertEquals(180000, alarm.triggerAtTime - System.currentTimeMillis(), 5000);
        user.deliver(TestMailServer.mail("Breakfast", "Amy <amy@x.test>", me, null));
        // Sends the alarm's PendingIntent directly, as the system would at trigger time; the await
        // then runs the service it starts.
        alarm.operation.send();
        // Still read at index 0: the notification now ends with the newest subject.
        steps.await(() -> shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString().endsWith("Breakfast"));

        // tapping it opens the main screen with the new threads
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // Starts the intent saved in the notification's content intent, as a tap would.
        Activity main = TestSupport.start(shadowOf(notification.contentIntent).getSavedIntent());
        // Lunch, Dinner and Breakfast, newest first.
        steps.await(() -> titles(main).size() == 3);
        assertEquals("Breakfast", titles(main).get(0));
    }

    @Test
    public void pullToRefreshReconcilesMailDeletedOnTheServer() throws Exception {
        String me = "reconcile@sync.test";
        GreenMailUser user = steps.firstSync(me, "Lunch", "Report");
        Activity main = TestSupport.start(new Intent(app(), MainActivity.class));
        steps.await(() -> titles(main).size() == 2);
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        SyncSteps.pull(refresh);  // nothing changed: the spinner still stops
        steps.await(() -> !refresh.isRefreshing());
        MailFolder inbox = TestSupport.inbox(user);
        // Flags the first stored message, Lunch, as deleted by its uid and expunges it, so it
        // leaves the server while the app still holds it.
        inbox.setFlags(new Flags(Flags.Flag.DELETED), true, inbox.getMessages().get(0).getUid(), null, false);
        inbox.expunge();

        SyncSteps.pull(refresh);
        // Lunch must be gone from the list and the spinner stopped after the reconcile.
        steps.await(() -> titles(main).size() == 1 && !refresh.isRefreshing());
        assertEquals("Report", titles(main).get(0));
    }
}
