/*
 * Typed getters and setters over one private SharedPreferences file that holds app settings, guide
 * flags, and per-account values. Per-account keys are built by putting the account string after a
 * fixed prefix. The string getters turn a missing or empty value into null, except the mail and
 * selection getters that return "". Boolean guide flags read false when absent. Every read and
 * write goes through getPreferences, so a null Context makes reads return their default and writes
 * return false.
 */
package com.lannoro.sigma.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class SettingPrefs {

    public static boolean setUsedSelectMail(Context context, String str) {
        return setPreference(context, "used_select_mail", str);
    }

    public static String getUsedSelectMail(Context context) {
        // A String default makes getPreference use getString, so the cast is safe and an absent
        // key gives "".
        return (String) getPreference(context, "used_select_mail", "");
    }

    public static String getMailEmail(Context context) {
        return (String) getPreference(context, "mail_email", "");
    }

    public static boolean setMailEmail(Context context, String str) {
        return setPreference(context, "mail_email", str);
    }

    public static boolean setUsedSelectLanguage(Context context, String str) {
        return setPreference(context, "used_select_language", str);
    }

    public static String getUsedSelectLanguage(Context context) {
        // readString gives "" for an absent key; that and a stored empty string both come back as
        // null.
        String value = readString(context, "used_select_language");
        if (TextUtils.isEmpty(value)) {
            value = null;
        }
        return value;
    }

    public static boolean setAuthState(Context context, String account, String str) {
        return setPreference(context, "AUTH_STATE" + account, str);
    }

    public static String getAuthState(Context context, String account) {
        String value = readString(context, "AUTH_STATE" + account);
        if (TextUtils.isEmpty(value)) {
            value = null;
        }
        return value;
    }

    public static boolean setUsedSelectDownload(Context context, String str) {
        return setPreference(context, "used_select_download", str);
    }

    public static String getUsedSelectDownload(Context context) {
        String value = readString(context, "used_select_download");
        if (TextUtils.isEmpty(value)) {
            value = null;
        }
        return value;
    }


    /**
     * The value stored is the second argument, start; account only builds the key.
     */
    public static boolean setSignature(Context context, String start, String account) {
        return setPreference(context, "is_use_signature_" + account, start);
    }

    public static String getSignature(Context context, String account) {
        String value = readString(context, "is_use_signature_" + account);
        if (TextUtils.isEmpty(value)) {
            value = null;
        }
        return value;
    }

    public static boolean setShowGuide(Context context, boolean show) {
        return setPreference(context, "show_guide", show);
    }

    public static boolean getShowGuide(Context context) {
        // Reads false both when the flag was never set and when context is null.
        return readBoolean(context, "show_guide");
    }

    public static boolean setShowChatGuide(Context context, boolean show) {
        return setPreference(context, "show_chat_guide", show);
    }

    public static boolean getShowChatGuide(Context context) {
        return readBoolean(context, "show_chat_guide");
    }

    public static boolean setShowRecycleGuide(Context context, boolean show) {
        return setPreference(context, "show_recycle_guide", show);
    }

    public static boolean getShowRecycleGuide(Context context) {
        return readBoolean(context, "show_recycle_guide");
    }

    public static boolean setShowContactGuide(Context context, boolean show) {
        return setPreference(context, "show_contact_guide", show);
    }

    public static boolean getShowContactGuide(Context context) {
        return readBoolean(context, "show_contact_guide");
    }

    /**
     * Returns "" rather than null when the context or the key is missing, so callers can use
     * TextUtils.isEmpty.
     */
    private static String readString(Context context, String name) {
        String value = "";
        SharedPreferences preference = getPreferences(context);
        if (preference != null) {
            value = preference.getString(name, "");
        }
        return value;
    }

    private static boolean readBoolean(Context context, String name) {
        boolean value = false;
        SharedPreferences preference = getPreferences(context);
        if (preference != null) {
            value = preference.getBoolean(name, false);
        }
        return value;
    }

    /**
     * The type of defValue picks the getter. For example, a default of 5 reads with getInt and a
     * default of 5L reads with getLong. A null or unsupported default is returned unread. If a key
     * is stored under another type, SharedPreferences throws a ClassCastException.
     */
    public static Object getPreference(Context context, String key, Object defValue) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            if ((defValue instanceof String))
                return preferences.getString(key, (String) defValue);
            if ((defValue instanceof Integer))
                return preferences.getInt(key, (Integer) defValue);
            if ((defValue instanceof Long))
                return preferences.getLong(key, (Long) defValue);
            if ((defValue instanceof Boolean))
                return Boolean.valueOf(preferences.getBoolean(key, (Boolean) defValue));
            if ((defValue instanceof Float)) {
                return preferences.getFloat(key, (Float) defValue);
            }
        }
        return defValue;
    }

    /**
     * Returns false only for a null context. Otherwise it returns true right after apply queues
     * the write, so true does not mean the value is on disk yet.
     */
    public static boolean setPreference(Context context, String key, Object preferenceValue) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if ((preferenceValue instanceof String))
            editor.putString(key, (String) preferenceValue);
        else if ((preferenceValue instanceof Integer))
            editor.putInt(key, (Integer) preferenceValue);
        else if ((preferenceValue instanceof Long))
            editor.putLong(key, (Long) preferenceValue);
        else if ((preferenceValue instanceof Boolean))
            editor.putBoolean(key, (Boolean) preferenceValue);
        else if ((preferenceValue instanceof Float)) {
            editor.putFloat(key, (Float) preferenceValue);
        }
        else if (preferenceValue == null) {
            // A null value deletes the key, so later reads return their defaults.
            editor.remove(key);
        }
        else {
            // Any other object is saved as its toString() text and reads back only as a String.
            editor.putString(key, preferenceValue.toString());
        }
        apply(editor);
        return true;
    }

    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return context.getSharedPreferences("com.lannoro.sigma.setting_info", 0);
    }

    private static void apply(@NonNull SharedPreferences.Editor editor) {
        try {
            // apply() updates memory at once and writes to disk asynchronously; commit() in the
            // fallback writes synchronously.
            editor.apply();
        } catch (AbstractMethodError unused) {
            // Editor implementations without apply() fall back to commit()
            editor.commit();
        }
    }
}
