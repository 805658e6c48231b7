/*
 * Downloads an APK update in the background, shows its progress in a notification, then opens the
 * system installer for it. launch starts the service with the URL and a file name, and onStart
 * hands them to startDownload. startDownload picks a Download folder and either reuses an APK
 * already there whose signatures match the installed app or starts DownloadThread. The thread
 * streams the response into apkFile, updates notification 101 as progress changes, and reports
 * success (0) or failure (-1) to mHandler. mHandler finishes the notification or deletes the
 * partial file, then stops the service.
 */
package com.lannoro.sigma.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lannoro.lib.request.HttpManager;
import com.lannoro.lib.util.StorageUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.ResponseBody;

/**
 * 功能:app 下载
 */
public class AppDownloadService extends Service {

    /**
     * Assigned in showDownloadNotification, which must run before DownloadThread starts because
     * the progress listener, the thread and mHandler all post through it.
     */
    private NotificationManager mNotificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;
    /**
     * Guards against a second download when startService is called again while this instance is
     * running; it is never reset, since the service stops itself once done.
     */
    private boolean downloading = false;
    /**
     * Set in startDownload, written by the download thread, and later read by mHandler to build
     * the install intent or to delete a failed download.
     */
    private File apkFile;

    /**
     * Created while the service is constructed, so it is bound to that thread's looper and carries
     * the download thread's result back there; every message ends with stopSelf.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // On success the ongoing progress notification becomes a finished, dismissible
                    // one whose tap opens the installer.
                    notificationBuilder.setContentTitle(getApplicationContext().getString(R.string.app_upgrade_download_finish));
                    notificationBuilder.setProgress(100, 100, false);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setOngoing(false);
                    notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

                    //下载完成
                    Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
                    // On Android N and later the file is shared as a FileProvider content URI,
                    // which the installer can read only with this grant.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    notificationIntent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(getApplicationContext(), "com.lannoro.sigma.provider", apkFile)
                            : Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    PendingIntent contentIntent = PendingIntent.getActivity(AppDownloadService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationBuilder.setContentIntent(contentIntent);
                    mNotificationManager.notify(101, notificationBuilder.build());
                    // The APK is checked again before the automatic install; if its signatures
                    // differ from the installed app's, only the notification tap remains.
                    if (apkFile.exists() && apkFile.isFile() && isValidApk(apkFile.getPath())) {
                        installApk(apkFile);
                    }
                    break;
                case -1:
                    // On failure the partly written file is deleted, so a later start for the same
                    // version does not find it.
                    DialogUtils.showToast(getApplicationContext(),R.string.app_upgrade_download_fail);
                    if (null != apkFile && apkFile.exists()) {
                        apkFile.delete();
                    }
                    break;
            }

            stopSelf();
        }
    };

    /**
     * The file name is the version name plus .apk, so "2.1" becomes 2.1.apk in the chosen Download
     * folder and a later launch for the same version can find and reuse it.
     */
    public static void launch(Context context, String versionName, String downloadUrl) {
        //启动服务
        Intent intent = new Intent(context, AppDownloadService.class);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("versionName", versionName + ".apk");
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
        }

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {

        AppLog.error("AppDownloadService", "AppDownloadService onStart");
        // A sticky restart hands in no intent: nothing to download then.
        String downloadUrl = intent == null ? null : intent.getStringExtra("downloadUrl");
        String versionName = intent == null ? null : intent.getStringExtra("versionName");
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(versionName)) {
            stopSelf();
            return;
        }

