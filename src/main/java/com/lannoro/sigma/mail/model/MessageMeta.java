/*
 * Holds one row of the mail list, keyed by the title joined with the trackId through getKey. It is
 * built either from all of its values, empty with setters, or from a MailMessageInfo. The
 * MailMessageInfo path cuts the preview to 50 characters and sets the counts to one message with
 * none unread. It then picks the shown address from the sender for folder type 1, and otherwise
 * from the To field and then the CC field, removing quote characters. The UI flags isValided,
 * isChanged and isChecked are not set by any constructor and start as false.
 */
package com.lannoro.sigma.mail.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 信件列表节点meta数据<br>
 * 以 title + trackId 作为键
 */
public class MessageMeta implements Serializable {

    /**
     * Starts false and changes only through setValided; no constructor sets it.
     */
    private boolean isValided;

    /**
     * Starts false and changes only through setChanged.
     */
    private boolean isChanged;

    /**
     * 如果该邮件被选中
     */
    private boolean isChecked;

    /**
     * A fixed value, so serialized instances stay readable after changes that keep the field
     * layout compatible.
     */
    private static final long serialVersionUID = 6831944546575316780L;
    private Long id;

    /**
     * 邮件归属人
     */
    private String ownerEmail;

    /**
     * 邮件主题
     */
    private String title;

    /**
     * 邮件主体内容(最多50个字符)
     */
    private String newMessage;

    /**
     * 邮件跟踪Id
     */
    private String trackId;

    /**
     * 邮件总数
     */
    private int messageCount;

    /**
     * 未读邮件数量
     */
    private int unreadMessageCount;

    /**
     * 邮件收件时间
     */
    private Date receivedDate;

    /**
     * 邮件发件人
     */
    private String from;

    /**
     * 用户头像颜色id
     */
    private int userPhotoColor;

    private boolean hasAttachment;

    /**
     * The delay, recycle and attachment flags are set only through the full constructor or the
     * setters, except that the MailMessageInfo constructor also copies hasAttachment.
     */
    private boolean hasDelay;
    private Date delayTime;
    private boolean hasRecycle;
    /**
     * No constructor sets it, so it keeps its default of 0.
     */
    private int type;

    public boolean isValided() {
        return isValided;
    }

    public void setValided(boolean isValided) {
        this.isValided = isValided;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(String newMessage) {
        this.newMessage = newMessage;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getUserPhotoColor() {
        return userPhotoColor;
    }

    public void setUserPhotoColor(int userPhotoColor) {
        this.userPhotoColor = userPhotoColor;
    }

    public boolean hasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public boolean hasDelay() {
        return hasDelay;
    }

    public void setHasDelay(boolean hasDelay) {
        this.hasDelay = hasDelay;
    }

    public Date getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(Date delayTime) {
        this.delayTime = delayTime;
    }

    public boolean hasRecycle() {
        return hasRecycle;
    }

    public void setHasRecycle(boolean hasRecycle) {
        this.hasRecycle = hasRecycle;

    }

    /**
     * The UI flags and type are not parameters here, so they stay false and 0.
     */
    public MessageMeta(Long id, String ownerEmail, String title,
                       String newMessage, String trackId, int messageCount,
                       int unreadMessageCount, Date receivedDate,
                       String from, int userPhotoColor, boolean hasAttachment,
                       boolean hasDelay, Date delayTime, boolean hasRecycle) {
        this.id = id;
        this.ownerEmail = ownerEmail;
        this.title = title;
        this.newMessage = newMessage;
        this.trackId = trackId;
        this.messageCount = messageCount;
        this.unreadMessageCount = unreadMessageCount;
        this.receivedDate = receivedDate;
        this.from = from;
        this.userPhotoColor = userPhotoColor;
        this.hasAttachment = hasAttachment;
        this.hasDelay = hasDelay;
        this.delayTime = delayTime;
        this.hasRecycle = hasRecycle;

    }

    public MessageMeta() {

    }

    /**
     * Leaves id, userPhotoColor and the delay and recycle fields at their defaults; only the
     * listed values come from the message.
     */
    public MessageMeta(MailMessageInfo messageMeta) {
        this.ownerEmail = messageMeta.getOwnerEmail();
        this.title = messageMeta.getTitle();

        String newmInfo = messageMeta.getMessage();

        // TextUtils.isEmpty covers both null and "", so substring only runs on real text, and a
        // null preview stays null.
        if (!TextUtils.isEmpty(newmInfo)) {
            // Length is counted in UTF-16 units. Example: a 120-character body keeps indices 0 to
            // 49, while a body of exactly 50 characters is kept whole.
            if (newmInfo.length() > 50) {
                newmInfo = newmInfo.substring(0, 50);
            }
        }

        this.newMessage = newmInfo;
        this.trackId = messageMeta.getTrackId();
        this.receivedDate = messageMeta.getReceivedDate();

        // The new row stands for a single message with nothing unread.
        this.messageCount = 1;
        this.unreadMessageCount = 0;

        if ( 1 == messageMeta.getFolderType() ) {
            this.from = messageMeta.getFrom().replace("'", "").replace("\"", "");
        } else if ( !TextUtils.isEmpty(messageMeta.getRecipientTO()) ) {
            this.from = messageMeta.getRecipientTO().replace("'", "").replace("\"", "");
        } else if ( !TextUtils.isEmpty(messageMeta.getRecipientCC()) ) {
            this.from = messageMeta.getRecipientCC().replace("'", "").replace("\"", "");
        }

        this.hasAttachment = messageMeta.isHasAttachment();
    }

    /**
     * Joins the two strings with no separator, and a null part turns into the text "null".
     * Example: title "Hi" with trackId "42" gives "Hi42".
     */
    public String getKey () {
        return title + trackId;
    }
}
