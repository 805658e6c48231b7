/*
 * Shows a tips screen whose underlined rebind link opens the mail provider list and closes this
 * screen.
 */
package com.lannoro.sigma.mail.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.helper.IntentHelper;

public class MailTipsActivity extends CustomActivity {

    @Bind(R.id.rebind)
    TextView rebind;

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_mail_tips, true);
        setToolbarTitleRes(R.string.message);
        toolbar.setMainTitleRightColor(Color.parseColor("#000000"));
    }

    @Override
    protected void initData() {
        super.initData();

        // OR-ing the flag keeps whatever paint flags the text already has and only adds the
        // underline.
        rebind.getPaint().setFlags(rebind.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        rebind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.openActivity(MailTipsActivity.this, MailTypeListActivity.class);
                overridePendingTransition(R.anim.activity_open, 0);
                // finish() runs after the provider list is started, so going back from that list
                // does not return to this tips screen.
                finish();
            }
        });
    }
}
