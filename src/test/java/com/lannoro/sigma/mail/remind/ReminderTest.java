/*
 * Exercises follow-up reminders and delayed sends through the real screens, dialogs and
 * AlarmService under Robolectric. Threads are either stored straight into the message-meta store
 * for the fixed account ANN or, for replies, built from a GreenMail account with an inbox mail and
 * matching stored records. The tests pick presets from the "handle later" dialog or the popups,
 * read the alarms those contexts armed, and fire them the way the system would. They then check
 * notifications, the store's delay flags and the mail GreenMail received. setUp must store ANN
 * before the application's onCreate runs, and the helpers advance the main looper themselves so
 * that posted work runs before the assertions that follow.
 */
package com.lannoro.sigma.mail.remind;

import static com.lannoro.sigma.TestSupport.list;
import static com.lannoro.sigma.TestSupport.shown;
import static com.lannoro.sigma.TestSupport.text;
import static com.lannoro.sigma.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.dialog.DelaySendPopup;
import com.lannoro.sigma.intentservice.AlarmService;
import com.lannoro.sigma.mail.activity.MailDelayActivity;
import com.lannoro.sigma.mail.activity.MailMessageActivtiy;
import com.lannoro.sigma.mail.activity.SearchMailDelayActivtiy;
import com.lannoro.sigma.mail.activity.SelectDelayTimeActivity;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MailRecord;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.ui.CustomToolbar;
import com.lannoro.sigma.ui.WheelView;
import com.zalvafen.Cipher;
import com.zalvafen.shadows.TestMailServer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import jakarta.mail.internet.MimeMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Follow-up reminders on threads, delayed send, the "handle later" list and its search, the
 * presets. Alarms: each context has its own AlarmManager under Robolectric, so the tests look at the
 * ones the screens and the service used; a cancelled PendingIntent counts as a disarmed alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * The account that every thread() and delayed() record belongs to; setUp stores it.
     */
    static final String ANN = "ann@remind.test";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MailAccountStore.getInstance().save(new MailAccountInfo(null, 0, ANN, "x", "", "Ann"));
        // Called again after the save, so the application's start-up work finds the stored
        // account.
        app.onCreate();
    }

    @Test
    public void reminderOnAThreadFiresWithItsNotificationAndStaysInHandleLaterUntilCancelled() throws Exception {
        MessageMeta meta = thread("Lunch");
        Activity main = TestSupport.launch();
        handleLater(main);
        // Item 0 is the one-hour preset here, so the armed alarm is expected an hour ahead.
        item(0);

        ShadowAlarmManager.ScheduledAlarm alarm = armed(main).get(0);
        assertAbout(System.currentTimeMillis() + 3600_000L, alarm);
        // Scheduling also sets the thread's delay flag in the store.
        assertTrue(MessageMetaQuery.getInstance().listNotRecycled(ANN, meta.getTrackId(), "Lunch").get(0).hasDelay());

        AlarmService service = fire(main, alarm);
        // With only one reminder stored, the firing arms nothing next, on neither the screen's
        // AlarmManager nor the service's.
        assertTrue(armed(main, service).isEmpty());
        // The notification text is the delay tip string followed by the thread title.
        assertTrue(notified().contains(app.getString(R.string.delay_mail_tip) + "Lunch"));

        main.findViewById(R.id.menu_mail_delay).performClick();
        MailDelayActivity later = (MailDelayActivity) TestSupport.next(main);
        final RecyclerView rows = list(later, R.id.mail_collect_view);
        await(() -> rows.getAdapter().getItemCount() == 1);
        later.findViewById(R.id.search_layout).performClick();
        SearchMailDelayActivtiy search = (SearchMailDelayActivtiy) TestSupport.next(later);
        ((EditText) search.findViewById(R.id.search_mail_edittext)).setText("unc");
        final RecyclerView found = list(search, R.id.search_mail_list);
        // The search for "unc", part of Lunch, finds the one delayed thread.
        await(() -> found.getAdapter().getItemCount() == 1);
        assertEquals("Lunch", text(shown(found, 0), R.id.mail_title));

        // Cancelling through the row's own control empties the list into its no-delay view and
        // clears the stored flag.
        shown(rows, 0).findViewById(R.id.cancel_delay_layout).performClick();
        await(() -> later.findViewById(R.id.current_no_delay).getVisibility() == View.VISIBLE);
        assertFalse(MessageMetaQuery.getInstance().listNotRecycled(ANN, meta.getTrackId(), "Lunch").get(0).hasDelay());
    }

    @Test
    public void aDelayedReplyIsNotSentBeforeItsTimeAndReachesTheServerAfterIt() throws Exception {
        String me = "dee@remind.test";
        MailMessageActivtiy thread = openThread(me);
        ((EditText) thread.findViewById(R.id.bottom_edittext)).setText("Tomorrow then");
        // Opens the delay popup; its hour item picks a send time an hour ahead.
        thread.findViewById(R.id.delay_item).performClick();
        popup(thread).findViewById(R.id.hour_item).performClick();
        // Sending with a delay arms an alarm instead of sending at once.
        thread.findViewById(R.id.send_mail_layout).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = armed(thread).get(0);
        assertAbout(System.currentTimeMillis() + 3600_000L, alarm);
        // Gives any background send half a second and runs the posted work, so a send that
        // happened too early would show up as received mail.
        Thread.sleep(500);
        idle();
        assertEquals(0, received(bob(me)).length);

        fire(thread, alarm);
        await(() -> received(bob(me)).length > 0);
        // The delivered reply answers the Plans mail: its In-Reply-To equals the Message-ID that
        // GreenMail stored for that mail.
        assertEquals(received(me)[0].getMessageID(), received(bob(me))[0].getHeader("In-Reply-To", null));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        received(bob(me))[0].writeTo(raw);
        // The body is only visible in the raw MIME text, so the message is written out and
        // searched.
        assertTrue(raw.toString("UTF-8").contains("Tomorrow then"));
    }

    @Test
    public void aReplySentWithAReminderNotifiesAtTheReminderTime() throws Exception {
        String me = "eve@remind.test";
        MailMessageActivtiy thread = openThread(me);
        ((EditText) thread.findViewById(R.id.bottom_edittext)).setText("Any news?");
        // Unlike the delay popup, the reminder popup lets the reply go out now and only arms a
        // notification.
        thread.findViewById(R.id.remind_item).performClick();
        popup(thread).findViewById(R.id.one_day_item).performClick();
        thread.findViewById(R.id.send_mail_layout).performClick();
        // The reply is sent at once; the reminder alarm is armed alongside it.
        await(() -> received(bob(me)).length > 0);

        ShadowAlarmManager.ScheduledAlarm alarm = armed(thread).get(0);
        assertAbout(System.currentTimeMillis() + 3600_000L, alarm);
        fire(thread, alarm);
        // The reminder notification is the remind string followed by the thread subject, Plans.
        assertTrue(notified().contains(app.getString(R.string.remind_notify) + "Plans"));
    }

    @Test
    public void presetsChosenInSettingsAreTheTimesOfferedNext() throws Exception {
        thread("Lunch");
        // With REPLY false, the screen edits the presets that the handle-later dialog offers, as
        // the second half of the test checks.
        SelectDelayTimeActivity presets = (SelectDelayTimeActivity) TestSupport.start(new Intent(app, SelectDelayTimeActivity.class).putExtra("REPLY", false));
        presets.findViewById(R.id.today_layout).performClick();
        idle();
        WheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv);
        // Scrolls the wheel by two row heights, taking the height from the first row of its first
        // child; the selection moves two entries, to the three hours asserted below.
        wheel.scrollTo(0, 2 * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        // Lets the wheel's scroll settle on the looper clock before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        presets.findViewById(R.id.tonight_layout).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to 23:59 and confirms it with the positive button, as a user would.
        time.updateTime(23, 59);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("+3" + app.getString(R.string.hour), text(presets, R.id.today_time));
        assertEquals("23:59", text(presets, R.id.tonight_time));

        Activity main = TestSupport.launch();
        handleLater(main);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's first two entries now read the chosen presets.
        assertEquals("In 3 h", items.getAdapter().getItem(0));
        assertEquals("Tonight (23:59)", items.getAdapter().getItem(1));
        item(1);
        // Expected alarm: today at 23:59:00; assertAbout allows under a minute either way.
        Calendar tonight = Calendar.getInstance();
        tonight.set(Calendar.HOUR_OF_DAY, 23);
        tonight.set(Calendar.MINUTE, 59);
        tonight.set(Calendar.SECOND, 0);
        if (tonight.after(Calendar.getInstance())) assertAbout(tonight.getTimeInMillis(), armed(main).get(0));
        else assertTrue(armed(main).isEmpty());  // in the day's last minute tonight has passed and is refused
    }

    @Test
    public void aTimeInThePastIsRefused() throws Exception {
        MessageMeta meta = thread("Lunch");
        Activity main = TestSupport.launch();
        handleLater(main);
        // Item 3 opens a date picker for a custom time.
        item(3);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A past day is refused with the scheduled tip toast.
        pickDate(yesterday);
        assertEquals(app.getString(R.string.scheduled_tip), toast());
        handleLater(main);
        item(3);
        pickDate(now);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Today at the current hour and minute: with the seconds dropped, that moment is not after
        // now, so it is refused too.
        time.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // Clears the earlier toast, so the one read next comes from this click.
        ShadowToast.reset();
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.scheduled_tip), toast());
        assertTrue(armed(main).isEmpty());
        // Neither refusal armed an alarm or set the thread's delay.
        assertFalse(MessageMetaQuery.getInstance().listNotRecycled(ANN, meta.getTrackId(), "Lunch").get(0).hasDelay());

        final List<String> told = new ArrayList<>();
        // The delay-send popup reports the same case through its listener: a past day calls
        // onTimeInvalid and never onTimeSelected.
        new DelaySendPopup(main, new DelaySendPopup.DelaySendListener() {
            @Override public void onTimeSelected(Date arriveDate) { told.add("selected"); }
            @Override public void onTimeInvalid() { told.add("invalid"); }
        }).showAtLocation(main.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popup(main).findViewById(R.id.select_item).performClick();
        pickDate(yesterday);
        assertEquals(Arrays.asList("invalid"), told);
    }

    @Test
    public void cancellingInHandleLaterDisarmsTheReminderAndArmsTheNext() throws Exception {
        // Item 0 reminds Lunch in an hour; item 2 gives Tea another preset.
        remind(thread("Lunch"), 0);
        MessageMeta tea = remind(thread("Tea"), 2);
        // Only one alarm is live for the two reminders.
        assertEquals(1, armed(app).size());
        final MailDelayActivity later = (MailDelayActivity) TestSupport.start(new Intent(app, MailDelayActivity.class));
        final RecyclerView rows = list(later, R.id.mail_collect_view);
        await(() -> rows.getAdapter().getItemCount() == 2);
        ((CustomToolbar) later.findViewById(R.id.toolbar)).rightTitleView.performClick();
        // The toolbar's right title switches the rows into selection mode, which shows their check
        // boxes.
        await(() -> ((CheckBox) shown(rows, 1).findViewById(R.id.itemCheck)).getVisibility() == View.VISIBLE);
        // Selects the row at position 1 and cancels it with the bulk cancel button.
        shown(rows, 1).findViewById(R.id.container).performClick();
        later.findViewById(R.id.cancel_delay).performClick();
        await(() -> rows.getAdapter().getItemCount() == 1);
        // Alarms may be set through the app or through the screen, so both managers are read; one
        // live alarm is left, due at Tea's time.
        List<ShadowAlarmManager.ScheduledAlarm> armed = armed(app, later);
        assertEquals(1, armed.size());
        assertAbout(tea.getDelayTime().getTime(), armed.get(0));

        // Cancelling the remaining row leaves no live alarm on either manager.
        shown(rows, 0).findViewById(R.id.cancel_delay_layout).performClick();
        await(() -> rows.getAdapter().getItemCount() == 0);
        assertTrue(armed(app, later).isEmpty());
    }

    @Test
    public void anAlarmWhoseThreadIsNoLongerDelayedStillArmsTheNextReminder() {
        MessageMeta lunch = remind(thread("Lunch"), 0);
        MessageMeta tea = remind(thread("Tea"), 2);
        // The alarm stays armed while the store no longer marks Lunch as delayed.
        lunch.setHasDelay(false);
        MessageMetaQuery.getInstance().updateMeta(lunch);
        // Firing it must neither notify Lunch nor lose Tea: the service arms Tea's reminder next.
        AlarmService service = fire(app, armed(app).get(0));
        assertFalse(notified().contains(app.getString(R.string.delay_mail_tip) + "Lunch"));
        List<ShadowAlarmManager.ScheduledAlarm> armed = armed(app, service);
        assertEquals(1, armed.size());
        assertAbout(tea.getDelayTime().getTime(), armed.get(0));
    }

    @Test
    public void anEarlierDelayedSendReplacesTheArmedOneAfterARebootLostAnAlarm() {
        // Arms the two-hour delayed send first.
        MailRemindManager.getInstance().scheduleReceiveDelay(app, delayed("In two hours", 2));
        // A record already due a minute ago, written straight to the DAO, stands for a send whose
        // alarm a reboot lost.
        GreenDaoManager.getInstance().getSession().getMailDelayInfoDao()
                .insert(new MailRecord(ANN, "Lost", "lost", new Date(System.currentTimeMillis() - 60_000L), 1, "lost@remind.test"));
        // After scheduling the one-hour send, a single live alarm must remain, due in one hour.
        MailRemindManager.getInstance().scheduleReceiveDelay(app, delayed("In one hour", 1));
        List<ShadowAlarmManager.ScheduledAlarm> armed = armed(app);
        assertEquals(1, armed.size());
        assertAbout(System.currentTimeMillis() + 3600_000L, armed.get(0));
    }

    /** The thread screen of a mail "Plans" from `bob(me)` in the inbox of a new GreenMail account `me`, stored as a sync stores it. */
    private MailMessageActivtiy openThread(String me) throws Exception {
        TestSupport.mailServer().addUser(me, "pw");
        // The password is stored in the Cipher form of pw for the new GreenMail user.
        MailAccountStore.getInstance().save(new MailAccountInfo(me, 0, me, new Cipher().cipher(me, "pw"), "", "me"));
        // onCreate runs again, so the start-up work sees the new account.
        app.onCreate();
        TestSupport.mailServer().greenMail.getUserManager().getUserByEmail(me).deliver(TestMailServer.mail("Plans", bob(me), me, null));
        MailMessageInfo original = new MailMessageInfo();
        original.setOwnerEmail(me);
        // Uid 1: the delivered Plans is the first mail in the new inbox.
        original.setMailUid(1);
        original.setFolderName("INBOX");
        original.setFolderType(1);
        original.setSubject("Plans");
        original.setTitle("Plans");
        original.setFrom(bob(me));
        original.setRecipientTO(me);
        original.setMessageID("plans." + me);
        // The track id is subject plus sender, the same shape thread() builds, and the thread
        // screen is opened by it.
        original.setTrackId("Plans" + bob(me));
        original.setReceivedDate(new Date());
        MailMessageInfoQuery.getInstance().insertInfo(original);
        MessageMetaQuery.getInstance().insertMeta(new MessageMeta(original));
        final MailMessageActivtiy thread = (MailMessageActivtiy) TestSupport.start(new Intent(app, MailMessageActivtiy.class)
                .putExtra("com.lannoro.sigma.extra.OwnerEmail", me).putExtra("com.lannoro.sigma.extra.Title", "Plans")
                .putExtra("com.lannoro.sigma.extra.TrackId", original.getTrackId()));
        // Waits until the thread screen has loaded the stored mail into its list.
        await(() -> list(thread, R.id.recycler_view).getAdapter().getItemCount() > 0);
        return thread;
    }

    private static String bob(String me) {
        return me.replace("@", ".bob@");
    }

    private static MimeMessage[] received(String address) {
        return TestSupport.mailServer().greenMail.getReceivedMessagesForDomain(address);
    }

    private MailMessageInfo delayed(String title, int hours) {
        MailMessageInfo mail = new MailMessageInfo();
        mail.setOwnerEmail(ANN);
        mail.setTitle(title);
        mail.setTrackId(title);
        mail.setMessageID(title.replace(' ', '.') + "@remind.test");
        // The product is computed as a long, so hours = 2 puts the send 7,200,000 ms ahead.
        mail.setDelaySendTime(new Date(System.currentTimeMillis() + hours * 3600_000L));
        return mail;
    }

    /** Item `which` of the thread list's "handle later" dialog, as its listener handles it. */
    private MessageMeta remind(MessageMeta meta, int which) {
        // Calls the dialog's listener with no dialog and empty callbacks; the same meta is
        // returned so the caller can read the delay time the listener set on it.
        new RemindTimeDialogListener(app, meta, MessageMetaQuery.getInstance(), new RemindTimeDialogListener.RemindCallback() {
            @Override public void onRemindTimeInvalid() { }
            @Override public void onRemindScheduled() { }
        }).onClick(null, which);
        return meta;
    }

    /** Answers the date picker showing now with that day. */
    private static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        ShadowDatePickerDialog shadow = Shadow.extract(picker);
        // Calls the picker's date-set listener directly; Calendar.MONTH is zero-based, as the
        // listener expects.
        shadow.getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        idle();
    }

    private MessageMeta thread(String title) {
        MessageMeta meta = new MessageMeta(null, ANN, title, "body of " + title, title + "bob@remind.test", 1, 1, new Date(),
                "bob@remind.test", 0, false, false, null, false);
        MessageMetaQuery.getInstance().insertMeta(meta);
        return meta;
    }

    /** Picks item i of the list dialog showing now. */
    private static void item(int i) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt needs the row to be laid out; both position and id are i.
        items.performItemClick(items.getChildAt(i), i, i);
        idle();
    }

    /** The alarms set through these contexts (each has its own AlarmManager here) whose intent is still live. */
    private static List<ShadowAlarmManager.ScheduledAlarm> armed(Context... contexts) {
        List<ShadowAlarmManager.ScheduledAlarm> live = new ArrayList<>();
        for (Context c : contexts) {
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                // A cancelled PendingIntent counts as disarmed, and an alarm reached through two
                // contexts is kept only once.
                if (!shadowOf(a.operation).isCanceled() && !live.contains(a)) live.add(a);
            }
        }
        return live;
    }

    /** What the system does when the alarm is due: its broadcast, then the service the receiver starts. */
    private AlarmService fire(Context setBy, ShadowAlarmManager.ScheduledAlarm alarm) {
        // Fires on the manager of the context that set the alarm; the idle then runs the
        // receiver's broadcast.
        shadowOf((AlarmManager) setBy.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        // Skips other started services until it reaches the AlarmService intent that the receiver
        // queued.
        while (!service.getComponent().getClassName().equals(AlarmService.class.getName())) {
            service = shadowOf(app).getNextStartedService();
        }
        // Runs the intent service's handleIntent synchronously and returns it, so callers can read
        // the alarms it set.
        AlarmService running = Robolectric.buildIntentService(AlarmService.class, service).create().handleIntent().get();
        idle();
        return running;
    }

    /** The texts of the notifications showing. */
    private List<String> notified() {
        List<String> texts = new ArrayList<>();
        for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            texts.add(shadowOf(n.getNotification()).getContentText().toString());
        }
        return texts;
    }

    /** Reminder times are whole minutes: the alarm is due in the minute of `when` (or the next, when read later). */
    private static void assertAbout(long when, ShadowAlarmManager.ScheduledAlarm alarm) {
        // Strictly under 61 s apart: an alarm at 10:00:00 passes for a when of 10:00:59 but fails
        // for 10:01:01.
        assertTrue(Math.abs(alarm.triggerAtTime - when) < 61_000L);
    }

    /** The thread list's "handle later" dialog for its only thread. */
    private static void handleLater(Activity main) throws InterruptedException {
        final RecyclerView threads = main.findViewById(R.id.recycler_view);
        // The list holds two items, and the thread sits at position 1.
        await(() -> threads.getAdapter().getItemCount() == 2);
        // Its handle-later control opens the preset dialog that item() reads.
        shown(threads, 1).findViewById(R.id.mail_delate_layout).performClick();
    }

    private static View popup(Activity screen) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The last view added to the window manager is the popup just shown.
        return windows.get(windows.size() - 1);
    }

    /** Unlike TestSupport.await, the main looper's clock moves on too (the thread list loads on a delayed post). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 100 ms looper time plus a 20 ms sleep: 50 s on the looper clock and
        // about 10 s of real time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        // Runs only what is due now, without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
