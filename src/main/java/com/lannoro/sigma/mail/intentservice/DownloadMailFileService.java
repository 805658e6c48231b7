/*
 * Downloads a mail attachment in an IntentService, in one of two modes chosen by the boolean extra
 * that startDownload sets. With the flag set, it fetches the attachment through MailManager with
 * no notification and reports the result only as EventBus events. Without it, it first shows a
 * notification whose tap opens the preview activity for the file; downloadFile then fetches the
 * file, changes the notification text to the success or failure string, and reports through an
 * ErrorCallback that posts events with the message id. In both modes the account is looked up by
 * the file's owner email in the current session.
 */
package com.lannoro.sigma.mail.intentservice;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.lannoro.sigma.R;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.mail.activity.DownloadOrPreviewFileActivity;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.lannoro.sigma.mail.util.MailNotifier;

import org.greenrobot.eventbus.EventBus;

/**
 * 专事下载邮件中的文件的后台服务
 *
 */

public class DownloadMailFileService extends IntentService {

    public DownloadMailFileService() {
        super("DownloadMailFileService");
    }

    /**
     * 创建下载邮件服务的调用
     */
    public static void startDownload(Context context, MailFile mailFile, boolean mailIndex) {
        Intent intent = new Intent(context, DownloadMailFileService.class);
        intent.setAction("com.lannoro.sigma.mail.DownloadMailFileService");
        intent.putExtra("com.lannoro.sigma.mail.extra.MAIL_FILE", mailFile);
        intent.putExtra("com.lannoro.sigma.mail.extra.MailIndex", mailIndex);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null && intent.getAction().equals("com.lannoro.sigma.mail.DownloadMailFileService")) {
            final MailFile mailFile = (MailFile) intent.getSerializableExtra("com.lannoro.sigma.mail.extra.MAIL_FILE");
            // A true flag fetches silently and reports by event only; false goes through the
            // notification path below.
            if (intent.getBooleanExtra("com.lannoro.sigma.mail.extra.MailIndex", false)) {
                MailAccountInfo mailAccountInfo = null;
                if (CustomApplication.getSession() != null) {
                    mailAccountInfo = CustomApplication.getSession().findAccount(mailFile.getOwnerEmail());
                }
                if (mailFile != null) {
                    MailManager.getInstance().fetchAttachment("DownloadMailFileService", mailAccountInfo, mailFile, new MailCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean existsLocally) {
                            handleResult(existsLocally);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Posts EventFilter code 9 with the message id; the notification
                            // path's onError posts the same code.
                            EventBus.getDefault().post(new EventFilter(9, mailFile.getMessageId()));
                        }

                        public void handleResult(Boolean existsLocally) {
                            if (existsLocally) {
                                // Code 35 is posted with the part id, and only when the attachment
                                // exists locally; a false result posts nothing.
                                EventBus.getDefault().post(new EventFilter(35, mailFile.getPartID()));
                            }
                        }
                    });
                }

            } else {
                // 点击通知的跳转
                final MailNotifier mailNotifier = new MailNotifier(this, 0);
                // The pending intent opens DownloadOrPreviewFileActivity for this file when the
                // notification is tapped.
                mailNotifier.showNotification(buildPreviewIntent(mailFile), R.mipmap.ic_launcher, getString(R.string.app_name), getString(R.string.downloading), false, false, false);
                downloadFile(mailFile, mailNotifier, getString(R.string.download_mailFil_success), getString(R.string.download_mailFil_fail),
                        new MailNotifier.ErrorCallback() {
                            @Override
                            public void onComplete() {
                                EventBus.getDefault().post(new EventFilter(6, mailFile.getMessageId()));
                            }

                            @Override
                            public void onError(Throwable e) {
                                EventBus.getDefault().post(new EventFilter(9, mailFile.getMessageId()));
                            }
                        });
            }
        }
    }

    /**
     * 下载服务器的文件
     */
    public void downloadFile(final MailFile mailFile, final MailNotifier mailNotifier, final String successText, final String errorText, final MailNotifier.ErrorCallback callback) {
        MailAccountInfo mailAccountInfo = null;
        if (CustomApplication.hasSession()) {
            mailAccountInfo = CustomApplication.getSession().findAccount(mailFile.getOwnerEmail());
        }
        if (mailFile != null) {
            MailManager.getInstance().fetchAttachment("DownloadMailFileService", mailAccountInfo, mailFile, new MailCallback<Boolean>() {

                @Override
                public void onStart() {
                    // Re-posts the "downloading" notification when the fetch starts.
                    mailNotifier.postNotification();
                }

                @Override
                public void onSuccess(Boolean existsLocally) {
                    handleResult(existsLocally);
                }

                @Override
                public void onError(Throwable e) {
                    // The error text replaces the progress text on the same notification before
                    // the callback is told.
                    mailNotifier.builder.setContentText(errorText);
                    mailNotifier.postNotification();
                    callback.onError(e);
                }

                public void handleResult(Boolean existsLocally) {
                    // A false result counts as failure: it shows the error text and calls onError
                    // with null, not an exception.
                    mailNotifier.builder.setContentText(existsLocally ? successText : errorText);
                    mailNotifier.postNotification();
                    // 下载成功
                    if (existsLocally) {
                        callback.onComplete();
                    } else {
                        callback.onError(null);
                    }
                }
            });
        }
    }

    /**
     * 生成跳转到附件界面的意图
     */
    private PendingIntent buildPreviewIntent(MailFile mailFile) {
        Intent fileIntent = new Intent(this, DownloadOrPreviewFileActivity.class);
        fileIntent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", mailFile);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this activity, and
        // the latest file's extras replace any earlier ones.
        return PendingIntent.getActivity(this, 0, fileIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
