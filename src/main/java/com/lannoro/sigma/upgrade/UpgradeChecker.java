/*
 * Decides whether to offer an app upgrade and reports through an UpgradeListener. checkUpgrade
 * first replays the last server answer cached in SettingPrefs and stops if it already shows a
 * newer or forced version. Otherwise, unless forced, it limits network checks to one per 24 hours,
 * then fetches a JSON list of releases and takes the first "android" entry. dispatchResult
 * compares versions against the installed version code and calls onUpgradeAvailable, and the
 * fetched entry is cached with the current time.
 */
package com.lannoro.sigma.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.lannoro.lib.request.HttpManager;
import com.lannoro.lib.callback.StringResponseCallback;
import com.lannoro.lib.util.DeviceInfo;
import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.sigma.helper.SettingPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeChecker {

    /**
     * The static field is set at class initialisation, so this never returns null.
     */
    public static UpgradeChecker getInstance() {
        return instance;
    }

    private static UpgradeChecker instance = new UpgradeChecker();

    @SuppressWarnings("HardCodedStringLiteral")
    public void checkUpgrade(final Context context, boolean forceCheck, String tag, final UpgradeListener upgradeListener) {
        // Cache defaults are 0 and "", so on a first run the empty apkUrl skips the replay.
        int versonCode = (int) SettingPrefs.getPreference(context, "upgrade_version_code", 0);
        int forcedVersonCode = (int) SettingPrefs.getPreference(context, "upgrade_forced_version", 0);
        String versiontName = (String) SettingPrefs.getPreference(context, "upgrade_version_name", "");
        String apkUrl = (String) SettingPrefs.getPreference(context, "upgrade_apk_url", "");

        int installedCode = DeviceInfo.getVersionCode(context);
        // With installed code 10, cached versionCode 12 and an apkUrl, dispatchResult reports a
        // new version and returns true, so no request is made.
        if (!TextUtils.isEmpty(apkUrl)
                && (versonCode > installedCode || forcedVersonCode > installedCode)
                && dispatchResult(
                context,
                versonCode,
                forcedVersonCode,
                versiontName,
                null,
                apkUrl,
                upgradeListener)) {
            return;
        }

        if (!forceCheck) {
            long lastNotificationTime = (long) SettingPrefs.getPreference(context, "upgrade_version_time", 0L);
            // 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int; a check stored 5 hours
            // earlier returns here without any listener call.
            if (lastNotificationTime > 0 &&
                    System.currentTimeMillis() - lastNotificationTime < 24 * 3600 * 1000)// 每天只允许提示一次
                return;
        }

        // Without a network the method returns silently, and neither onStart nor onFinish is
        // called.
        if (!NetworkUtils.isNetworkAvailable(context)) return;

        upgradeListener.onStart();
        // Setting "upgrade_url" points the check at another server (a local one on a test machine).
        String url = (String) SettingPrefs.getPreference(context, "upgrade_url", "https://upgrade.example/data/upgrade.json");
        HttpManager
                .newGetRequest()
                .setTag(tag)
                .setUrl(url)
                .build()
                .execute(new StringResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        String json = (String) data;

                        // On a parse failure onError is reported and jsonArray stays null, so the
                        // loop below is skipped.
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            upgradeListener.onError(e);
                        }

                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Only the first entry whose channel is "android" is used, and break
                            // stops there.
                            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                if (jsonObject.optString("channel").equals("android")) {
                                    // optInt yields 0 for a missing field, so an entry without
                                    // forcedUpgradeVersion never forces an upgrade.
                                    int versionCode = jsonObject.optInt("versionCode");
                                    int forcedVersionCode = jsonObject.optInt("forcedUpgradeVersion");
                                    String versionName = jsonObject.optString("versionName");
                                    String message = jsonObject.optString("message");
                                    String apkUrl = jsonObject.optString("apkUrl");

                                    // Called whether or not anything is newer, so the listener
                                    // also learns of "no update"; the cache and timestamp are
                                    // refreshed either way.
                                    dispatchResult(context, versionCode, forcedVersionCode, versionName, message, apkUrl, upgradeListener);

                                    SettingPrefs.setPreference(context, "upgrade_version_code", versionCode);
                                    SettingPrefs.setPreference(context, "upgrade_forced_version", forcedVersionCode);
                                    SettingPrefs.setPreference(context, "upgrade_version_name", versionName);
                                    SettingPrefs.setPreference(context, "upgrade_version_time", System.currentTimeMillis());
                                    SettingPrefs.setPreference(context, "upgrade_apk_url", apkUrl);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        upgradeListener.onError(throwable);
                    }

                    @Override
                    public void onFinish() {
                        upgradeListener.onFinish();
                    }
                });
    }

    /**
     * For example, with installed 10, versionCode 11 and forced 9, the result is new but not
     * forced. message is null on the replay path, and isLauncher is always passed as false.
     */
    private boolean dispatchResult(Context context,
                                   int versionCode,
                                   int forcedVersionCode,
                                   String versionName,
                                   String message,
                                   String apkUrl,
                                   UpgradeListener upgradeListener) {


        int currentCode = DeviceInfo.getVersionCode(context);
        boolean hasNewVersion = versionCode > currentCode;
        boolean needForcedUpgrade = currentCode < forcedVersionCode;

        upgradeListener.onUpgradeAvailable(hasNewVersion,
                needForcedUpgrade,
                versionName,
                message,
                apkUrl,
                false);

        // Only the cached-replay caller reads this; it is true when either flag is set.
        return hasNewVersion || needForcedUpgrade;
    }
}