        // A second start while downloading only re-checks the extras, and its URL is ignored.
        if (!downloading) {
            downloading = true;
            startDownload(downloadUrl, versionName);
        }
    }

    private void startDownload(String downloadUrl, String versionName) {
        File dir = null;
        // Prefers the Download folder on primary external storage, otherwise falls back to the
        // first entry of StorageUtils.getAllStorageDirs, and stops if neither gives a folder.
        if (StorageUtils.isExternalStorageMounted()) {
            dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Download");
        }

        if (null == dir) {
            String[] allDirs = StorageUtils.getAllStorageDirs();
            if (null != allDirs && allDirs.length > 0) {
                String fname = allDirs[0];
                dir = new File(fname + "/Download");
            }
        }

        if (null == dir) {
            stopSelf();
            return;
        }

        apkFile = new File(dir.getPath() + File.separator + versionName);
        // An existing file is reused only when it parses as an APK signed like the installed app,
        // which skips the network entirely.
        if (apkFile.exists() && apkFile.isFile() && isValidApk(apkFile.getPath())) {
            installApk(apkFile);
            stopSelf();
            return;
        }

        // Must come before the thread starts, because it creates notificationBuilder and
        // mNotificationManager, which the progress listener uses.
        showDownloadNotification();

        new DownloadThread(downloadUrl).start();
    }

    /**
     * 软件更新下载线程
     */
    class DownloadThread extends Thread {
        private String downloadUrl;

        /**
         * 构造函数
         */
        public DownloadThread(String url) {
            this.downloadUrl = url;
        }

        /**
         * 线程运行函数
         *
         * @see Thread#run()
         */
        @Override
        public void run() {
            try {
                download();
                // Cancelled before the handler is told, so the handler's "finished" notification
                // is never cancelled after it shows.
                mNotificationManager.cancel(101);
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                // Any exception from download() becomes a -1 message, so mHandler shows the
                // failure toast and deletes apkFile.
                Message msg = mHandler.obtainMessage();
                msg.what = -1;
                mHandler.sendMessage(msg);
                mNotificationManager.cancel(101);
                e.printStackTrace();
            }
        }

        private void download() throws IOException {

            HttpManager.ProgressListener listener = new HttpManager.ProgressListener() {

                float mProgress = 0f;

                @Override
                public void onProgress(long read, long total, boolean done) {

                    // Long integer division truncates to whole percents before the float
                    // conversion: read 1500 of total 4000 gives 150000 / 4000 = 37, so the
                    // notification changes at most once per percent.
                    float progress = 100L * read / total;
                    if (mProgress == progress) {//减小progress的刷新次数
                        return;
                    }
                    mProgress = progress;
                    int progresstemp = (int) mProgress;
                    notificationBuilder.setContentTitle(getApplicationContext().getString(R.string.app_upgrade_downloading) + progresstemp + "%");
                    notificationBuilder.setProgress(100, progresstemp, false);
                    mNotificationManager.notify(101, notificationBuilder.build());
                }

                @Override
                public void onResponse(ResponseBody responseBody) throws IOException {
                    InputStream fis = null;
                    FileOutputStream fos = null;
                    try {

                        // Copies the body into apkFile in 64 KB chunks; an IOException from
                        // reading or writing propagates out of onResponse after the finally block
                        // closes both streams.
                        byte[] buffer = new byte[64 * 1024];
                        int length = 0;
                        fis = responseBody.byteStream();
                        fos = new FileOutputStream(apkFile);
                        while ((length = fis.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }

                        fos.flush();

                    } finally {
                        // Close errors are swallowed so that one failing close neither skips the
                        // other nor hides an exception already thrown.
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ignored) {
                            }
                        }

                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            };

            HttpManager.download(downloadUrl, listener);
        }
    }

    private void showDownloadNotification() {
        // Ongoing and not auto-cancelled so the user cannot swipe the progress away; every later
        // update reuses id 101 and replaces this one.
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setShowWhen(false);

        notificationBuilder.setContentTitle(getApplicationContext().getString(R.string.app_upgrade_download_start));
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setShowWhen(false);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(101, notificationBuilder.build());
    }

    private boolean isValidApk(String filePath) {
        try {
            PackageManager pm = getPackageManager();
            // Returns null when the file does not parse as an APK; GET_SIGNATURES is needed so
            // that signatures is filled for the comparison.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return sameSignatures(packageInfo.signatures, installedInfo.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean sameSignatures(Signature[] a, Signature[] b) {
        // Missing or empty signature arrays never match, so an unsigned archive is rejected.
        if (a == null || b == null || a.length == 0 || b.length == 0) {
            return false;
        }
        // Set equality ignores order and duplicates, so [A, B] matches [B, A] but not [A] alone.
        return new HashSet<Signature>(Arrays.asList(a)).equals(new HashSet<Signature>(Arrays.asList(b)));
    }

    private void installApk(File apkFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android N and later the file goes out as a content URI from the FileProvider
                // authority, with grants so the installer can open it; older versions take a plain
                // file URI.
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//加入读写权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.lannoro.sigma.provider", apkFile);
            } else {
                fileUri = Uri.fromFile(apkFile);
            }

            // Needed because startActivity is called from a Service rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
