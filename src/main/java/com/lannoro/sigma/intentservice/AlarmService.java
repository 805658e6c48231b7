/*
 * Handles alarm intents on the IntentService worker thread. startAlarmService packs the alarm
 * details into extras under the Notify action, and onHandleIntent reads the same keys back and
 * dispatches on Type. Type 0 resolves a delayed message, posts an EventBus event, shows a
 * notification that opens MailMessageActivtiy and then has AlarmScheduler clear the alarms for
 * that date; types 1 and 2 go to MailRemindManager.
 */
package com.lannoro.sigma.intentservice;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lannoro.sigma.R;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.log.AppLog;
import com.lannoro.sigma.mail.activity.MailMessageActivtiy;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.remind.AlarmScheduler;
import com.lannoro.sigma.mail.remind.MailRemindManager;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.util.MailNotifier;
import com.lannoro.sigma.util.DateUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlarmService extends IntentService {
    private MessageMetaQuery messageManager;

    public AlarmService() {
        super("AlarmService");
    }

    /**
     * The action string and extra keys written here must match those read in onHandleIntent; the
     * Date travels as a Serializable extra.
     */
    public static void startAlarmService(Context context, String ownerEmail, String title, String trackId, Date date, int type, String messageId) {

        AppLog.info("AlarmService", "startService AlarmService");
        Intent intent = new Intent(context, AlarmService.class);
        intent.setAction("com.lannoro.sigma.mail.action.Notify");
        intent.putExtra("OwnerEmail", ownerEmail);
        intent.putExtra("Title", title);
        intent.putExtra("TrackId", trackId);
        intent.putExtra("date", date);
        intent.putExtra("Type", type);
        intent.putExtra("MessageID", messageId);

        context.startService(intent);
    }

    private PendingIntent buildPendingIntent(MessageMeta messageMeta) {
        PendingIntent pendingIntent = null;
        if (messageMeta != null && messageMeta.getOwnerEmail() != null && messageMeta.getTitle() != null) {
            Intent intent = new Intent(this, MailMessageActivtiy.class);
            intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", messageMeta.getOwnerEmail());
            intent.putExtra("com.lannoro.sigma.extra.Title", messageMeta.getTitle());
            intent.putExtra("com.lannoro.sigma.extra.TrackId", messageMeta.getTrackId());
            intent.putExtra("com.lannoro.sigma.extra.Color", messageMeta.getUserPhotoColor());

            // With request code 0 on every call, the same PendingIntent is reused for this
            // activity and FLAG_UPDATE_CURRENT overwrites its extras with this message's values.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Intents carrying any other action are dropped before any extras are read.
        if (intent == null || !intent.getAction().equals("com.lannoro.sigma.mail.action.Notify")) return;
        AppLog.info("AlarmService", "onHandleIntent AlarmService");

        String ownerEmail = intent.getStringExtra("OwnerEmail");
        String title = intent.getStringExtra("Title");
        String trackId = intent.getStringExtra("TrackId");
        Date date = (Date) intent.getSerializableExtra("date");
        String messageId = intent.getStringExtra("MessageID");
        // A missing Type reads as 0, the delayed-mail branch.
        int type = intent.getIntExtra("Type",0);

        MessageMeta messageMeta = null;
        if(type == 0 ){
            messageManager = MessageMetaQuery.getInstance();
            List<MessageMeta> metaList = messageManager.listDelayed();
            List<MessageMeta> oneTimesList = new ArrayList<>();
            // Delay times are compared, as formatted strings, only when more than one delayed
            // message exists and a date was sent. Example: three delayed messages, two of which
            // format the same as date, give oneTimesList size 2.
            if(metaList != null && metaList.size() > 1 && date != null){
                for (MessageMeta meta2 : metaList) {
                    if (meta2.getDelayTime() != null) {
                        if(DateUtils2.formatDateTime(meta2.getDelayTime()).equals(DateUtils2.formatDateTime(date)) ){
                            oneTimesList.add(meta2);
                        }
                    }
                }
            }
            // Two or more messages due at the same moment give one notification for the first of
            // them and an event with no message; otherwise the first message matching owner, track
            // id and title is used only if it still has a delay.
            if(oneTimesList != null && oneTimesList.size() > 1 ){
                messageMeta = oneTimesList.get(0);
                EventBus.getDefault().post(new EventFilter(48, null));
            }else {
                List<MessageMeta> messageMetas = messageManager.listNotRecycled(ownerEmail, trackId, title);
                if (messageMetas != null && messageMetas.size() > 0 && messageMetas.get(0).hasDelay()) {
                    messageMeta = messageMetas.get(0);
                    EventBus.getDefault().post(new EventFilter(37, messageMeta));
                }
            }
            MailNotifier notifier = new MailNotifier(this, MailNotifier.NOTIFICATION_ID);
            // The tip text is the delay_mail_tip string followed by the title; no notification is
            // shown when no message qualified.
            if (messageMeta != null && messageMeta.getOwnerEmail() != null && messageMeta.getTitle() != null) {
                notifier.showAndPostNotification(buildPendingIntent(messageMeta), R.mipmap.ic_launcher,
                        getString(R.string.app_name), getString(R.string.delay_mail_tip) + messageMeta.getTitle(),false,false,false);
            }

            // Runs whether or not a message was found: clears the due records and arms the next.
            AlarmScheduler.getInstance().cancelAlarmsOn(ownerEmail, date, this);
        }else if(type == 1 ){
            // Types 1 and 2 differ only in the type passed on; an empty message id skips the call,
            // and any other type does nothing.
            if(!TextUtils.isEmpty(messageId)) {
                MailRemindManager.getInstance().notifyMatchingReminders(ownerEmail, messageId, date, this, 1);
            }
        }else if(type == 2 ){
            if(!TextUtils.isEmpty(messageId)) {
                MailRemindManager.getInstance().notifyMatchingReminders(ownerEmail, messageId, date, this, 2);
            }
        }

    }

}
