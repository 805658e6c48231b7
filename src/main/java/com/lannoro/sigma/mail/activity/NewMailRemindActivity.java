/*
 * Shows and edits the new-mail alert preferences. initEvents loads the alert and vibrate switches
 * from the MailRemindSettings singleton, then wires listeners that write each change straight
 * back. The sound row opens NewMailMusicActivity. showMusicName reads the chosen sound on start
 * and again whenever an event of type 36 arrives on the bus, so the row label follows a choice
 * made on the other screen without reloading this activity.
 */
package com.lannoro.sigma.mail.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.IntentHelper;
import com.lannoro.sigma.mail.remind.MailRemindSettings;
import com.lannoro.sigma.ui.ToggleButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * New-mail alert settings (row "mail_remind" of the settings screen): alert and vibrate switches
 * kept by MailRemindSettings, and the sound row that opens NewMailMusicActivity, whose event 36
 * refreshes the sound shown here.
 */
public class NewMailRemindActivity extends CustomActivity {

    /**
     * Alert and vibrate switches; their checked state mirrors MailRemindSettings, and each change
     * is saved at once.
     */
    private ToggleButton remindSwitch;
    private ToggleButton vibrateSwitch;
    /**
     * Label of the sound row, rewritten only by showMusicName.
     */
    private TextView musicName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event bus must be on for onEventMainThread to receive event 36 from the sound
        // screen.
        super.initActivity(savedInstanceState, ActivityConfig.create().setEventBusEnabled(true));
    }

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_new_mail_remind, true);
        toolbar.setMainTitle(getString(R.string.new_mail_remind));
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));
        remindSwitch = findViewById(R.id.remind_switch);
        vibrateSwitch = findViewById(R.id.vibrate_switch);
        musicName = findViewById(R.id.mail_music_name);
    }

    @Override
    protected void initEvents() {
        final MailRemindSettings settings = MailRemindSettings.getInstance();
        // The initial states are set before the listeners exist, so loading them does not write
        // the same values back to the settings.
        remindSwitch.setChecked(settings.isRemindEnabled(this));
        vibrateSwitch.setChecked(settings.isVibrateEnabled(this));
        remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.setRemindEnabled(mContext, checked);
            }
        });
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.setVibrateEnabled(mContext, checked);
            }
        });
        findViewById(R.id.mail_music_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.openActivity(mContext, NewMailMusicActivity.class);
                // Slides the sound screen in from the right; finish below slides this screen out
                // the same way.
                overridePendingTransition(R.anim.right_in, 0);
            }
        });
        showMusicName();
    }

    /** 0 is the system sound, 101 to 103 the bundled ones (as NewMailMusicActivity stores them). */
    private void showMusicName() {
        // Any stored value outside 101 to 103 falls to the default label, so an unexpected value
        // still shows a name.
        switch (MailRemindSettings.getInstance().getMusicRingtone(this)) {
            case 101:
                musicName.setText(R.string.sound_1);
                break;
            case 102:
                musicName.setText(R.string.sound_2);
                break;
            case 103:
                musicName.setText(R.string.sound_3);
                break;
            default:
                musicName.setText(R.string.sound_default);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventFilter event) {
        // Other event types on the shared bus are ignored.
        if (event != null && event.getEventTypes() == 36) {
            showMusicName();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.right_out);
    }
}
