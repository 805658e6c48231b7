package com.lannoro.sigma.activity;

import android.view.View;

import com.lannoro.sigma.R;
import com.lannoro.sigma.helper.IntentHelper;
import com.lannoro.sigma.mail.activity.MailTypeListActivity;

/**
 * First-run screen, opened by the splash when no account is stored: it leads to adding a mailbox.
 */
public class GuideActivity extends CustomActivity {

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_guide, false);
        findViewById(R.id.guide_add_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.openActivity(GuideActivity.this, MailTypeListActivity.class);
                overridePendingTransition(R.anim.activity_open, 0);
            }
        });
    }
}
