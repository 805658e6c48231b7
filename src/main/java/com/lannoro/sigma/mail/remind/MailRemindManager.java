/*
 * Manages MailRecord rows for delayed sends (type 1, timed by the mail's delay send time) and
 * reminders (type 2, timed by its remind time), and keeps alarms in step with them. The schedule
 * methods insert a row and arm its alarm when it is earlier than the first live row of the ordered
 * query. The remove, handle and trigger methods delete rows, cancelling alarms where they match,
 * and end in purgeExpiredReminders, which drops past rows and arms the first remaining one. When
 * an alarm fires, notifyMatchingReminders sends the stored delayed mail through MailManager for
 * type 1, or posts a notification for type 2.
 */
package com.lannoro.sigma.mail.remind;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.dao.MailMessageInfoDao;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.mail.activity.MailMessageActivtiy;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MailRecord;
import com.lannoro.sigma.mail.model.MailSenderInfo;
import com.lannoro.sigma.mail.store.MailDelayStore;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.util.MailNotifier;
import com.lannoro.sigma.util.AlarmHelper;
import com.lannoro.sigma.util.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 处理邮件延迟/提醒的闹钟安排
 */

public class MailRemindManager {
    private static MailRemindManager ourInstance = new MailRemindManager();

    /**
     * Mail delay information management
     */
    MailDelayStore delayInfoManager = MailDelayStore.getInstance();

    public static MailRemindManager getInstance() {
        return ourInstance;
    }


    /**
     * Builds a type 1 row from the mail's delay send time. It compares that row with the owner's
     * stored type 1 rows to decide whether its alarm replaces the current one, and then inserts
     * it.
     */
    public void scheduleReceiveDelay(Context mContext, MailMessageInfo workingMailInfo) {
        //组装邮件延迟推送信息
        MailRecord tempDelayInfo = new MailRecord(workingMailInfo.getOwnerEmail(), workingMailInfo.getTitle(),
                workingMailInfo.getTrackId(), workingMailInfo.getDelaySendTime(), 1,
                workingMailInfo.getMessageID());

        //查询保存的邮件延迟信息
        List<MailRecord> messageInfoList = delayInfoManager.queryOrderedByEmailAndType(workingMailInfo.getOwnerEmail(), 1);


        // Collects the rows that are still in the future, in query order, so index 0 is the row
        // the new time is compared against.
        List<MailRecord> needReceivedList = new ArrayList<>();

        //比较数据库中保存的信息，创建闹钟
        if (messageInfoList != null && messageInfoList.size() > 0) {
            for (MailRecord mailDelayInfo : messageInfoList) {
                Date currentDate = Calendar.getInstance().getTime();

                //过期过滤掉过期消息
                if (mailDelayInfo.getReceivedDate().before(currentDate)) {
                    //过期删除
                    delayInfoManager.delete(mailDelayInfo);
                    // Past rows are deleted as they are met. This keeps a stale first row from
                    // deciding whether the new alarm replaces it.
                    continue;
                }

                needReceivedList.add(mailDelayInfo);
            }

            if (needReceivedList != null && needReceivedList.size() > 0) {
                //新增收件时间未过期的信息
                Date delayDate = tempDelayInfo.getReceivedDate();
                // Example: the first live row is at 10:00. A new time of 09:00 cancels the 10:00
                // alarm (request code is its sort index) and arms 09:00. A new time of 11:00
                // leaves the 10:00 alarm and arms nothing now.
                Date minReceivedDate = needReceivedList.get(0).getReceivedDate();

                //距离当前时间最近的需要闹钟提醒的设置数据
                if (delayDate.before(minReceivedDate)) {
                    //需要删除之前创建的最新延迟时间的闹钟
                    AlarmHelper.cancelAlarm(mContext, "com.sigma.alarm",
                            needReceivedList.get(0).getSortIndex());
                    AlarmHelper.scheduleReminder(mContext, tempDelayInfo);
                }

            } else {

                //数据库中没有数据直接申请闹钟
                AlarmHelper.scheduleReminder(mContext, tempDelayInfo);
            }


        } else {
            //数据库中没有数据直接申请闹钟
            AlarmHelper.scheduleReminder(mContext, tempDelayInfo);

        }
        // The row is inserted in every branch, after the alarm work, so the comparisons above
        // never see the new row itself. Later purges find it by owner and type.
        GreenDaoManager.getInstance().getSession().getMailDelayInfoDao().insert(tempDelayInfo);
    }

