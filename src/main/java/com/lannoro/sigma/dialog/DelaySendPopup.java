/*
 * Offers send-time choices for a message: a stored number of hours from now, a stored time
 * tonight, a stored time tomorrow, or a date and time picked in dialogs. Labels and times are read
 * from SettingPrefs under the same keys in initViews and again on each click, so a changed
 * preference takes effect on the next tap. Each choice builds a Calendar from the current time and
 * passes its Date to DelaySendListener. The popup dismisses after any click, including the one
 * that opens the picker dialogs.
 */
package com.lannoro.sigma.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lannoro.sigma.R;
import com.lannoro.sigma.helper.SettingPrefs;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DelaySendPopup extends BasePopup implements View.OnClickListener {
    private DelaySendListener listener;
    private View contentView;
    private Context context;

    public DelaySendPopup(Context context, DelaySendListener listener) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0xB0000000);
        this.context = context;
        setListener(listener);
        initViews();
    }

    final View findViewById(@IdRes int id) {
        return contentView.findViewById(id);
    }

    @Override
    protected View createContentView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_send_msg_view, null);
        return contentView;
    }

    private void initViews() {
        LinearLayout delayLayout = (LinearLayout) findViewById(R.id.delay_msg_layout);
        LinearLayout hourItem = (LinearLayout) findViewById(R.id.hour_item);
        LinearLayout todayItem = (LinearLayout) findViewById(R.id.today_item);
        LinearLayout tomorrowItem = (LinearLayout) findViewById(R.id.tomorrow_item);
        LinearLayout selectItem = (LinearLayout) findViewById(R.id.select_item);
        TextView hourTextView = (TextView) findViewById(R.id.hour_textview);
        TextView todayTextView = (TextView) findViewById(R.id.today_textview);
        TextView tomorrowTextView = (TextView) findViewById(R.id.tomorrow_textview);
        ImageView todayImage = (ImageView) findViewById(R.id.send_mail_today);
        ImageView tomorrowImage = (ImageView) findViewById(R.id.send_mail_tomorrow);
        String language = SettingPrefs.getUsedSelectLanguage(context);
        // Only the exact value "en_GB" selects the English images; any other or empty language
        // uses the default ones.
        if (!TextUtils.isEmpty(language) && language.equals("en_GB")) {
            todayImage.setImageResource(R.drawable.chat_btn_today_nor_en);
            tomorrowImage.setImageResource(R.drawable.chat_btn_tom_nor_en);
        } else {
            todayImage.setImageResource(R.drawable.chat_btn_today_nor);
            tomorrowImage.setImageResource(R.drawable.chat_btn_tom_nor);
        }
        // The hour count is stored as a string and defaults to "1". It fills the string
        // placeholder in the after_one_hour text.
        String todayHour = (String) SettingPrefs.getPreference(context, "today_reply_remind", "1");
        hourTextView.setText(String.format(context.getString(R.string.after_one_hour), todayHour));
        // The tonight and tomorrow times are shown exactly as stored. onClick splits them on a
        // colon, so they are expected in "HH:mm" form.
        String tonightTime = (String) SettingPrefs.getPreference(context, "tonight_reply_remind", context.getString(R.string.tonight_time));
        todayTextView.setText(tonightTime);
        String tomorrowTime = (String) SettingPrefs.getPreference(context, "tomorrow_reply_remind", context.getString(R.string.tomorrow_time));
        tomorrowTextView.setText(tomorrowTime);

        hourItem.setOnClickListener(this);
        todayItem.setOnClickListener(this);
        tomorrowItem.setOnClickListener(this);
        selectItem.setOnClickListener(this);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) delayLayout.getLayoutParams();
        layoutParams.setMargins(20, 0, 20, 20);
        delayLayout.setLayoutParams(layoutParams);

        // A touch on the backdrop, outside the item rows, closes the popup without calling the
        // listener.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hour_item:
                if (listener != null) {
                    Calendar calendar = Calendar.getInstance();
                    String todayHour = (String) SettingPrefs.getPreference(context, "today_reply_remind", "1");
                    // Calendar is lenient, so adding hours past midnight rolls the date forward:
                    // at 23:40 with a setting of "1" the result is 00:40 the next day. Seconds are
                    // zeroed, but milliseconds keep their current value because this set call
                    // leaves that field alone.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.HOUR_OF_DAY) + Integer.parseInt(todayHour),
                            calendar.get(Calendar.MINUTE), 0);
                    listener.onTimeSelected(calendar.getTime());
                }
                break;
            case R.id.today_item:
                if (listener != null) {
                    Calendar calendar = Calendar.getInstance();
                    String tonightTime = (String) SettingPrefs.getPreference(context, "tonight_reply_remind",
                            context.getString(R.string.tonight_time));
                    // A stored value without a colon sends nothing, yet the popup still dismisses
                    // below. For "20:30" the split gives hour 20 and minute 30 on today's date.
                    if (tonightTime.contains(":")) {
                        String hour = tonightTime.split(":")[0];
                        String minute = tonightTime.split(":")[1];
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DATE), Integer.parseInt(hour),
                                Integer.parseInt(minute), 0);
                        listener.onTimeSelected(calendar.getTime());
                    }
                }
                break;
            case R.id.tomorrow_item:
                if (listener != null) {
                    Calendar calendar = Calendar.getInstance();
                    String tomorrowTime = (String) SettingPrefs.getPreference(context, "tomorrow_reply_remind",
                            context.getString(R.string.tomorrow_time));
                    if (tomorrowTime.contains(":")) {
                        String hour = tomorrowTime.split(":")[0];
                        String minute = tomorrowTime.split(":")[1];
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DATE) + 1, Integer.parseInt(hour),
                                Integer.parseInt(minute), 0);
                        listener.onTimeSelected(calendar.getTime());
                    }
                }
                break;
            case R.id.select_item:
                if (listener != null) {
                    try {
                        // Sets the JVM default locale to the configuration's locale before the
                        // pickers are built. Any exception here is ignored and the pickers open
                        // anyway.
                        Locale.setDefault(context.getResources().getConfiguration().locale);
                    } catch (Exception e) {
                    }

                    // Starts one minute ahead of now with seconds zeroed. These values seed both
                    // pickers, and the same object later receives the chosen moment.
                    final Calendar selectedTime = Calendar.getInstance();
                    selectedTime.set(selectedTime.get(Calendar.YEAR), selectedTime.get(Calendar.MONTH),
                            selectedTime.get(Calendar.DATE), selectedTime.get(Calendar.HOUR_OF_DAY),
                            selectedTime.get(Calendar.MINUTE) + 1, 0);
                    SilentDatePickerDialog dialog = new SilentDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // The chosen day must not lie before today.
                            Calendar today = Calendar.getInstance();
                            int todayYear = today.get(Calendar.YEAR);
                            int todayMonth = today.get(Calendar.MONTH);
                            // Compares year, then month, then day. On 15 March, 14 March is
                            // rejected, while any later month passes even with a smaller day.
                            if (year < todayYear
                                    || (year == todayYear && month < todayMonth)
                                    || (year == todayYear && month == todayMonth
                                    && dayOfMonth < today.get(Calendar.DATE))) {
                                listener.onTimeInvalid();
                                return;
                            }

                            TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                    // The chosen moment must lie in the future.
                                    selectedTime.set(year, month, dayOfMonth, hour, minute, 0);
                                    // Picking today with a minute that has already passed calls
                                    // onTimeInvalid instead.
                                    if (selectedTime.after(Calendar.getInstance())) {
                                        listener.onTimeSelected(selectedTime.getTime());
                                    } else {
                                        listener.onTimeInvalid();
                                    }
                                }
                            }, selectedTime.get(Calendar.HOUR_OF_DAY), selectedTime.get(Calendar.MINUTE), true);
                            timePickerDialog.show();
                        }
                    }, selectedTime.get(Calendar.YEAR), selectedTime.get(Calendar.MONTH), selectedTime.get(Calendar.DAY_OF_MONTH));
                    // The minimum is set one second before now so that today itself stays
                    // selectable. Earlier days are blocked in the picker and checked again in
                    // onDateSet.
                    dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    dialog.show();
                }
                break;
            default:
                break;
        }
        // Runs for every id, so the popup closes right after a picker dialog is shown. The pickers
        // are separate dialogs and keep their own callbacks.
        dismiss();
    }

    public void setListener(DelaySendListener listener) {
        this.listener = listener;
    }

    /**
     * onTimeInvalid is called only from the custom picker path, when a past day or a past moment
     * is chosen.
     */
    public interface DelaySendListener {
        void onTimeSelected(Date arriveDate);
        void onTimeInvalid();
    }
}
