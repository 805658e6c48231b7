/*
 * Sends crash reporting and analytics calls to Crashlytics through Fabric and to MobclickAgent.
 * init registers the Crashlytics kit with the application instance. setUserInfo signs an analytics
 * profile in or out and hands the device id and username to Crashlytics, and the log methods add
 * messages and exceptions to the crash log.
 */
package com.lannoro.sigma.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.lannoro.lib.util.DeviceInfo;
import com.lannoro.sigma.account.AccountSelector;
import com.lannoro.sigma.application.CustomApplication;
import com.umeng.analytics.MobclickAgent;

import io.fabric.sdk.android.Fabric;

public class ErrorReporter {

    public static void init() {
        Crashlytics crashlyticsKit = new Crashlytics();
        Fabric.with(CustomApplication.getInstance(), crashlyticsKit);
    }

    public static void setUserInfo(AccountSelector selectedAccount) {
        // A null account only signs the analytics profile off, and Crashlytics user data is left
        // as it was.
        if (selectedAccount == null) {
            MobclickAgent.onProfileSignOff();
        } else {
            MobclickAgent.onProfileSignIn(selectedAccount.username);
            Crashlytics.s(DeviceInfo.getDeviceId(CustomApplication.getInstance()));
            Crashlytics.u(selectedAccount.username);
            Crashlytics.t(selectedAccount.username);
        }
    }

    /**
     * Priority values Log.INFO and Log.ERROR are passed as they are.
     */
    public static void logInfo(String tag, String message) {
        Crashlytics.log(Log.INFO, tag, message);
    }

    public static void logError(String tag, Throwable throwable) {
        // The throwable's message is logged first, then the full exception with its stack.
        Crashlytics.log(Log.ERROR, tag, throwable.getMessage());
        Crashlytics.logException(throwable);
    }
}
