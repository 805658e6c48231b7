package com.zalvafen.shadows;

import com.zalvafen.MailFolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native state of com.zalvafen.MailFolder; filled by ShadowMailer.fetchFolders. */
@Implements(MailFolder.class)
public class ShadowMailFolder {
    String name;
    long messageCount, newMessageCount, unreadMessageCount;
    int folderType;

    @Implementation protected void setupNative() {}
    @Implementation protected String name() { return name; }
    @Implementation protected long messageCount() { return messageCount; }
    @Implementation protected long newMessageCount() { return newMessageCount; }
    @Implementation protected long unreadMessageCount() { return unreadMessageCount; }
    @Implementation protected int folderType() { return folderType; }
}
