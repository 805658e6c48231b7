/*
 * Forwards a mail alarm broadcast to AlarmService, copying the owner email, title, track id, date,
 * type and message id extras from the intent; a missing Type extra defaults to 0.
 */
package com.lannoro.sigma.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannoro.sigma.intentservice.AlarmService;

import java.util.Date;

/**
 * 功能:邮件提醒的广播接收
 */
public class MailAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context,Intent intent) {

        AlarmService.startAlarmService(
                context,
                intent.getStringExtra("OwnerEmail"),
                intent.getStringExtra("Title"),
                intent.getStringExtra("TrackId"),
                (Date) intent.getSerializableExtra("date"),
                intent.getIntExtra("Type",0),
                intent.getStringExtra("MessageID"));
    }

}
