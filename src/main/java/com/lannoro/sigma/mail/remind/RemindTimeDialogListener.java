/*
 * Turns a choice in a reminder dialog into a reminder time for one message. Item 0 is now plus a
 * configured number of hours, item 1 is tonight at a configured hour:minute, item 2 is tomorrow at
 * a configured hour:minute, and item 3 opens a date picker followed by a time picker. Accepted
 * times go to scheduleRemind, which stores the time on the message meta, saves it, asks
 * AlarmScheduler for the alarm and reports success. A tonight or custom time that is not in the
 * future goes to onRemindTimeInvalid instead.
 */
package com.lannoro.sigma.mail.remind;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lannoro.sigma.R;
import com.lannoro.sigma.dialog.SilentDatePickerDialog;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.store.MessageMetaQuery;

import java.util.Calendar;
import java.util.Locale;

/**
 * 邮件提醒日期设置对话框监听器
 */
public class RemindTimeDialogListener implements DialogInterface.OnClickListener {
    private Context context;
    private MessageMeta messageMeta;
    private MessageMetaQuery messageRepository;
    /**
     * Read from preferences once in the constructor as hour:minute strings. Later preference
     * changes do not reach an existing listener.
     */
    private String tonightRemindTime;
    private String tomorrowRemindTime;
    /**
     * Hour offset for item 0, defaulting to "1". It is parsed with Integer.parseInt on each click,
     * so a non-numeric value throws.
     */
    private String todayRemindHours;
    private RemindCallback callback;

