package com.lannoro.sigma.mail.remind;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.lannoro.sigma.helper.SettingPrefs;

/**
 *
 *
 * 作用：设置邮箱提醒设置（音频、震动设置）
 */

public final class MailRemindSettings {
    /**
     * 邮件提醒设置实例化对象
     */
    private static MailRemindSettings ourInstance = new MailRemindSettings();

    /**
     * 作用：获取实例化对象
     *
     * @return 实例化对象
     */
    public static MailRemindSettings getInstance() {
        return ourInstance;
    }

    /**
     * 作用：设置邮件提醒是否可用
     *
     * @param context 上下文对象
     * @param enable  是否可用
     */
    public void setRemindEnabled(Context context, boolean enable) {
        // Unset preferences default to reminders on, vibration off and sound 0.
        SettingPrefs.setPreference(context, "pref_mail_remind", enable);
    }

    /**
     * 作用：获取用设置邮件提醒是否可用状态
     *
     * @param context 上下文对象
     * @return 是否可用（true：可用；false：不可用）
     */
    public boolean isRemindEnabled(Context context) {
        boolean alertEnabled =
                (Boolean) SettingPrefs.getPreference(context, "pref_mail_remind", true);
        return alertEnabled;
    }

    /**
     * 作用：设置邮件提醒是否震动（true:震动；false :不震动）
     *
     * @param context 上下文对象
     * @param enable  是否震动
     */
    public void setVibrateEnabled(Context context, boolean enable) {
        // Enabling vibration gives an immediate 300 ms preview.
        SettingPrefs.setPreference(context, "pref_mail_vibrate", enable);
        if (enable) {
            vibrateDevice(context);
        }
    }

    /**
     * 作用：获取是否震动设置
     *
     * @param context 上下文对象
     * @return 是否震动设置
     */
    public boolean isVibrateEnabled(Context context) {
        boolean vibrationEnabled =
                (Boolean) SettingPrefs.getPreference(context, "pref_mail_vibrate", false);
        return vibrationEnabled;
    }

    /**
     * 作用：设置的音频文件
     *
     * @param context 上下文对象
     * @param sound   设置的音频文件（系统默认）
     */
    public void setMusicRingtone(Context context, int sound) {
        SettingPrefs.setPreference(context, "pref_mail_music", sound);
        // The chosen sound is previewed without vibration.
        playRingtone(context, sound, false);
    }

    /**
     * 作用：获取用设置的音频文件
     *
     * @param context 上下文对象
     * @return 设置的音频文件（系统默认）
     */
    public int getMusicRingtone(Context context) {
        int sound =
                (Integer) SettingPrefs.getPreference(context, "pref_mail_music", 0);
        return sound;
    }

    /**
     * 作用：如果可用用播放设置的音频文件
     *
     * @param context 上下文对象
     */
    public void playRemindSound(Context context) {
        if (isRemindEnabled(context)) {
            boolean vibrateEnabled = isVibrateEnabled(context);
            playRingtone(context, getMusicRingtone(context), vibrateEnabled);
        }
    }

    /**
     * 作用：如果支持用播放设置的音频文件和是否震动
     *
     * @param context       上下文对象
     * @param vibrateEnable 是否震动
     */
    public void playRemindSoundWithVibrate(Context context, boolean vibrateEnable) {
        if (isRemindEnabled(context)) {
            playRingtone(context, getMusicRingtone(context), vibrateEnable);
        }
    }

    /**
     * 作用：震动
     * @param context 上下文对象
     */
    private void vibrateDevice(Context context) {
        // Any failure, including a missing vibrator service, is ignored.
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(300);
        } catch (Exception ignore) {
        }
    }

    /**
     * 作用：响铃
     *
     * @param context  上下文对象
     * @param sound    设置的音频文件（系统默认）
     * @param vibrateEnabled    是否震动
     */
    private void playRingtone(Context context, int sound, boolean vibrateEnabled) {
        try {
            Uri notificationSound;
            // Only 101 to 103 select a bundled sound. Every other value, including the default 0,
            // plays the system default notification sound.
            switch (sound) {
                default:
                    notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION
                    );
                    break;
                case 101:
                    notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/2131230720");
                    break;
                case 102:
                    notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/2131230721");
                    break;
                case 103:
                    notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/2131230722");
                    break;
            }
            // Lookup and playback share one try block with vibration. A missing ringtone is
            // skipped so vibration still runs; other errors are swallowed.
            Ringtone rt = RingtoneManager.getRingtone(context, notificationSound);
            if (rt != null) {
                rt.play();
            }
            if (vibrateEnabled) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(300);
            }
        } catch (Exception ignore) {

        }
    }
}