    /**
     * Same flow as scheduleReceiveDelay, but for type 2 rows keyed by the mail's remind time. Only
     * type 2 rows are queried and compared here.
     */
    public void scheduleSendDelay(Context mContext, MailMessageInfo workingMailInfo) {
        //组装邮件延迟推送信息
        MailRecord tempDelayInfo = new MailRecord(workingMailInfo.getOwnerEmail(), workingMailInfo.getTitle(),
                workingMailInfo.getTrackId(), workingMailInfo.getRemindTime(), 2,
                workingMailInfo.getMessageID());

        //查询保存的邮件延迟信息
        List<MailRecord> messageInfoList = delayInfoManager.queryOrderedByEmailAndType(workingMailInfo.getOwnerEmail(), 2);

        List<MailRecord> needSendList = new ArrayList<>();

        //比较数据库中保存的信息，创建闹钟
        if (messageInfoList != null && messageInfoList.size() > 0) {

            for (MailRecord mailDelayInfo : messageInfoList) {

                Date currentDate = Calendar.getInstance().getTime();

                //过期过滤掉过期消息
                if (mailDelayInfo.getReceivedDate().before(currentDate)) {
                    //过期删除
                    delayInfoManager.delete(mailDelayInfo);
                    continue;
                }

                needSendList.add(mailDelayInfo);
            }


            if (needSendList != null && needSendList.size() > 0) {
                //新增收件时间未过期的信息
                Date delayDate = tempDelayInfo.getReceivedDate();
                Date minSendDate = needSendList.get(0).getReceivedDate();

                //距离当前时间最近的需要闹钟提醒的设置数据
                if (delayDate.before(minSendDate)) {
                    //需要删除之前创建的最新延迟时间的闹钟
                    AlarmHelper.cancelAlarm(mContext, "com.sigma.alarm",
                            needSendList.get(0).getSortIndex());
                    AlarmHelper.scheduleReminder(mContext, tempDelayInfo);
                }


            } else {

                //数据库中没有数据直接申请闹钟
                AlarmHelper.scheduleReminder(mContext, tempDelayInfo);

            }


        } else {
            //数据库中没有数据直接申请闹钟
            AlarmHelper.scheduleReminder(mContext, tempDelayInfo);
        }
        GreenDaoManager.getInstance().getSession().getMailDelayInfoDao().insert(tempDelayInfo);
    }

