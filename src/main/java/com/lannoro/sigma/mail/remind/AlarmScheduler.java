/*
 * Stores reminder records of type 0 for each owner email and arms alarms through AlarmHelper so
 * that the earliest upcoming record gets scheduled. scheduleAlarm stores a new record and re-arms
 * only when it comes before the current earliest pending one. The two cancel methods delete the
 * matching records, and through refreshAlarm they re-arm whichever record is now earliest.
 * scheduleAlarm and refreshAlarm also delete records whose time has already passed.
 */
package com.lannoro.sigma.mail.remind;

import android.content.Context;

import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.mail.model.MailRecord;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.store.MailDelayStore;
import com.lannoro.sigma.util.AlarmHelper;
import com.lannoro.sigma.util.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmScheduler {

    MailDelayStore delayInfoStore;

    /**
     * Created eagerly. The public constructor still lets other instances be built, and each one
     * fetches the MailDelayStore singleton.
     */
    private static AlarmScheduler instance = new AlarmScheduler();

    public static AlarmScheduler getInstance() {
        return instance;
    }

    public AlarmScheduler() {
        delayInfoStore = MailDelayStore.getInstance();
    }

    public void scheduleAlarm(MessageMeta messageInfo, Calendar calendar, Context context) {
        MailRecord delayInfo = new MailRecord(messageInfo.getOwnerEmail(), messageInfo.getTitle(), messageInfo.getTrackId(),  calendar.getTime(), 0, "");
        // The first record left after pruning is treated as the earliest, so this relies on the
        // query returning records in ascending date order.
        List<MailRecord> list = delayInfoStore.queryOrderedByEmailAndType(messageInfo.getOwnerEmail(), 0);
        List<MailRecord> tempList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            // 删除已过期的提醒，保留未到期的
            for (MailRecord delayInfo1 : list) {
                // Now is read again for each record. A record whose time has passed is deleted
                // from the store and kept out of tempList.
                if (delayInfo1.getReceivedDate().before(Calendar.getInstance().getTime())) {
                   delayInfoStore.delete(delayInfo1);
                } else {
                    tempList.add(delayInfo1);
                }
            }
            if (tempList != null && tempList.size() > 0) {
                // Example: pending reminders at 10:00 and 12:00. A new one at 9:00 cancels the
                // 10:00 alarm and arms 9:00, while a new one at 11:00 only gets stored, with no
                // alarm armed yet.
                if (delayInfo.getReceivedDate().before(tempList.get(0).getReceivedDate())) {
                    AlarmHelper.cancelAlarm(context, "com.sigma.alarm", tempList.get(0).getSortIndex());
                    AlarmHelper.scheduleReminder(context, delayInfo);
                }
            } else {
                // Every stored reminder had expired, so the new one becomes the only candidate.
                AlarmHelper.scheduleReminder(context, delayInfo);
            }
        } else {
            AlarmHelper.scheduleReminder(context, delayInfo);
        }
        // The record is inserted on every branch, so it remains stored even when no alarm was
        // armed for it.
        GreenDaoManager.getInstance().getSession().getMailDelayInfoDao().insert(delayInfo);

    }

    /**
     * Dates are compared as formatted strings, so they match at the formatter's precision. On a
     * match, that record is deleted and the alarm is armed again for the earliest remaining one.
     */
    public void cancelAlarm(MessageMeta messageInfo, Context context) {
        List<MailRecord> list = delayInfoStore.queryByEmailAndType(messageInfo.getOwnerEmail(), 0);
        for (MailRecord emailDelayInfo : list) {
            if (emailDelayInfo.getReceivedDate() != null && DateUtils2.formatDateTime(emailDelayInfo.getReceivedDate()).equals(DateUtils2.formatDateTime(messageInfo.getDelayTime()))) {
                AlarmHelper.cancelAlarm(context, "com.sigma.alarm", emailDelayInfo.getSortIndex());
                delayInfoStore.delete(emailDelayInfo);
                // Only the first matching record is removed; break stops the loop before the list
                // is changed any further.
                refreshAlarm(messageInfo.getOwnerEmail(), context);
                break;
            }
        }

    }

    /**
     * Deletes every reminder for the owner whose date formats to the same string as receivedDate,
     * cancels each one's alarm, and then re-arms the earliest remaining one.
     */
    public void cancelAlarmsOn(String ownerEmail,  Date receivedDate, Context context) {
        List<MailRecord> list = delayInfoStore.queryOrderedByEmailAndType(ownerEmail, 0);
        List<MailRecord> tempList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (MailRecord emailDelayInfo : list) {
                if (emailDelayInfo.getReceivedDate() != null && DateUtils2.formatDateTime(emailDelayInfo.getReceivedDate()).equals(DateUtils2.formatDateTime(receivedDate))) {
                    tempList.add(emailDelayInfo);
                }
            }
        }
        if (tempList != null && tempList.size() > 0) {
            for (MailRecord emailDelayInfo : tempList) {
                AlarmHelper.cancelAlarm(context, "com.sigma.alarm", emailDelayInfo.getSortIndex());
            }
            delayInfoStore.deleteAll( tempList);
        }
        // This runs even when nothing matched, which still prunes expired records and re-arms the
        // earliest one.
        refreshAlarm(ownerEmail, context);
    }


    /**
     * Deletes expired reminders and schedules the first remaining record; nothing is scheduled
     * when none remain or when the query returns nothing.
     */
    public void refreshAlarm(String ownerEmail, Context context) {
        List<MailRecord> list = delayInfoStore.queryOrderedByEmailAndType(ownerEmail, 0);
        List<MailRecord> tempList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (MailRecord delayInfo1 : list) {
                if (delayInfo1.getReceivedDate().before(Calendar.getInstance().getTime())) {
                    delayInfoStore.delete(delayInfo1);
                } else {
                    tempList.add(delayInfo1);
                }
            }
            if (tempList != null && tempList.size() > 0) {
                AlarmHelper.scheduleReminder(context, tempList.get(0));
            }
        }
    }


}
