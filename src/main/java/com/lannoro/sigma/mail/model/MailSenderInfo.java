/*
 * Holds an outgoing mail as a Serializable object: addresses, subject, body, attachment paths,
 * HTML and reply flags, and fields that link it to an existing message (sigmaId, replyMailId,
 * trackId, folderName, mailUid, sendMessageId). One constructor copies these from a
 * MailMessageInfo, and the other fields are set through setters. isReply is derived by comparing
 * the message's sender with the address passed in, and the other values are copied across.
 */
package com.lannoro.sigma.mail.model;

import java.io.Serializable;

/**
 * 邮件信息<br>
 */
public class MailSenderInfo implements Serializable {
    /**
     * A fixed value, so serialized instances stay readable after changes that keep the field
     * layout compatible.
     */
    private static final long serialVersionUID = 1166536715094287657L;

    private String fromAddress; // 邮件发送者的地址
    private String toAddress; // 邮件接收者的地址
    private String ccAddress;
    private String subject; // 邮件主题
    private String content; // 邮件文本内容
    private String[] attachFileNames; // 附件文件的路径

    private boolean isHtml;
    private boolean replyAll;

    private boolean isReply;

    private String sigmaId;
    private String replyMailId;
    /**
     * Defaults to "" for instances from the no-argument constructor; the MailMessageInfo
     * constructor overwrites it with the message's value, which may be null.
     */
    private String trackId = "";
    private String folderName;
    private long mailUid;

    private String sendMessageId;

    public MailSenderInfo() {
    }

    /**
     * Uses the message owner's address as the sender, and the message's To and CC as the
     * recipients.
     */
    public MailSenderInfo (MailMessageInfo mailMessageInfo, String email) {
        this.fromAddress = mailMessageInfo.getOwnerEmail();
        this.toAddress = mailMessageInfo.getRecipientTO();
        this.ccAddress = mailMessageInfo.getRecipientCC();
        this.subject = mailMessageInfo.getSubject();
        this.content = mailMessageInfo.getMailBody();
        this.sigmaId = mailMessageInfo.getSigmaId();
        this.trackId = mailMessageInfo.getTrackId();
        this.folderName = mailMessageInfo.getFolderName();
        this.mailUid = mailMessageInfo.getMailUid();
        this.isReply = !mailMessageInfo.getFrom().equals(email);
        // Carries the source message's id into sendMessageId.
        this.sendMessageId = mailMessageInfo.getMessageID();
    }

    public String getSendMessageId() {
        return sendMessageId;
    }

    public void setSendMessageId(String sendMessageId) {
        this.sendMessageId = sendMessageId;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getCcAddress() {
        return ccAddress;
    }

    public void setCcAddress(String toAddress) {
        this.ccAddress = toAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Stores the array reference itself, so later changes the caller makes to the array are
     * visible here.
     */
    public void setAttachFileNames(String[] fileNames) {
        this.attachFileNames = fileNames;
    }

    public void setHtml(boolean isHtml) {
        this.isHtml = isHtml;
    }

    public String getSigmaId() {
        return sigmaId;
    }

    public void setSigmaId(String sigmaId) {
        this.sigmaId = sigmaId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
