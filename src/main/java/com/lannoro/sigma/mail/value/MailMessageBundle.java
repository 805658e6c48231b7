/*
 * Copies a few fields of a MailMessageInfo into public, Serializable fields, turning mailUid into
 * a String. mailNumber is not set by the constructor and stays 0.
 */
package com.lannoro.sigma.mail.value;

import com.lannoro.sigma.mail.model.MailMessageInfo;

import java.io.Serializable;

/**
 * Mail Message Bundle
 */
public class MailMessageBundle implements Serializable {

    public Long mailMessageId;

    public String ownerEmail;

    public String mailUid;

    public String subject;

    public String title;

    public int mailNumber;

    public MailMessageBundle ( MailMessageInfo mailMessageInfo ) {
        mailMessageId = mailMessageInfo.getId();
        ownerEmail = mailMessageInfo.getOwnerEmail();
        // String.valueOf turns the numeric uid into text, for example 1234 into "1234".
        mailUid = String.valueOf(mailMessageInfo.getMailUid());
        subject = mailMessageInfo.getSubject();
        title = mailMessageInfo.getTitle();
    }


}
