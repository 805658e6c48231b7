/*
 * Static helpers that start screens and outside viewers with intents. Mail attachments are routed
 * by state: a file not yet on disk goes to the download or preview screen, an image goes to the
 * in-app image preview, and any other type opens in an external viewer. When the MIME type is
 * unknown, the user picks a type in a dialog. Every external viewer goes through openFile, then
 * openUri, then startIntentSafely, which checks for a handler and falls back to a toast.
 */
package com.lannoro.sigma.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lannoro.sigma.R;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.mail.activity.DownloadOrPreviewFileActivity;
import com.lannoro.sigma.mail.activity.MailDetailActivity;
import com.lannoro.sigma.mail.activity.PreviewMailImageActivity;
import com.lannoro.sigma.mail.activity.SearchMailCollectActivtiy;
import com.lannoro.sigma.mail.activity.SearchMailFileActivtiy;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.value.MailMessageBundle;
import com.lannoro.sigma.util.InputUtils;
import com.lannoro.sigma.util.MimeUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 页面跳转工具类
 *
 */
public class IntentHelper {

    /**
     * 使用系统自带的方式打开一个网页
     *
     * @param context
     * @param url
     */
    public static void openUrl(Context context, String url) {
        // Any failure to start, such as no browser installed, is printed and ignored, so the
        // caller gets no error and no toast.
        try {
            context.startActivity(new android.content.Intent(
                    android.content.Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openActivity(Context context, Object clazz) {
        Intent intent = new Intent();
        // The cast needs clazz to be a Class; any other object throws a ClassCastException.
        intent.setClass(context, (Class<?>) clazz);
        context.startActivity(intent);
    }

    public static void openMailFile(Context context, MailFile file) {
        File localFile = file.getFile();
        // A missing or undownloaded attachment goes to the download or preview screen, which gets
        // the whole MailFile.
        if (localFile == null || !localFile.exists()) {
            Intent mIntent = new Intent(context, DownloadOrPreviewFileActivity.class);
            mIntent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", file);
            context.startActivity(mIntent);
            return;
        }
        final String filePath = file.getFilePath();
        String type = MimeUtils.getMimeType(filePath);
        // Image types stay in the app; the preview screen receives the MailFile under the same
        // extra key as the download screen.
        if (type.startsWith("image")) {
            Intent mIntent = new Intent(context, PreviewMailImageActivity.class);
            mIntent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", file);
            context.startActivity(mIntent);
        } else {
            // An empty or wildcard type cannot choose a viewer, so the user picks one of four
            // types to try.
            if (TextUtils.isEmpty(type) || TextUtils.equals(type, "*/*")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.dialog_select_type));
                final CharSequence[] items = {
                        context.getString(R.string.dialog_type_text),
                        context.getString(R.string.dialog_type_audio),
                        context.getString(R.string.dialog_type_video),
                        context.getString(R.string.dialog_type_image)
                };
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String type = "*/*";
                        switch (item) {
                            case 0:
                                type = "text/plain";
                                break;
                            case 1:
                                type = "audio/*";
                                break;
                            case 2:
                                type = "video/*";
                                break;
                            case 3:
                                type = "image/*";
                                break;
                        }
                        openFile(context, filePath, type);
                    }
                });
                builder.show();
            } else {
                openFile(context, filePath, type);
            }

        }
    }

    public static void openFile(Context context, String filePath, String type) {
        final File file = new File(filePath);
        final Uri uri = Uri.fromFile(file);
        openUri(context, uri, type);
    }

    public static void openUri(Context context, Uri uri, String type) {
        Intent intent = new Intent();
        // Needed when context is not an Activity, for example an application context, since such a
        // context cannot start an activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // setData alone lets the system infer the type from the Uri; setDataAndType uses the given
        // type.
        if (type == null) {
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, type);
        }
        startIntentSafely(context, intent);
    }

    private static void startIntentSafely(Context context, Intent intent) {
        try {
            // Checking for a handler first turns "no matching app" into a toast instead of an
            // exception; the catch gives the same toast for any other failure to start.
            if (InputUtils.canHandleIntent(context, intent)) {
                context.startActivity(intent);
            } else {
                DialogUtils.showToast(context, R.string.can_not_open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showToast(context, R.string.can_not_open);
        }
    }

    public static void openMailDetail(Context context, MailMessageInfo mailMessageInfo) {
        Intent mIntent = new Intent(context, MailDetailActivity.class);
        // The mail info is wrapped in a MailMessageBundle before it is put in the intent.
        mIntent.putExtra("com.lannoro.sigma.extra.MailMessageBundle", new MailMessageBundle(mailMessageInfo));
        context.startActivity(mIntent);
    }

    public static void openSearchMailFile(Context context, ArrayList<String> eMails) {
        Intent mIntent = new Intent(context, SearchMailFileActivtiy.class);
        // Both search screens read the account list from the same "account" extra key.
        mIntent.putStringArrayListExtra("account", eMails);
        context.startActivity(mIntent);
    }

    public static void openSearchMailCollect(Context context, ArrayList<String> eMails) {
        Intent mIntent = new Intent(context, SearchMailCollectActivtiy.class);
        mIntent.putStringArrayListExtra("account", eMails);
        context.startActivity(mIntent);
    }
}
