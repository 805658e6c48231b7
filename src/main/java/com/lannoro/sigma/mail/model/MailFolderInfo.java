/*
 * Holds one owner's mail folder: its names, three message counts and an int type code, all plain
 * mutable fields with getters and setters. An instance is filled from a library MailFolder, from
 * every field at once, or through setters after the no-argument constructor. hasCountChanged
 * compares two instances by their counts alone, and isSystemFolder classifies the folder by its
 * type code.
 */
package com.lannoro.sigma.mail.model;

import com.zalvafen.MailFolder;

/**
 * 存放邮箱文件夹内容信息<br>
 */
public class MailFolderInfo {

    /**
     * Stays null for instances built from a MailFolder; only the full constructor or setId gives
     * it a value.
     */
    private Long id;

    /**
     * 邮箱所属人
     */
    private String ownerEmail;

    private String name;

    private String shortName;

    private String fullName;

    private int messageCount;

    private int newMessageCount;

    private int unreadMessageCount;

    /**
     * Read by isSystemFolder; any value other than 1 or 2 counts as not a system folder.
     */
    private int folderType;

    /**
     * Leaves every reference null and every count and the type at 0 until the setters run.
     */
    public MailFolderInfo () {

    }

    /**
     * Snapshot of a zalvafen folder. name, shortName and fullName all take folder.name(), so
     * they agree here but may differ through the full constructor. Counts are cast to int, so
     * values beyond int range wrap.
     */
    public MailFolderInfo(String ownerId, MailFolder folder) {
        this.ownerEmail = ownerId;
        this.name = folder.name();
        this.shortName = folder.name();
        this.fullName = folder.name();
        this.messageCount = (int) folder.messageCount();
        this.newMessageCount = (int) folder.newMessageCount();
        this.unreadMessageCount = (int) folder.unreadMessageCount();
        this.folderType = folder.folderType();
    }

    /**
     * Copies each argument unchanged with no checks, so negative counts or null names are kept as
     * given.
     */
    public MailFolderInfo(Long id, String ownerEmail, String name, String shortName, String fullName,
                          int messageCount, int newMessageCount, int unreadMessageCount, int folderType) {
        this.id = id;
        this.ownerEmail = ownerEmail;
        this.name = name;
        this.shortName = shortName;
        this.fullName = fullName;
        this.messageCount = messageCount;
        this.newMessageCount = newMessageCount;
        this.unreadMessageCount = unreadMessageCount;
        this.folderType = folderType;
    }

    /**
     * 比较邮件计数是否与另一个文件夹不同
     */
    public boolean hasCountChanged(MailFolderInfo other) {
        // Only the three counts take part; id, owner, names and folderType are ignored. Example:
        // both have 10 messages and 0 new, but unread is 3 against 2, so the result is true. A
        // null other throws NullPointerException.
        return (messageCount != other.messageCount)
                || (newMessageCount != other.newMessageCount)
                || (unreadMessageCount != other.unreadMessageCount);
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    /**
     * 是否为系统文件夹(类型 1 或 2)
     */
    public boolean isSystemFolder() {
        // Example: folderType 2 gives true, while 0 or 3 gives false.
        return 1 == folderType || 2 == folderType;
    }
}
