/*
 * Process-wide application object. On create it records itself as the static instance, registers
 * lifecycle callbacks, sets up error reporting, restores a mail session from stored accounts,
 * applies the saved locale and initialises the gallery helper. The session lives in a static field
 * that setSession keeps in step with the error reporter's user info. Whenever resources are
 * fetched, a non-default font scale is reset.
 */
package com.lannoro.sigma.application;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;

import com.lannoro.sigma.account.AccountSelector;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.imageloader.GalleryUtils;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.util.ErrorReporter;
import com.lannoro.sigma.util.LocaleUtils;

import java.util.List;

public class CustomApplication extends MultiDexApplication {

    private static CustomApplication instance;
    private static boolean initialized;
    private static AccountSelector currentSession;

    public boolean active = false;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, so getInstance is already non-null for the init calls that follow.
        instance = this;
        registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());

        ErrorReporter.init();

        initSession();

        LocaleUtils.applyLocale(this);

        GalleryUtils.init(this);
    }

    /**
     * Prefers the account whose email equals its owner account, otherwise the first stored one;
     * for example, with accounts b (owner a) and a (owner a), a is chosen. The selector then
     * receives all accounts plus the last-used selection from SettingPrefs. With no stored
     * accounts the session is left untouched.
     */
    private void initSession() {
        List<MailAccountInfo> mailAccounts = MailAccountStore.getInstance().queryAll();
        if (!mailAccounts.isEmpty()) {
            AccountSelector accountSelector = null;
            for (MailAccountInfo mailInfo : mailAccounts) {
                if (mailInfo.getOwnerAccount().equals(mailInfo.getEmail())) {
                    accountSelector = new AccountSelector(mailInfo.getEmail(), mailInfo.getPassword());
                    break;
                }
            }
            if (accountSelector == null && mailAccounts.size() > 0) {
                MailAccountInfo mailInfo = mailAccounts.get(0);
                accountSelector = new AccountSelector(mailInfo.getEmail(), mailInfo.getPassword());
            }
            if (accountSelector != null) {
                accountSelector.updateAccounts(mailAccounts, SettingPrefs.getUsedSelectMail(this));
            }
            setSession(accountSelector);
        }
    }

    public static boolean hasSession() {
        return getSession() != null;
    }

    public static AccountSelector getSession() {
        return currentSession;
    }

    /**
     * Every change, including to null, is also handed to the error reporter as user info.
     */
    public static void setSession(AccountSelector accountSelector) {
        currentSession = accountSelector;
        ErrorReporter.setUserInfo(currentSession);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called here for its side effect of resetting the scale before the
        // superclass handles the change.
        if (newConfig.fontScale != 1)// 非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any scale other than 1, such as 1.3 from a large-text setting, is replaced by a default
        // Configuration, so text sizes ignore the system font-size setting.
        if (resources.getConfiguration().fontScale != 1) {// 非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();// 设置默认
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }
}
