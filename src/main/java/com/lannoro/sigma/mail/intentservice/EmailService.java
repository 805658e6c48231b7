/*
 * Runs the mail account background work as an Android service. Static helpers send action intents
 * to onStartCommand, which dispatches to binding, checking, full refresh or periodic sync, each
 * run as a task on a three-thread scheduled executor. Volatile flags claimed under the instance
 * lock keep a second check or sync from starting while one is marked running, and a shared vector
 * keeps one address from being bound twice at once. Results go out as status broadcasts, EventBus
 * events and notifications. Rechecks come from one-shot RTC_WAKEUP alarms that re-send
 * ACTION_CHECK_MAIL, and a 20-minute Rx interval repeats the sync until it is stopped.
 */
package com.lannoro.sigma.mail.intentservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.MainActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.log.AppLog;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.remind.TokenRefresher;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailAccountSync;
import com.lannoro.sigma.mail.store.MailSyncListener;
import com.lannoro.sigma.mail.store.MailSyncResult;
import com.lannoro.sigma.mail.store.MailTransport;
import com.lannoro.sigma.mail.util.MailNotifier;
import com.lannoro.sigma.util.ErrorReporter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * onCreate stores each created instance in the static field, and InnerService reaches the running
 * service through it.
 */
public final class EmailService extends Service {

    /**
     * Set in onCreate and not cleared in onDestroy, so getInstance can still return a service that
     * has been destroyed.
     */
    private static EmailService instance;

    // Thread executor
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(3);

    // email sync timer
    private Subscription syncTimer = null;

    // service stopped
    private boolean stopped = false;

    /**
     * Created on the first scheduleNextAlarm and then reused, so cancelAlarm cancels the same
     * PendingIntent. It stays null until then, and cancelAlarm returns early.
     */
    private PendingIntent alarmIntent = null;
    /**
     * Counts alarms scheduled since the last completed check. doCheckMail resets it, and
     * scheduleNextAlarm clears the checking flag once it passes 2.
     */
    private int retryCount = 0;
    /**
     * Addresses whose bind is in progress. performBind synchronizes on the vector itself while
     * testing and adding.
     */
    private Vector syncingEmails = new Vector();
    /**
     * Set only through claimSyncing and cleared at the end of doSync. startSyncIfNeeded reads it
     * without the lock as a pre-check.
     */
    private volatile boolean syncing = false;
    /**
     * Set only through claimChecking. It is cleared by doCheckMail, or by scheduleNextAlarm after
     * three alarms without a finished check.
     */
    private volatile boolean checking = false;

    /* 进行邮件同步
     */
    public static void startSync(Context context) {
        // Like the other static helpers, this delivers an action to onStartCommand through
        // startService. The sync action runs a sync now and starts the 20-minute timer.
        context.startService(createIntent(context)
                .setAction("com.lannoro.sigma.ACTION_SYNC_MAIL"));
    }

    public static void stopService(Context context) {
        // The stop branch sets stopped before stopSelf, so onDestroy does not arm the 5-second
        // restart alarm.
        context.startService(createIntent(context)
                .setAction("com.lannoro.sigma.ACTION_STOP_SERVICE"));
    }

    /* 强制同步全部邮件
     */
    public static void refreshMail(Context context) {
        // Refresh runs a check and then a sync on one executor thread, and re-arms the check
        // alarm.
        context.startService(createIntent(context)
                .setAction("com.lannoro.sigma.ACTION_REFRESH_MAIL"));
    }

    public static void checkMail(Context context) {
        context.startService(createIntent(context)
                .setAction("com.lannoro.sigma.ACTION_CHECK_MAIL"));
    }

    public static void exitApp(Context context) {
        // Exit runs a check, re-arms the alarm and cancels the sync timer, so only alarm-driven
        // checks remain.
        context.startService(createIntent(context)
                .setAction("com.lannoro.sigma.ACTION_EXIT_APP"));
    }

    private static Intent createIntent(Context context) {
        return new Intent(context, EmailService.class);
    }

    private boolean isStopped() {
        return stopped;
    }

    public static EmailService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        AppLog.error("EmailService", "onCreate >>>>> ");

