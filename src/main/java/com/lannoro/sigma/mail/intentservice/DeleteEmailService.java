/*
 * Deletes mail messages on the IntentService worker thread: it reads a serialized message list
 * from an intent carrying its action, finds the account that owns the first message in the current
 * session, and connects a MailAccountSync transport. Only when connect succeeds is the whole list
 * handed to collectFlags, and the transport is closed afterwards.
 */
package com.lannoro.sigma.mail.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.store.MailAccountSync;
import com.lannoro.sigma.mail.store.MailTransport;

import java.util.ArrayList;

/**
 * 连接邮箱服务器，删除传入的邮件
 */
public class DeleteEmailService extends IntentService {

    public DeleteEmailService() {
        super("DeleteEmailService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null && intent.getAction().equals("com.lannoro.sigma.mail.DeleteEmailService")) {
            final ArrayList<MailMessageInfo> deleteEmailList = (ArrayList<MailMessageInfo>) intent.getSerializableExtra("com.lannoro.sigma.mail.extra.DeleteEmail");
            if (deleteEmailList.size() > 0) {
                MailAccountInfo mailAccountInfo = null;

                if (CustomApplication.getSession() != null) {
                    // The account is chosen from the first message's owner alone and then used for
                    // the whole list.
                    mailAccountInfo = CustomApplication.getSession().findAccount(deleteEmailList.get(0).getOwnerEmail());
                }

                if (mailAccountInfo != null) {
                    MailTransport transport = new MailAccountSync(this, mailAccountInfo);
                    boolean isConnected = transport.connect();
                    if (isConnected) {
                        transport.collectFlags(deleteEmailList);
                    }
                    // close runs whether or not connect succeeded.
                    transport.close();
                }
            }
        }
    }
}
