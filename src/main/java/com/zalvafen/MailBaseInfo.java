/*
 * Header-level data for one message, held natively: subject, sender, recipients, folder, uid, read
 * flag, type, message ID, references, track ID and more, each read and written through native
 * accessors. Several Mailer fetch methods return lists of it.
 */
package com.zalvafen;

import java.util.Date;
import java.util.List;

public class MailBaseInfo extends NativeObject {
    public MailBaseInfo() {
        // Sets up the native side before the constructor returns, so any accessor called
        // afterwards has an instance to work on.
        setupNative();
    }

    private native void setupNative();

    public native String data();

    public native void setData(String data);

    public native List<String> references();

    public native void setReferences(List<String> references);

    public native String subject();

    public native void setSubject(String subject);

    public native String from();

    public native void setFrom(String from);

    public native Date receivedDate();

    public native void setReceivedDate(Date receivedDate);

    public native void setUid(long uid);

    public native String folder();

    public native void setFolder(String folder);

    public native String recipientTO();

    public native void setRecipientTO(String str);

    public native String recipientCC();

    public native void setRecipientCC(String str);

    public native String recipientBCC();

    public native void setRecipientBCC(String str);

    public native String charset();

    public native void setCharset();

    public native String title();

    public native void setTitle(String title);

    public native String messageId();

    public native void setMessageId(String messageId);

    public native void setUnread(boolean unread);

    public native boolean unread();

    /**
     * A plain int; MailType names values 0 to 2.
     */
    public native int type();

    public native void setType(int type);

    public native String trackId();

    public native void setTrackId(String id);

    public native long uid();
}
