// Stand-in for Crashlytics (crash reporting service, not served on Maven Central): keeps the user
// fields the app sets and writes its log and exceptions to the Android log; nothing is uploaded.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    static String deviceId;
    static String userName;
    static String userEmail;

    /** Device identifier of the reports. */
    public static void s(String id) {
        deviceId = id;
    }

    /** User name of the reports. */
    public static void u(String name) {
        userName = name;
    }

    /** User e-mail of the reports. */
    public static void t(String email) {
        userEmail = email;
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority < Log.VERBOSE ? Log.INFO : priority, tag, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "user " + userName + " on " + deviceId, throwable);
    }
}