        // Assigned before foregrounding, because InnerService finds this service through
        // getInstance.
        instance = this;

        super.onCreate();
        // Foreground is skipped when isServiceAllowed is false, which is API 26 or later on a
        // device whose brand is GOOGLE.
        if (isServiceAllowed()) {
            startForegroundCompat();
        }
    }

    @Override
    public final void onDestroy() {
        AppLog.error("EmailService", "onDestroy >>>>> ");
        // Alarm and timer go first, so no further intents or ticks start work. executor.shutdown
        // lets queued tasks finish but accepts no new ones.
        cancelAlarm();
        stopSyncTimer();

        if (executor != null)
            executor.shutdown();
        // Any exception from here on is swallowed, so onDestroy never throws.
        try {
            if (isServiceAllowed()) {
                stopForegroundCompat();
            }
            super.onDestroy();

            AppLog.error("EmailService", "stopService = " + stopped);
            // If the destroy did not come through the stop action and accounts exist, a check
            // alarm is armed 5 seconds out, which starts the service again through startService.
            if (!isStopped() && getAccountCount() > 0) {
                scheduleRetry(this, 5);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The empty string stands in when the intent or its action is null; it only feeds the log
        // line.
        String action = "";
        if (intent != null && intent.getAction() != null) {
            action = intent.getAction();
        }
        AppLog.error("EmailService", "onStartCommand >>>>> " + action);
        // A null intent comes from a sticky restart. With no accounts the service marks itself
        // stopped and ends, so no restart alarm follows; otherwise it checks and re-arms.
        if (intent == null || intent.getAction() == null) {
            if (getAccountCount() <= 0) {
                stopped = true;
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            } else {
                checkMailAndSchedule();
                return START_STICKY;
            }
        }

        action = intent.getAction();
        if (action.equals("com.lannoro.sigma.ACTION_REFRESH_MAIL")) {
            // startBind(null) also binds every unfinished account of the session owner alongside
            // the refresh.
            startBind(null);
            refreshAll();
            scheduleNextCheck();
        } else if (action.equals("com.lannoro.sigma.ACTION_CHECK_MAIL")) {
            // 客户端置于前台时，每次进行同步检查，都开启alarm
            checkMailAndSchedule();
        }
        // 启动后台同步服务
        else if (action.equals("com.lannoro.sigma.ACTION_SYNC_MAIL")) {
            // 启动后台同步服务
            startBind(null);
            // The sync runs now, and the timer repeats it every 20 minutes until stopSyncTimer.
            startSyncIfNeeded();
            startSyncTimer();
        }
        // 绑定邮箱
        else if (action.equals("com.lannoro.sigma.ACTION_BIND_MAIL")) {
            String email = intent.getStringExtra("mail_account");
            // The extra comes from bindMail, and getBindAccounts decides whether it names one
            // account or all of them.
            startBind(email);
        }
        // 客户端置于后台时，先检查同步，开启alarm
        else if (action.equals("com.lannoro.sigma.ACTION_EXIT_APP")) {
            checkMailAndSchedule();
            stopSyncTimer();
        } else if (action.equals("com.lannoro.sigma.ACTION_STOP_SERVICE")) {
            stopped = true;
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // default
        else {
            // Unknown actions fall back to a check plus a new alarm.
            checkMailAndSchedule();
        }

        // START_STICKY makes the system recreate a killed service with a null intent, which lands
        // in the null-intent branch above.
        return START_STICKY;
    }

    private void checkMailAndSchedule() {
        // The check is queued only if none is marked running, but the alarm is re-armed either
        // way.
        startCheckMail();
        scheduleNextCheck();
    }

    private void scheduleNextCheck() {
        // Cancelling first leaves at most one pending check alarm from this service.
        cancelAlarm();

        // 每隔1分钟或3分钟查一次
        long millis = CustomApplication.isInitialized() ? 60000 : 3 * 60000;
        // Example: when initialized, 60000 ms puts the next ACTION_CHECK_MAIL one minute from now;
        // otherwise 180000 ms puts it three minutes out.
        scheduleNextAlarm(millis);
    }

    private void cancelAlarm() {
        if (alarmIntent == null)
            return;

        try {
            AlarmManager am = (AlarmManager) this
                    .getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmIntent);
        } catch (Exception e) {
        }
    }

    private void scheduleNextAlarm(long delay) {
        // On the third scheduling without a finished check (retryCount 3), checking is cleared so
        // a check that never released the flag cannot block startCheckMail. The count then
        // restarts at 0.
        retryCount++;
        if (retryCount > 2) {
            checking = false;
            retryCount = 0;
        }
        long at = System.currentTimeMillis() + delay;

        // Component, action and request code 0 match createCheckPendingIntent, so the retry alarm
        // from onDestroy and this alarm share one PendingIntent and one alarm slot.
        if (alarmIntent == null) {
            Intent i = new Intent(this, EmailService.class);
            i.setAction("com.lannoro.sigma.ACTION_CHECK_MAIL");
            alarmIntent = PendingIntent.getService(this, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Schedule alarm
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // set is one-shot, so each check has to re-arm the next one. RTC_WAKEUP fires at
        // wall-clock time even when the device sleeps.
        am.set(AlarmManager.RTC_WAKEUP, at, alarmIntent);
        AppLog.error("EmailService", "Next alarm time : "
                + DateUtils.formatDateTime(this, at,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
    }

    private void startSyncTimer() {
        // A null field means no timer is running, and this guard keeps a second subscription from
        // being created.
        if (syncTimer == null) {
            // 隔20分钟进行同步
            syncTimer = Observable.interval(20 * 60, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long index) {
                            // Ticks arrive on the main thread, the first after a full 20 minutes.
                            // startSyncIfNeeded only queues the work onto the executor.
                            startSyncIfNeeded();
                        }
                    });
        }
    }

    private void stopSyncTimer() {
        if (syncTimer != null && !syncTimer.isUnsubscribed()) {
            // Nulling the field lets a later startSyncTimer create a fresh subscription.
            syncTimer.unsubscribe();
            syncTimer = null;
        }
    }

    // ===============================================
    // Code about binding email start from here.
    // ===============================================

    /**
     * send email bind command
     *
     * @param context
     * @param nickName nickName为 {@code null}时,则为全部邮箱绑定, 其他情况为具体的某个邮箱账户绑定
     */
    public static void bindMail(Context context, String nickName) {
        Intent bindIntent = new Intent(context, EmailService.class);
        bindIntent.setAction("com.lannoro.sigma.ACTION_BIND_MAIL");
        bindIntent.putExtra("mail_account", nickName);
        // Handled by the ACTION_BIND_MAIL branch of onStartCommand, which passes the extra to
        // startBind.
        context.startService(bindIntent);
    }

    private void sendBindStatus(String nickName, int status, int progress) {
        // Bind updates reuse the common status format with zero message counts; only the progress
        // field varies.
        sendStatus(nickName, "com.lannoro.sigma.ACTION_BIND_MAIL", status, 0, 0, progress);
    }

    private void sendStatus(String nickname, String action, int status) {
        sendStatus(nickname, action, status, 0, 0, 0);
    }

    private void sendStatus(String nickname, String action, int status,
                            int newMsgCount, int changedMsgCount) {
        sendStatus(nickname, action, status, newMsgCount, changedMsgCount, 0);
    }

    private void sendStatus(String nickname, String action, int status, int newMsgCount, int changedMsgCount, int progress) {
        // Every status broadcast carries all five extras, with unused counts sent as 0, so
        // receivers can read each one without checking.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("mail_account", nickname);
        intent.putExtra("mail_status", status);
        intent.putExtra("mail_new_count", newMsgCount);
        intent.putExtra("mail_update_count", changedMsgCount);
        intent.putExtra("mail_progress", progress);
        sendBroadcast(intent);
    }

    private void startBind(final String nickName) {
        // Offline, the bind is not queued, and only status 100 is broadcast for the given name.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            sendBindStatus(nickName, 100, 0);
        } else {
            // Up to three executor threads can run binds at once, so performBind drops addresses
            // already in progress.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    performBind(nickName);
                }
            });
        }
    }

    private void startCheckMail() {
        AppLog.error("EmailService", "startCheckMail >>>>> " + !checking);
        // This is an unlocked pre-check. doCheckMail claims the flag again under the lock, because
        // two tasks can be queued before either runs.
        if (!checking) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    doCheckMail();
                }
            });
        }
    }

    private void startSyncIfNeeded() {
        if (!syncing) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                sendStatus("", "com.lannoro.sigma.ACTION_SYNC_MAIL", 100);
                // Ends with 103 like the online path, so a pull-to-refresh stops its spinner.
                sendStatus("", "com.lannoro.sigma.ACTION_SYNC_MAIL", 103);
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 103 is sent after doSync even when doSync returned at once because
                        // another sync held the flag.
                        doSync();
                        sendStatus("", "com.lannoro.sigma.ACTION_SYNC_MAIL", 103);
                    }
                });
            }
        }
    }

    private void refreshAll() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            sendStatus("", "com.lannoro.sigma.ACTION_REFRESH_MAIL", 100);
            sendStatus("", "com.lannoro.sigma.ACTION_REFRESH_MAIL", 103);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // 101 opens the refresh. Check and sync run in order on this one thread, so
                    // the closing 103 is sent only after both return.
                    sendStatus("", "com.lannoro.sigma.ACTION_REFRESH_MAIL", 101);

                    doCheckMail();
                    doSync();

                    sendStatus("", "com.lannoro.sigma.ACTION_REFRESH_MAIL", 103);
                }
            });
        }
    }


    /**
     * Test-and-set under the instance lock: of two racing callers, only one gets true.
     */
    private synchronized boolean claimSyncing() {
        if (syncing) {
            return false;
        }
        syncing = true;
        return true;
    }

    private synchronized boolean claimChecking() {
        if (checking) {
            return false;
        }
        checking = true;
        return true;
    }

    private void doSync() {
        if (claimSyncing()) {
            // The flag is checked and set again here because the check in startSyncIfNeeded
            // happens before the task is queued.
            List<MailAccountInfo> accounts = getAccounts();
            // A null or empty account list skips the loop but still clears the flag.
            if (accounts != null && accounts.size() > 0) {
                TokenRefresher tokenRefresher = TokenRefresher.getInstance();

                for (MailAccountInfo info : accounts) {
                    // A fresh result for each account keeps one mailbox's counts out of another's
                    // broadcast and notification.
                    MailSyncResult syncResult = new MailSyncResult();

                    // Refresh the token if need.
                    tokenRefresher.refreshToken(this, info.getType(), info.getEmail());

                    // The token for this account is refreshed just before its transport is built
                    // and connected.
                    MailTransport transport = new MailAccountSync(this, info);
                    try {
                        if (transport.connect()) {
                            syncResult.merge(transport.getPendingStats());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // close runs whether connect failed, threw or succeeded, and notifyResult
                        // still runs with whatever was merged, possibly nothing.
                        transport.close();
                    }

                    notifyResult(syncResult, info.getEmail(), info.getId());
                }
            }
            // Only doSync, after claiming the flag, clears it.
            syncing = false;
        }
    }

    private void doCheckMail() {
        AppLog.error("EmailService", "doCheckMail >>>>> " + !checking);
        if (claimChecking()) {

            List<MailAccountInfo> accounts = getAccounts();
            if (accounts != null && accounts.size() > 0) {
                for (MailAccountInfo info : accounts) {
                    MailSyncResult syncResult = new MailSyncResult();

                    // Only accounts whose initial load has finished are checked here, and getStats
                    // is used where doSync uses getPendingStats.
                    if (info.isFinishLoad()) {
                        MailTransport transport = new MailAccountSync(this, info);
                        try {
                            if (transport.connect()) {
                                syncResult.merge(transport.getStats());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            transport.close();
                        }
                        notifyResult(syncResult, info.getEmail(), info.getId());
                    }
                }
            }
            // Resetting retryCount tells scheduleNextAlarm that a check completed, so its
            // three-alarm fallback starts over.
            checking = false;
            retryCount = 0;
        }
    }

    private void notifyResult(MailSyncResult result, String email, long accountId) {
        // Status 103 with both counts goes out on ACTION_CHECK_MAIL for either kind of change, but
        // a notification is posted only for added mail.
        if (result.addedCount > 0 || result.changedCount > 0) {
            sendStatus("", "com.lannoro.sigma.ACTION_CHECK_MAIL", 103,
                    result.addedCount, result.changedCount);

            if (result.addedCount > 0) {
                notifyNewMail(result.addedCount, result.errorMessage, email, accountId);
            }
        }

        // Changed message ids go out through sendSyncBroadcast, together with the result's folder
        // list.
        if (result.ids.size() > 0) {
            sendSyncBroadcast(result.ids, result.folders);
        }

        // Any failed message posts EventFilter 64 with no payload.
        if (result.failedCount > 0) {
            EventBus.getDefault().post(new EventFilter(64, null));
        }

        if (result.uids != null && result.uids.size() > 0) { // 去除意外推送的notification
            // notifyNewMail stores the value as uid,notificationId. If that uid is among the
            // synced uids, the notification is cleared. Example: stored "42,7" with uids
            // ["40","42"] clears notification 7.
            String notifyId = (String) SettingPrefs.getPreference(this, "NOTIFY_ID" + email, "");
            if (!TextUtils.isEmpty(notifyId)) {
                String uid = notifyId.split(",")[0];
                int newNotifyId = Integer.parseInt(notifyId.split(",")[1]);
                for (String u : result.uids) {
                    if (u.equals(uid)) {
                        MailNotifier mailNotifier = new MailNotifier(this, newNotifyId);
                        mailNotifier.clear();
                        break;
                    }
                }
            }
        }
    }

    private void notifyNewMail(int count, String errorMessage, String email, long accountId) {
        // Notifications are posted only while CustomApplication is not initialized; otherwise the
        // status broadcast alone reports the new mail.
        if (!CustomApplication.isInitialized()) {
            String msg = errorMessage;
            if (TextUtils.isEmpty(msg))
                msg = String.format(getString(R.string.new_mail_count), String.valueOf(count));
            // The notification id is the account id, which is also stored below, so notifyResult
            // can clear this notification later.
            MailNotifier mailNotifier = new MailNotifier(this, (int) accountId);

            // msg must have the form "title,uid"; the title may hold commas, so it ends at the last one.
            int comma = msg.lastIndexOf(',');
            // Example: "News, weekly,42" gives the title "News, weekly" and the uid "42". Text
            // with no comma becomes the whole title, with an empty uid.
            String userName = comma >= 0 ? msg.substring(0, comma) : msg;//发件人
            String uid = comma >= 0 ? msg.substring(comma + 1) : ""; //该封邮件的uid
            // Saved per address, so a later notifyResult for that address can match the uid and
            // clear this notification.
            SettingPrefs.setPreference(this, "NOTIFY_ID" + email, uid + "," + accountId);

            // Tapping opens MainActivity with the owner address. The account id is used as the
            // request code, so each account gets its own PendingIntent.
            mailNotifier.showAndPostNotification(
                    createMainPendingIntent(this, email, accountId),
                    R.mipmap.ic_launcher,
                    getString(R.string.app_name),
                    email + "  " + userName,
                    true,
                    true,
                    true);
        }
    }

    private void performBind(String nickName) {
        List<MailAccountInfo> targetAccounts = getBindAccounts(nickName);
        if (!targetAccounts.isEmpty()) {
            Iterator<MailAccountInfo> iterator = targetAccounts.iterator();
            while (iterator.hasNext()) {
                MailAccountInfo acct = iterator.next();
                // Testing and adding under the vector's lock means two concurrent binds cannot
                // both claim an address; addresses already claimed are dropped from this run.
                synchronized (syncingEmails) {
                    if (syncingEmails.contains(acct.getEmail())) {
                        iterator.remove();
                    } else {
                        syncingEmails.add(acct.getEmail());
                    }
                }
            }
        }
        if (!targetAccounts.isEmpty()) {
            for (final MailAccountInfo targetAcct : targetAccounts) {
                // Synchronize email
                syncAccount(targetAcct);
                // Removed after each account returns, including when syncAccount caught an
                // exception, so the address can be bound again later.
                syncingEmails.remove(targetAcct.getEmail());
            }
        }
    }

    private void syncAccount(final MailAccountInfo acct) {
        MailTransport transport = new MailAccountSync(EmailService.this, acct);
        try {
            if (transport.connect()) {

                // The listener is registered only after connect succeeds, and the transport is
                // closed in finally.
                transport.setCallback(new MailSyncListener() {

                    // mProgress is the last percentage broadcast. totalProgress sums the progress
                    // reported by both the change and the removal callbacks.
                    int mProgress = 0;
                    int totalProgress = 0;

                    @Override
                    public void onAccountSyncStart(String name) {
                        AppLog.error("EmailService", "binding onProgressStart");
                        sendBindStatus(name, 101, 0);
                        EventBus.getDefault().post(new EventFilter(54, name));
                    }

                    @Override
                    public void onAccountSyncEnd(String name) {
                        EventBus.getDefault().post(new EventFilter(57, name));
                    }

                    @Override
                    public void onFolderSynced(String nickName) {
                    }

                    @Override
                    public void onAccountCleared(String nickName) {
                        AppLog.error("EmailService", "binding onProgressFinish");
                    }

                    @Override
                    public void onMessagesChanged(String nickName, long msgTotalSize,
                                                  int progress, List<Long> mids) {
                        totalProgress += progress;
                        updateProgress(nickName, msgTotalSize);
                        AppLog.error("EmailService", "binding onBaseInfoProgress " + mProgress + "%");
                    }

                    @Override
                    public void onMessagesRemoved(String nickName, long msgNewTotalSize,
                                                  int progress, List<Long> mids) {
                        totalProgress += progress;
                        updateProgress(nickName, msgNewTotalSize);
                        AppLog.error("EmailService", "binding onBodyInfoProgress " + mProgress + "%");

                        if (mids != null && !mids.isEmpty()) {
                            // Removed message ids are broadcast with no folder list.
                            sendSyncBroadcast(mids, null);
                        }
                    }

                    private void updateProgress(String nickName, long msgTotalSize) {
                        // Example: totalProgress 250 of msgTotalSize 1000 gives 25. It is
                        // broadcast as status 102 only when it exceeds the last value, so reported
                        // progress never drops.
                        int newProgress = (int) (totalProgress * 100 / msgTotalSize);
                        if (newProgress > mProgress) {
                            mProgress = newProgress;
                            sendBindStatus(nickName, 102, mProgress);
                        }
                    }

                    @Override
                    public void onAccountError(String nickName) {
                        // An account error sends bind status 103 and posts EventFilter 56 with the
                        // account name.
                        sendBindStatus(nickName, 103, 0);
                        EventBus.getDefault().post(new EventFilter(56, nickName));
                        AppLog.error("EmailService", "binding onMessageProgressFinish");
                    }
                });
            }
        } catch (Exception e) {
            // The failure is reported with the account address and swallowed, so performBind goes
            // on to the next account.
            ErrorReporter.logError(acct.getEmail(), e);
            e.printStackTrace();
        } finally {
            transport.close();
        }
    }

    private void sendSyncBroadcast(List<Long> mids, List<String> deletedFolders) {
        Intent intent = new Intent("com.lannoro.sigma.mail.action.sync");
        // Status is always 5; the folder list and the message ids (converted to strings) are
        // optional extras.
        intent.putExtra("com.lannoro.sigma.mail.extra.Status", 5);
        // deletedFolders must be null or an ArrayList, because of this cast.
        intent.putStringArrayListExtra("com.lannoro.sigma.mail.extra.Status_Data", (ArrayList<String>) deletedFolders);
        if (mids != null) {
            ArrayList<String> mMids = new ArrayList<String>();
            for (Long id : mids) {
                mMids.add(String.valueOf(id));
            }
            intent.putStringArrayListExtra("com.lannoro.sigma.mail.extra.MailUID", mMids);
        }
        // Sent through the application instance rather than this service.
        CustomApplication.getInstance().sendBroadcast(intent);
    }

    private List<MailAccountInfo> getBindAccounts(String nickName) {
        List<MailAccountInfo> targetAccounts;

        if (!cn.finalteam.galleryfinal.d.i.r(nickName)) {
            // A named account is returned only if it exists and has not finished loading;
            // otherwise the list is empty.
            MailAccountInfo acct = MailAccountStore.getInstance()
                    .queryByEmail(nickName);
            if (acct != null && !acct.isFinishLoad()) {
                targetAccounts = new ArrayList<MailAccountInfo>();
                targetAccounts.add(acct);
            } else {
                targetAccounts = new ArrayList<MailAccountInfo>();
            }
        } else {
            // 全部绑定
            if (CustomApplication.getSession() != null) {
                // The all-accounts path takes the session owner's unfinished accounts; without a
                // session nothing is bound.
                targetAccounts = MailAccountStore.getInstance()
                        .queryUnfinishedByOwner(CustomApplication.getSession().username);
            } else {
                targetAccounts = new ArrayList<MailAccountInfo>();
            }
        }
        return targetAccounts;
    }

    private List<MailAccountInfo> getAccounts() {
        // With a session, only the owner's fully loaded accounts are returned; without one, every
        // stored account is.
        if (CustomApplication.getSession() != null) {
            return MailAccountStore.getInstance()
                    .queryFinishedByOwner(CustomApplication.getSession().username);
        } else {
            return MailAccountStore.getInstance().queryAll();
        }
    }

    private int getAccountCount() {
        List<MailAccountInfo> accounts = getAccounts();
        // A null list counts as zero, which makes onStartCommand stop the service and onDestroy
        // skip the restart alarm.
        return accounts != null ? accounts.size() : 0;
    }

    private static PendingIntent createCheckPendingIntent(Context context) {
        // It has the same action and request code as alarmIntent, so both resolve to one
        // PendingIntent.
        Intent intent = new Intent(context, EmailService.class).setAction("com.lannoro.sigma.ACTION_CHECK_MAIL");
        return PendingIntent.getService(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createMainPendingIntent(Context context, String email, long accountId) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("com.lannoro.sigma.extra.OwnerEmail", email);
        return PendingIntent.getActivity(context, (int) accountId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

	/*
     * Helper methods ===============================================
	 *
	 * Code about foreground service from here.
	 */

    private static void scheduleRetry(Context context, int delayInSeconds) {
        try {
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            GregorianCalendar gc = new GregorianCalendar();
            // Example: delayInSeconds 5 sets the alarm five seconds after the current wall-clock
            // time.
            gc.add(Calendar.SECOND, delayInSeconds);
            // Called from onDestroy, so the alarm brings the service back through startService.
            am.set(AlarmManager.RTC_WAKEUP, gc.getTimeInMillis(),
                    createCheckPendingIntent(context));
        } catch (Throwable t) {
            // Ignore
        }
    }

    private static boolean isServiceAllowed() {
        // Below API 26 the result is always true; from 26 on it is false only when Build.BRAND
        // equals GOOGLE, ignoring case.
        if (android.os.Build.VERSION.SDK_INT < 26) {
            return true;
        } else {
            if ("GOOGLE".equalsIgnoreCase(android.os.Build.BRAND)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Puts the service in the foreground; above API 18 this goes through InnerService.
     */
    protected void startForegroundCompat() {
        if (android.os.Build.VERSION.SDK_INT > 18) {
            startService(new Intent(this, InnerService.class));
        } else {
            // Both this path and InnerService use id 4108 with an empty Notification.
            startForeground(4108, new Notification());
        }
    }

    /**
     * Takes the service out of the foreground and removes its notification.
     */
    protected void stopForegroundCompat() {
        stopForeground(true);
    }

    /**
     * Moves the running EmailService into the foreground and then drops its notification.
     */
    public static class InnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // When EmailService is not running, this service only stops itself. Otherwise both
            // services enter the foreground under the shared id 4108, and then EmailService leaves
            // the foreground with its notification removed.
            if (getInstance() != null) {
                getInstance().startForeground(4108, new Notification());
                this.startForeground(4108, new Notification());
                getInstance().stopForeground(true);
            }
            // It always stops itself, and START_NOT_STICKY keeps the system from recreating it
            // after a kill.
            stopSelf();
            return Service.START_NOT_STICKY;
        }
    }

}
