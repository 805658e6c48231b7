/*
 * Splash screen. It shows a launch image chosen by language and starts a 3-second timer that opens
 * MainActivity when a session with accounts exists, or GuideActivity otherwise. An upgrade check
 * runs alongside the timer. An available upgrade stops the timer and shows a blocking dialog. The
 * chosen version and URL are kept in fields so the download can start after the storage permission
 * result. For a forced update the timer is never restarted, so the user either downloads or exits.
 * onDestroy stops the timer and cancels HTTP requests tagged with LOG_TAG.
 */
package com.lannoro.sigma.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lannoro.frame.activity.ActivityStack;
import com.lannoro.lib.request.HttpManager;
import com.lannoro.lib.util.PermissionUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.helper.IntentHelper;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.service.AppDownloadService;
import com.lannoro.sigma.upgrade.UpgradeChecker;
import com.lannoro.sigma.upgrade.UpgradeListener;
import com.lannoro.sigma.util.LocaleUtils;

import java.lang.ref.SoftReference;

public class AppStartActivity extends CustomActivity {
    /**
     * Ties the permission result back to this request in onRequestPermissionsResult.
     */
    private final static int REQ_CODE_STORAGE_PERMISSION = 111111;

    private CountDownTimer splashTimer;
    private String updateVersionName;
    private String updateDownloadUrl;
    private boolean updateForced;

    @Override
    protected void initViews() {
        // When the activity only brought an existing task to the front, it closes at once instead
        // of running the splash and timer again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // Fullscreen is set before the layout is attached, so the splash covers the status
            // bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setBodyLayout(R.layout.activity_appstart, false);
            showLaunchImage();
            startSplashTimer();
        }
    }

    private void showLaunchImage() {
        ImageView screenImage = findViewById(R.id.screen_image);
        Drawable imgResource = null;
        // A saved language wins: only "en_GB" gets the English image, and any other saved value
        // gets the default one. With no saved language, a Chinese device locale gets the default
        // image and every other locale gets the English one.
        String selectLanguage = SettingPrefs.getUsedSelectLanguage(this);
        if (!TextUtils.isEmpty(selectLanguage)) {
            if (selectLanguage.equals("en_GB")) {
                imgResource = ContextCompat.getDrawable(this, R.drawable.bg_launch_screen_en);
            } else {
                imgResource = ContextCompat.getDrawable(this, R.drawable.bg_launch_screen);
            }
        } else {
            if (LocaleUtils.isChineseLocale()) {
                imgResource = ContextCompat.getDrawable(this, R.drawable.bg_launch_screen);
            } else {
                imgResource = ContextCompat.getDrawable(this, R.drawable.bg_launch_screen_en);
            }
        }
        if (imgResource != null) {
            screenImage.setImageDrawable(new SoftReference<Drawable>(imgResource).get());
        }
    }

    @Override
    protected void initData() {
        super.initData();
        checkUpgrade();
    }

    private void checkUpgrade() {
        // LOG_TAG is the same tag cancelled through HttpManager in onDestroy. All other listener
        // callbacks are left empty, so errors leave the splash timer running.
        UpgradeChecker.getInstance().checkUpgrade(mContext, false, LOG_TAG, new UpgradeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(Throwable cause) {
            }

            @Override
            public void onUpgradeAvailable(boolean hasNewVersion, boolean forceUpdate, final String versionName,
                                           String updateDesc, final String downloadUrl, boolean isLauncher) {
                // A dialog shows only for a newer or a forced version.
                if (hasNewVersion || forceUpdate) {
                    showUpgradeDialog(forceUpdate, versionName, updateDesc, downloadUrl);
                }
            }
        });
    }

    private void showUpgradeDialog(final boolean forceUpdate, final String versionName,
                                   final String updateDesc, final String downloadUrl) {
        // The server's description is preferred. An empty one falls back to a local message that
        // depends on whether the update is forced.
        String updateMessage = updateDesc;
        if (TextUtils.isEmpty(updateMessage)) {
            updateMessage = getString(forceUpdate ? R.string.app_upgrade_forced_message : R.string.app_upgrade_message);
        }
        // The dialog is not cancelable, so the user must pick a button. For a forced update, the
        // negative button leaves the app. The splash waits for the choice; only an optional
        // update goes on to the next screen after it.
        cancelSplashTimer();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialogStyle);
        alertDialogBuilder.setMessage(updateMessage);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.app_upgrade_click, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Stored in fields because, when the permission must first be requested,
                // startDownload runs again later from onRequestPermissionsResult without these
                // arguments.
                updateVersionName = versionName;
                updateDownloadUrl = downloadUrl;
                updateForced = forceUpdate;
                // When the permission is missing, startDownload returns false and the timer
                // restart for an optional update happens in onRequestPermissionsResult instead.
                if (startDownload() && !forceUpdate) startSplashTimer();
            }
        });
        alertDialogBuilder.setNegativeButton(forceUpdate ? R.string.leave : R.string.app_upgrade_later,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (forceUpdate) {
                            ActivityStack.exitApp();
                        } else {
                            startSplashTimer();
                        }
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Without the storage permission this only requests it. onRequestPermissionsResult retries
     * once every permission is granted, using the version name and download url kept in fields.
     * Returns whether the download started.
     */
    private boolean startDownload() {
        boolean granted = PermissionUtils.checkAndRequest(this, REQ_CODE_STORAGE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (granted) {
            AppDownloadService.launch(mContext, updateVersionName, updateDownloadUrl);
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored here.
        if (REQ_CODE_STORAGE_PERMISSION == requestCode) {
            if (PermissionUtils.allGranted(grantResults)) {
                startDownload();
            }
            // For an optional update the splash continues whether or not the permission was
            // granted; a denial only skips the download.
            if (!updateForced) startSplashTimer();
        }
    }

    @Override
    protected void onDestroy() {
        cancelSplashTimer();
        // Cancels pending requests tagged LOG_TAG, including the upgrade check if it is still
        // running.
        HttpManager.getInstance().cancel(LOG_TAG);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The total is 3000 ms. onTick is empty, so only onFinish matters, and each call creates and
     * starts a new timer.
     */
    private synchronized void startSplashTimer() {
        splashTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // hasSession is checked first so that getSession is only called when a session
                // exists.
                if (CustomApplication.hasSession() &&
                        CustomApplication.getSession().getAccountCount() > 0) {
                    // Marks the app active before opening the main screen.
                    CustomApplication.getInstance().setActive(true);
                    IntentHelper.openActivity(AppStartActivity.this, MainActivity.class);
                } else {
                    IntentHelper.openActivity(AppStartActivity.this, GuideActivity.class);
                }
                // Finishing removes the splash from the back stack, so Back does not return to it.
                finish();
            }
        };
        splashTimer.start();
    }

    /**
     * Clearing the field makes repeated calls harmless, for example from showUpgradeDialog and
     * then onDestroy.
     */
    private void cancelSplashTimer() {
        if (null != splashTimer) {
            splashTimer.cancel();
            splashTimer = null;
        }
    }

}
