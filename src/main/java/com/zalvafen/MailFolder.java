/*
 * Natively held folder record: a name, total, new and unread message counts as longs, and an int
 * folder type; Mailer.fetchFolders returns lists of these.
 */
package com.zalvafen;

public class MailFolder extends NativeObject {
    public MailFolder() {
        setupNative();
    }

    private native void setupNative();

    public native String name();

    public native void setName(String name);

    public native long messageCount();

    public native void setMessageCount(long messageCount);

    public native long newMessageCount();

    public native void setNewMessageCount(long count);


    public native long unreadMessageCount();

    public native void setUnreadMessageCount(long unreadCount);

    public native int folderType();

    public native void setFolderType(int folderType);
}