    /**
     * 设置日期对话框监听的构造方法
     * @param context           上下文对象
     * @param messageMeta       邮件对象
     * @param messageRepository 数据库交互实例对象
     */
    public RemindTimeDialogListener(Context context, MessageMeta messageMeta,
                                    MessageMetaQuery messageRepository,
                                    RemindCallback callback) {
        this.context = context;
        this.messageMeta = messageMeta;
        this.messageRepository = messageRepository;
        // 获取设置中今日、今晚、明天的提醒时间
        todayRemindHours = (String) SettingPrefs.getPreference(context,
                "today_remind", "1");
        tonightRemindTime = (String) SettingPrefs.getPreference(context,
                "tonight_remind", context.getString(R.string.tonight_time));
        tomorrowRemindTime = (String) SettingPrefs.getPreference(context,
                "tomorrow_remind", context.getString(R.string.tomorrow_time));
        setCallback(callback);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped item; any other index does nothing. No branch does
        // anything while callback is null.
        switch (which) {
            case 0:
                if (callback != null && !TextUtils.isEmpty(todayRemindHours)) {
                    // 当前时间加上设置的小时数
                    Calendar calendarTmp = Calendar.getInstance();
                    // Calendar is lenient, so the hour rolls over. At 23:30 with offset 1 the hour
                    // becomes 24, which resolves to 00:30 the next day. Seconds are zeroed, but
                    // milliseconds keep the current value.
                    calendarTmp.set(calendarTmp.get(Calendar.YEAR),
                            calendarTmp.get(Calendar.MONTH),
                            calendarTmp.get(Calendar.DAY_OF_MONTH),
                            calendarTmp.get(Calendar.HOUR_OF_DAY) + Integer.parseInt(todayRemindHours),
                            calendarTmp.get(Calendar.MINUTE),
                            0);
                    scheduleRemind(calendarTmp);
                }
                break;
            case 1:
                if (callback != null && tonightRemindTime.contains(":")) {
                    // Only the first two colon-separated parts are used, so "21:30" gives hour 21
                    // and minute 30.
                    String hours = tonightRemindTime.split(":")[0];
                    String minutes = tonightRemindTime.split(":")[1];
                    Calendar tonightCalendar = Calendar.getInstance();
                    tonightCalendar.set(tonightCalendar.get(Calendar.YEAR),
                            tonightCalendar.get(Calendar.MONTH),
                            tonightCalendar.get(Calendar.DAY_OF_MONTH),
                            Integer.parseInt(hours),
                            Integer.parseInt(minutes),
                            0);
                    // Tonight always means today. Once that time has passed the callback is told
                    // it is invalid; the time does not move to tomorrow.
                    if (tonightCalendar.after(Calendar.getInstance())) {
                        scheduleRemind(tonightCalendar);
                    } else {
                        callback.onRemindTimeInvalid();
                    }
                }
                break;
            case 2:
                if (callback != null && tomorrowRemindTime.contains(":")) {
                    String hours = tomorrowRemindTime.split(":")[0];
                    String minutes = tomorrowRemindTime.split(":")[1];
                    Calendar tomorrowCalendar = Calendar.getInstance();
                    // Day plus one rolls into the next month, so January 31 becomes February 1.
                    // The result is not checked against now.
                    tomorrowCalendar.set(tomorrowCalendar.get(Calendar.YEAR),
                            tomorrowCalendar.get(Calendar.MONTH),
                            tomorrowCalendar.get(Calendar.DAY_OF_MONTH) + 1,
                            Integer.parseInt(hours),
                            Integer.parseInt(minutes),
                            0);
                    scheduleRemind(tomorrowCalendar);
                }
                break;
            case 3:
                if (callback != null) {
                    try {
                        Locale config = context.getResources().getConfiguration().locale;
                        // The JVM default locale is set to the resources' locale before the
                        // pickers are built. Any failure here is ignored.
                        Locale.setDefault(config);
                    } catch (Exception e) {

                    }
                    @SuppressWarnings("deprecation")
                    Calendar customCalendar = Calendar.getInstance();
                    // The start value is one minute ahead with seconds zeroed, so 14:05:40 becomes
                    // 14:06:00. It seeds the initial date and time of both pickers.
                    customCalendar.set(customCalendar.get(Calendar.YEAR),
                            customCalendar.get(Calendar.MONTH),
                            customCalendar.get(Calendar.DAY_OF_MONTH),
                            customCalendar.get(Calendar.HOUR_OF_DAY),
                            customCalendar.get(Calendar.MINUTE) + 1,
                            0);
                    // This is the same object as customCalendar. It is overwritten with the chosen
                    // date and time and then passed to scheduleRemind.
                    final Calendar finalCustomCalendar = customCalendar;
                    SilentDatePickerDialog datePickerDialog = new SilentDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                            // 所选日期的最后一刻不早于当前时间即为有效日期
                            Calendar selectedDay = Calendar.getInstance();
                            // A day is valid if its 23:59:59 is not before now. Today passes, and
                            // the time check below decides; earlier days go straight to
                            // onRemindTimeInvalid.
                            selectedDay.set(year, month, day, 23, 59, 59);
                            if (!selectedDay.before(Calendar.getInstance())) {
                                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
                                        Calendar selectedTime = Calendar.getInstance();
                                        selectedTime.set(year, month, day, hourOfDay, minute, 0);
                                        // The chosen time must be strictly after now, so picking
                                        // the current minute usually fails, because its seconds
                                        // are set to 0.
                                        if (selectedTime.after(Calendar.getInstance())) {
                                            finalCustomCalendar.set(year, month, day, hourOfDay, minute, 0);
                                            scheduleRemind(finalCustomCalendar);
                                        } else {
                                            callback.onRemindTimeInvalid();
                                        }
                                    }
                                }, finalCustomCalendar.get(Calendar.HOUR_OF_DAY), finalCustomCalendar.get(Calendar.MINUTE), true);
                                timePickerDialog.show();
                            } else {
                                callback.onRemindTimeInvalid();
                            }
                        }
                    }, // 默认当前时间
                            customCalendar.get(Calendar.YEAR), customCalendar.get(Calendar.MONTH), customCalendar
                            .get(Calendar.DAY_OF_MONTH));

                    // 设置最小时间
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    datePickerDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 作用：设置今日、今晚、明天、自定义提醒时间后执行的方法
     * @param calendar 提醒的时间calendar实例对象
     */
    public void scheduleRemind(Calendar calendar) {
        // The time is stored on the meta and saved before AlarmScheduler is called. callback is
        // invoked without a null check; the calls from onClick happen only when it is set.
        messageMeta.setDelayTime(calendar.getTime());
        messageMeta.setHasDelay(true);
        messageRepository.updateMeta(messageMeta);
        AlarmScheduler.getInstance().scheduleAlarm(messageMeta, calendar, context);
        callback.onRemindScheduled();
    }

    public void setCallback(RemindCallback callback) {
        this.callback = callback;
    }

    /**
     * 作用：申请提醒后通知所在视图的回调接口
     *
     */
    public interface RemindCallback {
        /**
         * 作用：申请提醒失败
         */
        void onRemindTimeInvalid();

        /**
         * 作用：成功设置提醒
         */
        void onRemindScheduled();
    }
}
