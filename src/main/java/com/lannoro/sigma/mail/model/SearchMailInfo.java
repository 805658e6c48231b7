/*
 * Holds one search result, carrying a MailFile, a MessageMeta or a MailContactInfo together with
 * two int codes, type and typeStyle. It has no logic of its own: the codes and the filled field
 * are chosen by whoever builds it.
 */
package com.lannoro.sigma.mail.model;

import java.io.Serializable;

/**
 * 搜索邮件相关信息<br>
 */
public class SearchMailInfo implements Serializable {


    private int type;
    private int typeStyle;
    private MailFile mailFile;
    private MessageMeta messageMeta;
    private MailContactInfo mailContactInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeStyle() {
        return typeStyle;
    }

    public void setTypeStyle(int typeStyle) {
        this.typeStyle = typeStyle;
    }

    public MailFile getMailFile() {
        return mailFile;
    }

    public void setMailFile(MailFile mailFile) {
        this.mailFile = mailFile;
    }

    public MessageMeta getMessageMeta() {
        return messageMeta;
    }

    public void setMessageMeta(MessageMeta messageMeta) {
        this.messageMeta = messageMeta;
    }


    public MailContactInfo getMailContactInfo() {
        return mailContactInfo;
    }

    public void setMailContactInfo(MailContactInfo mailContactInfo) {
        this.mailContactInfo = mailContactInfo;
    }
}
