package com.zalvafen.shadows;

import com.zalvafen.MailBaseInfo;

import java.util.Date;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native state of com.zalvafen.MailBaseInfo; filled by ShadowMailer. */
@Implements(MailBaseInfo.class)
public class ShadowMailBaseInfo {
    long uid;
    boolean unread;
    Date receivedDate;
    String subject, title, messageId, trackId, from, to, cc, bcc;

    @Implementation protected void setupNative() {}
    @Implementation protected long uid() { return uid; }
    @Implementation protected boolean unread() { return unread; }
    @Implementation protected Date receivedDate() { return receivedDate; }
    @Implementation protected String subject() { return subject; }
    @Implementation protected String title() { return title; }
    @Implementation protected String messageId() { return messageId; }
    @Implementation protected String trackId() { return trackId; }
    @Implementation protected String from() { return from; }
    @Implementation protected String recipientTO() { return to; }
    @Implementation protected String recipientCC() { return cc; }
    @Implementation protected String recipientBCC() { return bcc; }
}
