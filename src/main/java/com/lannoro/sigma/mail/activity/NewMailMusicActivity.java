/*
 * Lets the user choose one of four new-mail sounds, each shown as a row with a check box, and
 * stores the choice through MailRemindSettings. bindButterKnife makes this activity the click
 * listener of all four rows and checks the box for the stored value. onClick keeps exactly one box
 * checked, saves the code for the clicked row and posts EventFilter type 36. Clicking the row that
 * is already checked changes nothing.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.mail.remind.MailRemindSettings;

public class NewMailMusicActivity extends CustomActivity implements View.OnClickListener {

    @Bind(R.id.mail_music_0)
    LinearLayout mailMusic0;
    @Bind(R.id.mail_music_1)
    LinearLayout mailMusic1;
    @Bind(R.id.mail_music_2)
    LinearLayout mailMusic2;
    @Bind(R.id.mail_music_3)
    LinearLayout mailMusic3;
    @Bind(R.id.mail_music_0_check)
    CheckBox mailMusic0Check;
    @Bind(R.id.mail_music_1_check)
    CheckBox mailMusic1Check;
    @Bind(R.id.mail_music_2_check)
    CheckBox mailMusic2Check;
    @Bind(R.id.mail_music_3_check)
    CheckBox mailMusic3Check;

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_new_mail_music, true);
        toolbar.setMainTitle(getString(R.string.new_mail_music));
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));
    }

    @Override
    protected void bindButterKnife() {
        // Listeners and check state are set only after super.bindButterKnife() fills the fields,
        // which are null before that.
        super.bindButterKnife();
        mailMusic0.setOnClickListener(this);
        mailMusic1.setOnClickListener(this);
        mailMusic2.setOnClickListener(this);
        mailMusic3.setOnClickListener(this);

        // Stored codes map to rows: 101, 102 and 103 go to rows 1 to 3, and any other value,
        // including 0, checks row 0. Example: a stored 102 checks only mailMusic2Check.
        int index = MailRemindSettings.getInstance().getMusicRingtone(mContext);
        switch (index){
            case 101:
                mailMusic1Check.setChecked(true);
                break;
            case 102:
                mailMusic2Check.setChecked(true);
                break;
            case 103:
                mailMusic3Check.setChecked(true);
                break;
            default:
                mailMusic0Check.setChecked(true);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so right_out replaces the default exit animation.
        overridePendingTransition(0, R.anim.right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mail_music_0:
                // The guard skips saving and the event when this row is already selected; row 0 is
                // stored as 0, while rows 1 to 3 use 101 to 103.
                if (!mailMusic0Check.isChecked()) {
                    mailMusic0Check.setChecked(true);
                    mailMusic1Check.setChecked(false);
                    mailMusic2Check.setChecked(false);
                    mailMusic3Check.setChecked(false);
                    MailRemindSettings.getInstance().setMusicRingtone(mContext,0);
                    // Posted after the new code has been passed to setMusicRingtone.
                    post(new EventFilter(36,null));
                }
                break;
            case R.id.mail_music_1:
                if (!mailMusic1Check.isChecked()) {
                    mailMusic0Check.setChecked(false);
                    mailMusic1Check.setChecked(true);
                    mailMusic2Check.setChecked(false);
                    mailMusic3Check.setChecked(false);
                    MailRemindSettings.getInstance().setMusicRingtone(mContext,101);
                    post(new EventFilter(36,null));
                }
                break;
            case R.id.mail_music_2:
                if (!mailMusic2Check.isChecked()) {
                    mailMusic0Check.setChecked(false);
                    mailMusic1Check.setChecked(false);
                    mailMusic2Check.setChecked(true);
                    mailMusic3Check.setChecked(false);
                    MailRemindSettings.getInstance().setMusicRingtone(mContext,102);
                    post(new EventFilter(36,null));
                }
                break;
            case R.id.mail_music_3:
                if (!mailMusic3Check.isChecked()) {
                    mailMusic0Check.setChecked(false);
                    mailMusic1Check.setChecked(false);
                    mailMusic2Check.setChecked(false);
                    mailMusic3Check.setChecked(true);
                    MailRemindSettings.getInstance().setMusicRingtone(mContext,103);
                    post(new EventFilter(36,null));
                }
                break;
            // Only the four row ids are registered with this listener, so any other id is ignored.
            default:
                break;
        }
    }

}
