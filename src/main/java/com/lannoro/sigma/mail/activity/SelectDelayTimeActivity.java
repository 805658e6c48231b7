/*
 * Lets the user set three delay presets: an hour offset for today, and clock times for tonight and
 * tomorrow. Clicking a row reads the current value from SettingPrefs and opens a picker preset to
 * it. When the user makes a choice, the new value is written back under the same key and the row's
 * label is updated. initData fills the labels from those keys when the screen loads. The
 * isReplyMode flag, taken from the REPLY intent extra, chooses between two key sets
 * ("*_reply_remind" and "*_remind"), so reply delays and ordinary delays are stored apart.
 */
package com.lannoro.sigma.mail.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;

import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.ui.WheelView;

import java.util.Arrays;

public class SelectDelayTimeActivity extends CustomActivity {

    @Bind(R.id.today_time)
    TextView todayTime;
    @Bind(R.id.today_layout)
    LinearLayout todayLayout;
    @Bind(R.id.tonight_time)
    TextView tonightTime;
    @Bind(R.id.tonight_layout)
    LinearLayout tonightLayout;
    @Bind(R.id.tomorrow_time)
    TextView tomorrowTime;
    @Bind(R.id.tomorrow_layout)
    LinearLayout tomorrowLayout;

    /**
     * The wheel lists one to eight hours in order, so a stored value n sits at index n - 1. For
     * example, a stored "3" selects index 2. The preference saved is the item string itself.
     */
    private final String[] hourOptions = { "1", "2", "3", "4", "5", "6", "7", "8" };