    /**
     * @param type 提醒类型（1 或 2）
     */
    public void notifyMatchingReminders(String mailAddress, String messageId, Date delayDate, Context mContext, int type) {

        // Runs when an alarm fires. It looks up the mail by owner and message id, then handles
        // every row of this owner and type whose formatted time equals the formatted delayDate.
        MailMessageInfoDao mailMessageInfoDao =
                GreenDaoManager.getInstance().getSession().getMailMessageInfoDao();
        //根据邮箱地址查询邮件
        List<MailMessageInfo> mailMessageInfoList = mailMessageInfoDao.queryBuilder()
                .where(MailMessageInfoDao.Properties.OwnerEmail.eq(mailAddress),
                        MailMessageInfoDao.Properties.MessageID.eq(messageId))
                .list();
        // When the mail is no longer stored, nothing is done, not even the purge.
        if (mailMessageInfoList == null || mailMessageInfoList.size() <= 0) {
            return;
        }
        //查询保存的邮件延迟信息
        List<MailRecord> messageInfoList = delayInfoManager.queryByEmailAndType(mailAddress, type);


        //删除已经过期的数据
        removeMatchingReminders(mailMessageInfoList.get(0), mContext, type);

        if (messageInfoList != null && messageInfoList.size() > 0) {

            List<MailRecord> filterList = new ArrayList<>();

            for (MailRecord delay : messageInfoList) {

                if (delay.getReceivedDate() != null) {

                    // Times are compared as formatted strings, so two dates that format alike
                    // count as the same slot. Every mail sharing the slot is handled, not just
                    // messageId.
                    if (DateUtils2.formatDateTime(delay.getReceivedDate())
                            .equals(DateUtils2.formatDateTime(delayDate))) {
                        filterList.add(delay);
                    }
                }
            }
            if (filterList != null && filterList.size() > 0) {

                for (MailRecord mailDelayInfo : filterList) {

                    // Each matched row is resolved to its own mail by the row's message id, which
                    // can differ from the messageId passed in.
                    List<MailMessageInfo> info =
                            mailMessageInfoDao.queryBuilder()
                                    .where(MailMessageInfoDao.Properties.OwnerEmail.eq(mailAddress),
                                            MailMessageInfoDao.Properties.MessageID
                                                    .eq(mailDelayInfo.getMessageId()))
                                    .list();
                    if (info != null && info.size() > 0) {
                        if (type == 1) {
                            // Delayed send. With a network the mail is sent now; without one, it
                            // is only flagged as failed and saved.
                            if (NetworkUtils.isNetworkAvailable(mContext)) {
                                sendDelayedMail(mContext, info.get(0), mailAddress);
                            } else {
                                MailMessageInfo reset = info.get(0);
                                reset.setSendFailed(true);
                                mailMessageInfoDao.updateInTx(reset);
                            }
                        } else {
                            MailMessageInfo mailInfo = info.get(0);
                            List<MailMessageInfo> mailInfoList = new ArrayList<>();
                            // A notification is posted only when this lookup by owner, track id
                            // and title returns at least one mail. Tapping it opens the message
                            // screen through buildReminderIntent.
                            mailInfoList = MailMessageInfoQuery.getInstance()
                                    .findFirstByOwnerTrackTitle(mailInfo.getOwnerEmail(), mailInfo.getTrackId(), mailInfo.getTitle());
                            if (mailInfoList.size() > 0) {
                                MailNotifier notifier = new MailNotifier(mContext, MailNotifier.NOTIFICATION_ID);
                                PendingIntent reminderIntent = buildReminderIntent(mContext, mailInfo);
                                notifier.showAndPostNotification(reminderIntent, R.mipmap.ic_launcher, mContext.getString(R.string.app_name),
                                        mContext.getString(R.string.remind_notify) + mailInfo.getTitle(), false,
                                        false, false);
                            }
                        }

                    }
                }

            }

        }
    }

    /**
     * For type 1, the mail is flagged as failed if the current time is still before its delay send
     * time. At the first record whose time matches, its alarm is cancelled and the record is
     * deleted. The purge at the end then arms the next live record.
     */
    public void handleReminderAlarm(MailMessageInfo workingMailInfo, Context mContext, int type) {

        MailMessageInfoDao mailMessageInfoDao =
                GreenDaoManager.getInstance().getSession().getMailMessageInfoDao();
        List<MailRecord> messageInfoList = delayInfoManager.queryByEmailAndType(workingMailInfo.getOwnerEmail(), type);

        // Only the first matching row is cancelled and deleted, because of the break.
        // removeMatchingReminders, by contrast, deletes every row in the slot.
        for (MailRecord mailDelayInfo : messageInfoList) {

            //收件时间等于要查询的时间，将数据库中对应的数据删除
            if (mailDelayInfo.getReceivedDate() != null) {
                if (type == 1) {

                    //本地时间早于发送时间，标记邮件发送失败
                    if (Calendar.getInstance().getTime().before(workingMailInfo.getDelaySendTime())) {
                        workingMailInfo.setSendFailed(true);
                        mailMessageInfoDao.updateInTx(workingMailInfo);
                    }

                    if (DateUtils2.formatDateTime(mailDelayInfo.getReceivedDate())
                            .equals(DateUtils2.formatDateTime(workingMailInfo.getDelaySendTime()))) {

                        AlarmHelper.cancelAlarm(mContext, "com.sigma.alarm",
                                mailDelayInfo.getSortIndex());
                        //将数据库元素删除
                        delayInfoManager.delete(mailDelayInfo);

                        break;
                    }
                } else {
                    if (DateUtils2.formatDateTime(mailDelayInfo.getReceivedDate())
                            .equals(DateUtils2.formatDateTime(workingMailInfo.getRemindTime()))) {
                        AlarmHelper.cancelAlarm(mContext, "com.sigma.alarm",
                                mailDelayInfo.getSortIndex());
                        //将数据库元素删除
                        delayInfoManager.delete(mailDelayInfo);

                        break;
                    }
                }
            }
        }

        //删除已经过期的数据
        purgeExpiredReminders(workingMailInfo.getOwnerEmail(), mContext, type);

    }

