/*
 * App-wide activity base. It applies the locale from LocaleUtils when the base context is attached
 * on Android N and later, and again in initViews through the resources configuration. It resets
 * any non-default font scale to the defaults. It reports page and session lifecycle to
 * MobclickAgent. It tracks foreground state in CustomApplication's active flag: returning after
 * the flag was cleared posts an EventFilter event, and onStop clears the flag when no process of
 * this package is in the foreground. Every pause clears mail notifications.
 */
package com.lannoro.sigma.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.CallSuper;

import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.mail.util.MailNotifier;
import com.lannoro.sigma.util.LocaleUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends com.lannoro.frame.activity.BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // The flag means the event is posted once per return, not on every activity switch; onStop
        // is what clears it.
        if (!CustomApplication.getInstance().isActive()) {
            CustomApplication.getInstance().setActive(true);
            // app came back to the foreground
            EventBus.getDefault().post(new EventFilter(66, null));
        }
        MobclickAgent.onPageStart(LOG_TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LOG_TAG);
        MobclickAgent.onPause(this);
        // Runs on every pause of any subclass, not only when the app leaves the foreground.
        new MailNotifier(this, 1).clearAll();
    }

    @Override
    @CallSuper
    protected void initViews() {
        // Subclasses must call this (@CallSuper). CustomActivity.setBodyLayout does so before
        // setting its content view, so inflated views pick up the locale.
        Locale active = LocaleUtils.resolveLocale(this);
        applyLocale(active);
    }

    private void applyLocale(Locale locale) {
        Configuration configuration = getResources().getConfiguration();

        // Android N and later need the LocaleList as well. Older versions only have the deprecated
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.locale = locale;
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // The context is wrapped before super, so the activity's base context carries the locale
        // from the start.
        baseContext = wrapLocale(baseContext);
        super.attachBaseContext(baseContext);
    }

    public Context wrapLocale(Context context) {
        // Below N the context is returned unchanged, and the locale comes only from applyLocale in
        // initViews.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = createLocaleContext(context);
        }
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context) {
        Resources resources = context.getResources();

        Locale locale = LocaleUtils.resolveLocale(context);

        // The resources' current configuration object is changed in place before a new context is
        // created from it.
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        context = context.createConfigurationContext(configuration);

        return context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources() is called only for its side effect of resetting a non-default font scale
        // before super handles the change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * When the font scale is not 1, the configuration is reset to defaults in place. The returned
     * object is always the one from super.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Example: with a system font size of 1.3 the configuration is replaced by defaults with
        // scale 1.0, so app text ignores the system font size setting.
        if (resources.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();

            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When moving between this app's activities, the package is still foreground, so the flag
        // stays set.
        if (!isAppInForeground()) {
            CustomApplication.getInstance().setActive(false);
        }
    }

    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as background.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
