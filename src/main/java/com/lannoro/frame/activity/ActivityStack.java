/*
 * Tracks live activities in one static list so they can all be finished together; BaseActivity
 * pushes itself in initActivity and removes itself in onDestroy.
 */
package com.lannoro.frame.activity;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityStack {

    private static ArrayList<Activity> activities = new ArrayList<>();

    /**
     * Duplicates are not checked, so pushing the same activity twice stores it twice.
     */
    public static void push(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity that is not already finishing, then empties the list,
     * holding the list's lock the whole time.
     */
    public static void finishAll() {
        if (activities != null) {
            synchronized (activities) {
                for (Activity activity : activities) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
                activities.clear();
            }
        }
    }

    // 退出应用程序
    public static void exitApp() {
        try {
            finishAll();
            int pid = android.os.Process.myPid();// 返回pid
            android.os.Process.killProcess(pid);// 杀死当前进程
            // 退出虚拟机
            System.exit(0);
        } catch (Exception e) {

        }
    }
}
