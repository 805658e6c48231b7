/*
 * Schedules and cancels broadcast alarms for mail under the action com.sigma.alarm, carrying the
 * mail's owner, title, track id, received date, type and message id as extras. The mail's sort
 * index is the request code, and cancelAlarm rebuilds a PendingIntent from an action and an index.
 */
package com.lannoro.sigma.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lannoro.sigma.mail.model.MailRecord;

public class AlarmHelper {

    /**
     * 设置提醒
     */
    public static void scheduleReminder(Context context, MailRecord mail) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.sigma.alarm");
        intent.putExtra("OwnerEmail", mail.getEmail());
        intent.putExtra("Title", mail.getTitle());
        intent.putExtra("TrackId", mail.getTrackId());
        intent.putExtra("date", mail.getReceivedDate());
        intent.putExtra("Type", mail.getType());
        intent.putExtra("MessageID", mail.getMessageId());

        // The sort index is the request code, so two mails with the same index share one
        // PendingIntent, and FLAG_CANCEL_CURRENT replaces the earlier one.
        PendingIntent sender = PendingIntent.getBroadcast(context, mail.getSortIndex(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A zero-length window asks for delivery at that exact time. A mail received at 10:00
            // and read at 11:00 is scheduled for 10:00 the next day.
            mgr.setWindow(AlarmManager.RTC_WAKEUP, nextTriggerTime(mail.getReceivedDate().getTime()),
                    0L, sender);
        } else {
            // Before KitKat the received time is passed without the one-day shift.
            mgr.set(AlarmManager.RTC_WAKEUP, mail.getReceivedDate().getTime(), sender);
        }
    }

    // A trigger time that is not in the future is moved one day ahead
    private static long nextTriggerTime(long when) {
        return when > System.currentTimeMillis() ? when : when + AlarmManager.INTERVAL_DAY;
    }

    public static void cancelAlarm(Context context, String action, int index) {
        Intent intent = new Intent(action);
        // Extras play no part in PendingIntent matching, so only the action and index identify the
        // alarm here.
        PendingIntent sender = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