    /**
     * Stays false unless the REPLY extra is present. The click listeners read the field at click
     * time, so they always use its current value rather than the value at registration.
     */
    boolean isReplyMode;

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_select_delay_time, true);

        toolbar.setMainTitle(getString(R.string.delay_select));
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));

        if (getIntent().hasExtra("REPLY")) {
            isReplyMode = getIntent().getBooleanExtra("REPLY", false);
        }
    }

    @Override
    protected void bindButterKnife() {
        super.bindButterKnife();

        todayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String todayTimeStr;
                if (isReplyMode) {
                    todayTimeStr = (String)SettingPrefs.getPreference(SelectDelayTimeActivity.this, "today_reply_remind", "1");
                } else {
                    todayTimeStr = (String)SettingPrefs.getPreference(SelectDelayTimeActivity.this, "today_remind", "1");
                }
                // An empty stored value falls back to 1, the same as the "1" default used when
                // nothing is stored, so a first open selects the first option.
                int idx = TextUtils.isEmpty(todayTimeStr) ? 1 : Integer.parseInt(todayTimeStr);

                View view = LayoutInflater.from(SelectDelayTimeActivity.this).inflate(R.layout.wheel_view, null);
                final WheelView wheelView = (WheelView)view.findViewById(R.id.wheel_view_wv);
                wheelView.setOffset(2);
                wheelView.setItems(Arrays.asList(hourOptions));
                wheelView.setSeletion(idx - 1);
                // The choice is saved as soon as the wheel reports it. The dialog's positive
                // button has no listener and only closes the dialog.
                wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

                    @Override
                    public void onHourSelected(int selectedIndex, String item) {
                        if (isReplyMode) {
                            SettingPrefs.setPreference((Context) SelectDelayTimeActivity.this, "today_reply_remind", (Object) item);
                        } else {
                            SettingPrefs.setPreference((Context) SelectDelayTimeActivity.this, "today_remind", (Object) item);
                        }
                        // The label is "+" followed by the hour count and the R.string.hour text,
                        // so item "4" gives "+4" then that text. initData builds the label in the
                        // same form.
                        todayTime.setText("+" + item + getString(R.string.hour));
                    }
                });

                new AlertDialog.Builder(SelectDelayTimeActivity.this).setTitle(getString(R.string.today))
                    .setView(view)
                    .setPositiveButton(getString(R.string.sure), null)
                    .show();
            }
        });

        tonightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tonight's value is kept as "HH:mm". The R.string.tonight_time default must use
                // the same hour:minute form, because the picker's start hour and minute are parsed
                // from the parts on either side of the ':'.
                String tonightTimeStr;
                if (isReplyMode) {
                    tonightTimeStr = (String)SettingPrefs.getPreference(SelectDelayTimeActivity.this, "tonight_reply_remind", getString(R.string.tonight_time));
                } else {
                    tonightTimeStr = (String)SettingPrefs.getPreference(SelectDelayTimeActivity.this, "tonight_remind", getString(R.string.tonight_time));
                }

                // The final true argument puts the picker in 24-hour mode, which matches the 0-23
                // hours that onTimeSet stores.
                TimePickerDialog dialog = new TimePickerDialog(SelectDelayTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Pads single digits so the saved text always has two-digit fields: hour 9
                        // and minute 5 become "09:05", while 21:30 stays "21:30". The label shows
                        // exactly the text that is saved, so the next open parses it back
                        // unchanged.
                        String hourStr = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
                        String minuteStr = minute < 10 ? "0" + minute : minute + "";

                        if (isReplyMode) {
                            SettingPrefs.setPreference((Context) SelectDelayTimeActivity.this, "tonight_reply_remind", (Object) (hourStr + ":" + minuteStr));
                        } else {
                            SettingPrefs.setPreference((Context) SelectDelayTimeActivity.this, "tonight_remind", (Object) (hourStr + ":" + minuteStr));
                        }
                        tonightTime.setText(hourStr + ":" + minuteStr);
                    }
                }, Integer.parseInt(tonightTimeStr.split(":")[0]), Integer.parseInt(tonightTimeStr.split(":")[1]), true);
                dialog.show();
            }
        });

        tomorrowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same flow as the tonight row, but with the tomorrow keys and
                // R.string.tomorrow_time as the default.
                String tomorrowTimeStr;
                if (isReplyMode) {
                    tomorrowTimeStr = (String)SettingPrefs.getPreference(SelectDelayTimeActivity.this, "tomorrow_reply_remind",
                                                                         getString(R.string.tomorrow_time));
                } else {
                    tomorrowTimeStr = (String)SettingPrefs.getPreference(SelectDelayTimeActivity.this, "tomorrow_remind",
                                                                         getString(R.string.tomorrow_time));
                }
                TimePickerDialog dialog = new TimePickerDialog(SelectDelayTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hourStr = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
                        String minuteStr = minute < 10 ? "0" + minute : minute + "";
                        if (isReplyMode) {
                            SettingPrefs.setPreference((Context) SelectDelayTimeActivity.this, "tomorrow_reply_remind", (Object) (hourStr + ":" + minuteStr));
                        } else {
                            SettingPrefs.setPreference((Context) SelectDelayTimeActivity.this, "tomorrow_remind", (Object) (hourStr + ":" + minuteStr));
                        }
                        tomorrowTime.setText(hourStr + ":" + minuteStr);
                    }
                }, Integer.parseInt(tomorrowTimeStr.split(":")[0]), Integer.parseInt(tomorrowTimeStr.split(":")[1]), true);
                dialog.show();
            }
        });
    }

    @Override
    protected void initData() {
        // Everything below reads isReplyMode, so the labels follow the REPLY extra only if
        // initViews has already run.
        super.initData();

        String todayTimeStr;
        if (isReplyMode) {
            todayTimeStr = (String)SettingPrefs.getPreference(SelectDelayTimeActivity.this, "today_reply_remind", "1");
        } else {
            todayTimeStr = (String)SettingPrefs.getPreference(SelectDelayTimeActivity.this, "today_remind", "1");
        }
        // Empty stored text shows "+1" hours, the value the today picker also treats as its
        // default.
        if (!TextUtils.isEmpty(todayTimeStr)) {
            todayTime.setText("+" + todayTimeStr + getString(R.string.hour));
        } else {
            todayTime.setText("+1" + getString(R.string.hour));
        }

        String tonightTimeStr;
        if (isReplyMode) {
            tonightTimeStr = (String)SettingPrefs.getPreference(SelectDelayTimeActivity.this, "tonight_reply_remind", getString(R.string.tonight_time));
        } else {
            tonightTimeStr = (String)SettingPrefs.getPreference(SelectDelayTimeActivity.this, "tonight_remind", getString(R.string.tonight_time));
        }
        // An empty stored time is shown as the resource default instead, the same string used when
        // no value is stored.
        if (!TextUtils.isEmpty(tonightTimeStr)) {
            tonightTime.setText(tonightTimeStr);
        } else {
            tonightTime.setText(getString(R.string.tonight_time));
        }

        String tomorrowTimeStr;
        if (isReplyMode) {
            tomorrowTimeStr = (String)SettingPrefs.getPreference(SelectDelayTimeActivity.this, "tomorrow_reply_remind", getString(R.string.tomorrow_time));
        } else {
            tomorrowTimeStr = (String)SettingPrefs.getPreference(SelectDelayTimeActivity.this, "tomorrow_remind", getString(R.string.tomorrow_time));
        }

        // Same rule as for tonight, using the tomorrow default.
        if (!TextUtils.isEmpty(tomorrowTimeStr)) {
            tomorrowTime.setText(tomorrowTimeStr);
        } else {
            tomorrowTime.setText(getString(R.string.tomorrow_time));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that it applies to this closing transition: no enter
        // animation for the screen returned to, and R.anim.right_out for this one.
        overridePendingTransition(0, R.anim.right_out);
    }
}