    public void triggerReminders(MailMessageInfo workingMailInfo, Context mContext, int type) {

        //查询TrackId相同并类型相同的信息
        List<MailRecord> messageInfoList =
                delayInfoManager.queryByEmailTypeAndTrackId(workingMailInfo.getOwnerEmail(), type, workingMailInfo.getTrackId());
        // Iteration continues over the in-memory list after deleteAll. Each row that has a time
        // still gets its alarm cancelled, and purgeExpiredReminders then arms the first live row
        // left.
        for (MailRecord mailDelayInfo : messageInfoList) {

            //存在提醒时间时取消闹钟并删除数据库中对应的数据
            if (mailDelayInfo.getReceivedDate() != null) {
                AlarmHelper.cancelAlarm(mContext, "com.sigma.alarm",
                        mailDelayInfo.getSortIndex());
                //将数据库元素删除
                delayInfoManager.deleteAll(messageInfoList);
            }
        }

        //删除已经过期的数据
        purgeExpiredReminders(workingMailInfo.getOwnerEmail(), mContext, type);

    }

    private PendingIntent buildReminderIntent(Context context, MailMessageInfo workingMailInfo) {
        //intent跳转邮件消息页面
        Intent intent = new Intent(context, MailMessageActivtiy.class);
        intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", workingMailInfo.getOwnerEmail());
        intent.putExtra("com.lannoro.sigma.extra.Title", workingMailInfo.getTitle());
        intent.putExtra("com.lannoro.sigma.extra.TrackId", workingMailInfo.getTrackId());
        intent.putExtra("com.lannoro.sigma.extra.Color", 0x00000000);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every reminder the same PendingIntent. Its
        // owner, title and track id extras are replaced by the latest reminder's.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 删除与该邮件时间相同的数据，并清理过期数据
     * type = 1 时按延迟时间匹配，否则按提醒时间匹配
     */
    public void removeMatchingReminders(MailMessageInfo workingMailInfo, Context mContext, int type) {
        //存放符合条件的数据类型
        List<MailRecord> removalTempList = new ArrayList<>();

        // Rows are collected in the loop and deleted together afterwards. No alarm is cancelled
        // here. Example: a type 1 mail due at 09:00 removes every row of that owner whose time
        // formats as 09:00, including other mails' rows.
        List<MailRecord> messageInfoList = delayInfoManager.queryOrderedByEmailAndType(workingMailInfo.getOwnerEmail(), type);

        if (messageInfoList != null && messageInfoList.size() > 0) {

            for (MailRecord mailDelayInfo : messageInfoList) {


                //收件时间等于要查询的时间，将数据库中对应的数据删除
                if (mailDelayInfo.getReceivedDate() != null) {
                    if (type == 1) {

                        if (DateUtils2.formatDateTime(mailDelayInfo.getReceivedDate())
                                .equals(DateUtils2.formatDateTime(workingMailInfo.getDelaySendTime()))) {

                            removalTempList.add(mailDelayInfo);
                        }
                    } else {
                        if (DateUtils2.formatDateTime(mailDelayInfo.getReceivedDate())
                                .equals(DateUtils2.formatDateTime(workingMailInfo.getRemindTime()))) {
                            removalTempList.add(mailDelayInfo);
                        }
                    }

                }
            }
        }

        //将数据库元素删除
        if (removalTempList != null && removalTempList.size() > 0) {

            delayInfoManager.deleteAll(removalTempList);

        }

        //过滤掉已经过期的信息
        purgeExpiredReminders(workingMailInfo.getOwnerEmail(), mContext, type);

    }

    /**
     * 删除过期的数据，并为最近的未过期数据申请闹钟
     */
    public void purgeExpiredReminders(String mailAddress, Context mContext, int type) {

        // Past rows are deleted one by one. The first surviving row in query order gets
        // scheduleReminder, with no cancel beforehand.
        List<MailRecord> messageInfoList = delayInfoManager.queryOrderedByEmailAndType(mailAddress, type);
        List<MailRecord> purgeList = new ArrayList<>();

        if (messageInfoList != null && messageInfoList.size() > 0) {
            for (MailRecord mailDelayInfo : messageInfoList) {
                // The current time is read again for each row, so a row that expires during the
                // loop is deleted too.
                Date currentDate = Calendar.getInstance().getTime();

                if (mailDelayInfo.getReceivedDate().before(currentDate)) {

                    //过期删除
                    delayInfoManager.delete(mailDelayInfo);

                } else {
                    purgeList.add(mailDelayInfo);
                }
            }

            if (purgeList != null && purgeList.size() > 0) {
                // Nothing is armed when every row has expired or none exist.
                AlarmHelper.scheduleReminder(mContext, purgeList.get(0));

            }
        }


    }

    /**
     * 发送邮件
     */
    private void sendDelayedMail(Context mContext, MailMessageInfo delayMessageInfo, String ownerEmail) {
        // Attachments are looked up by owner, message id and folder. Their file paths, in query
        // order, go into the sender info.
        MailFileStore mailFileStore = MailFileStore.getInstance();
        MailMessageInfoQuery mailMessageInfoQuery = MailMessageInfoQuery.getInstance();
        List<MailFile> mailFileModels = mailFileStore.queryAttachments(delayMessageInfo.getOwnerEmail(), delayMessageInfo.getMessageID(), delayMessageInfo.getFolderName());


        // Before sending, the stored mail is saved as pending, local and not failed, with its
        // received date set to now. onError later resets pending and sets failed on this same
        // object.
        delayMessageInfo.setSendFailed(false);
        delayMessageInfo.setPending(true);
        delayMessageInfo.setLocal(true);
        delayMessageInfo.setReceivedDate(new Date());
        mailMessageInfoQuery.updateInfo(delayMessageInfo);


        MailSenderInfo senderInfo =
                new MailSenderInfo(delayMessageInfo, ownerEmail);
        ArrayList<String> attachFileNames = new ArrayList<>();
        for (MailFile model : mailFileModels) {
            attachFileNames.add(model.getFilePath());
        }
        senderInfo.setAttachFileNames(toStringArray(attachFileNames));

        // With a description (a reply), the replied mail's folder and uid are passed with append
        // flag 1. Without one, the flag is 0 with an empty folder and uid 0.
        boolean hasDescription = delayMessageInfo.getHasDescription();
        if (hasDescription) {

            submitMailSend(mContext, senderInfo, mailFileModels, hasDescription,
                    1, delayMessageInfo.getReplyForderName(), delayMessageInfo.getReplyMailUid(), delayMessageInfo);

        } else {
            submitMailSend(mContext, senderInfo, mailFileModels, hasDescription,
                    0, "", 0L, delayMessageInfo);

        }


    }


    /**
     * Copies the list in order. An empty list gives a zero-length array.
     */
    public String[] toStringArray(ArrayList<String> strs) {
        String array[] = new String[strs.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = strs.get(i);
        }
        return array;
    }

    /**
     * 发送邮件
     */
    private void submitMailSend(final Context mContext, MailSenderInfo senderInfo, List<MailFile> mailFileModels, final boolean hasDescription, int appendFlag, String folderName, long mMailUid, final MailMessageInfo delayMessageInfo) {

        // The callback's onFinish does nothing. Only onSuccess and onError change state or notify.
        MailManager.getInstance().sendMessage("MailDelayOrRemindManager", mContext, senderInfo, mailFileModels, hasDescription, appendFlag, folderName, mMailUid, new MailCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Object o) {

                JSONObject jsonObject = (JSONObject) o;
                handleSendResult(jsonObject);
            }

            @Override
            public void onError(Throwable error) {
                // On error the mail moves from pending to failed and is saved. Event code 17 is
                // posted with its message id, and a failure toast is shown.
                delayMessageInfo.setPending(false);
                delayMessageInfo.setSendFailed(true);
                MailMessageInfoQuery.getInstance().updateInfo(delayMessageInfo);
                EventBus.getDefault().post(new EventFilter(17, delayMessageInfo.getMessageID()));
                DialogUtils.showCustomToast(mContext, mContext.getString(R.string.send_mail_fail));
            }

            private void handleSendResult(JSONObject jsonObject) {
                // A missing success key counts as failure, and optString gives an empty string
                // when messageId is absent. A failed result that has an id posts event 17 twice; a
                // failed one without an id posts it once with an empty string.
                boolean success = jsonObject.optBoolean("success", false);
                String messageId = jsonObject.optString("messageId");
                if (!TextUtils.isEmpty(messageId)) {
                    EventBus.getDefault().post(new EventFilter(17, messageId));
                }
                if (!success) {
                    DialogUtils.showCustomToast(mContext, mContext.getString(R.string.send_mail_fail));
                    EventBus.getDefault().post(new EventFilter(17, messageId));
                }
            }
        });
    }


}
