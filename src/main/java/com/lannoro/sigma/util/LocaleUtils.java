/*
 * Chooses the app's display locale and applies it to the context's resources. resolveLocale reads
 * the stored language code, maps it to simplified Chinese, traditional Chinese or English, and
 * writes the code back. With nothing stored, it derives the choice from the system locale and
 * stores the matching code.
 */
package com.lannoro.sigma.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lannoro.sigma.helper.SettingPrefs;

import java.util.Locale;

public class LocaleUtils {

    public static void applyLocale(Context context) {
        final Resources resources = context.getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        final Configuration config = resources.getConfiguration();
        final Locale locale = resolveLocale(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // The configuration is written into this context's Resources in place, so strings loaded
        // afterwards use the new locale.
        resources.updateConfiguration(config, dm);
    }

    public static Locale resolveLocale(Context context) {
        String language = SettingPrefs.getUsedSelectLanguage(context);
        Locale locale;
        if (TextUtils.isEmpty(language)) {
            locale = detectSystemLocale(context);
        } else {
            if (language.equals("zh_CN")) {
                SettingPrefs.setUsedSelectLanguage(context, "zh_CN");
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (language.equals("en_GB")) {
                SettingPrefs.setUsedSelectLanguage(context, "en_GB");
                // en_GB maps to plain English with no country part.
                locale = Locale.ENGLISH;
            } else if (language.equals("zh_TW")) {
                SettingPrefs.setUsedSelectLanguage(context, "zh_TW");
                locale = Locale.TRADITIONAL_CHINESE;
            } else {
                // Any other stored code is overwritten with zh_CN, so later reads take the first
                // branch.
                SettingPrefs.setUsedSelectLanguage(context, "zh_CN");
                locale = Locale.SIMPLIFIED_CHINESE;
            }
        }
        return locale;
    }

    private static Locale detectSystemLocale(Context context) {
        Locale systemLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Nougat on, the first entry of the user's locale list is used.
            systemLocale = LocaleList.getDefault().get(0);
        } else {
            systemLocale = Locale.getDefault();
        }

        // Language and country are joined with a hyphen and lowercased, so zh and TW give zh-tw.
        // An empty country gives zh-, which matches no Chinese case and yields English.
        String localeName = (systemLocale.getLanguage() + "-" + systemLocale.getCountry()).toLowerCase();
        Locale locale;
        if (localeName.contains("zh-cn")) {
            SettingPrefs.setUsedSelectLanguage(context, "zh_CN");
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (localeName.contains("zh-hk") || localeName.contains("zh-mo") || localeName.contains("zh-tw")) {
            SettingPrefs.setUsedSelectLanguage(context, "zh_TW");
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            SettingPrefs.setUsedSelectLanguage(context, "en_GB");
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    /**
     * Unlike resolveLocale, this ignores the stored choice and reports only whether the system
     * locale is in one of the four Chinese regions.
     */
    public static boolean isChineseLocale() {
        Locale systemLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocale = LocaleList.getDefault().get(0);
        } else {
            systemLocale = Locale.getDefault();
        }
        String localeName = (systemLocale.getLanguage() + "-" + systemLocale.getCountry()).toLowerCase();
        return localeName.contains("zh-cn") || localeName.contains("zh-hk")
                || localeName.contains("zh-mo") || localeName.contains("zh-tw");
    }
}
