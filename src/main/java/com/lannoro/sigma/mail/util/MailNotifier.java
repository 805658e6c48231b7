/*
 * Wraps one Android notification slot: the constructor binds a NotificationManager and a fresh
 * builder to an id. configureNotification fills the builder, and postNotification builds it and
 * shows it under that id. clear removes that id only, while clearAll removes every notification
 * the app has posted. The static notificationId is shared by all instances and is overwritten by
 * each new one.
 */
package com.lannoro.sigma.mail.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

@SuppressLint("NewApi")
public class MailNotifier {

    /**
     * The id of the most recently constructed notifier; each instance posts and cancels under its
     * own id.
     */
    public static int notificationId = 0;
    /**
     * Id of the reminder and delayed-mail notifications.
     */
    public static final int NOTIFICATION_ID = 1000;
    private final int id;
    public NotificationCompat.Builder builder;
    private Notification notification;
    public NotificationManager notificationManager;

    public MailNotifier(Context context, int id) {
        // The shared static is replaced here, while the instance field keeps this notifier's own
        // id for notify and cancel.
        notificationId = id;
        this.id = id;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        builder = new NotificationCompat.Builder(context);


    }


    public void configureNotification(PendingIntent pendingIntent, int resImageId, String title, String message, boolean useSound, boolean vibrate, boolean ledShow) {


        builder.setContentIntent(pendingIntent);  // 点击跳转界面
        builder.setSmallIcon(resImageId);
        builder.setTicker(message);   // 通知首次出现在通知栏的文字
        builder.setContentTitle(title);  // 通知标题
        builder.setContentText(message);  // 通知内容
        builder.setWhen(System.currentTimeMillis());  // 通知被创建的时间
        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Each enabled flag is OR-ed in. With all three false, defaults stays 0, so no default
        // sound, vibration or light is requested.
        int defaults = 0;

        if (useSound) {
            defaults = defaults | Notification.DEFAULT_SOUND;
        }

        if (vibrate) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }

        if (ledShow) {
            defaults = defaults | Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
    }

    /**
     * Only configures the builder; nothing is shown until postNotification is called.
     */
    public void showNotification(PendingIntent pendingIntent, int resImageId, String title, String message, boolean useSound, boolean vibrate, boolean ledShow) {
        configureNotification(pendingIntent, resImageId, title, message, useSound, vibrate, ledShow);
    }

    public void showAndPostNotification(PendingIntent pendingIntent, int resImageId, String title, String message, boolean useSound, boolean vibrate, boolean ledShow) {
        configureNotification(pendingIntent, resImageId, title, message, useSound, vibrate, ledShow);
        postNotification();

    }

    /**
     * Builds from the builder's current settings, so a call before configureNotification posts an
     * unconfigured notification. Posting again under the same id replaces the earlier one.
     */
    public void postNotification() {
        notification = builder.build();
        notificationManager.notify(id, notification);
    }

    public void clear() {
        notificationManager.cancel(id);
    }

    public void clearAll() {
        notificationManager.cancelAll();
    }

    public interface ErrorCallback {
        public void onError(Throwable exception);

        public void onComplete();
    }


}
