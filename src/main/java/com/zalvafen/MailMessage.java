/*
 * A full message held natively: sender, recipients, subject, title, dates, uid, folder, charset,
 * IDs, body, raw message and attachments, each with its own native getter and setter.
 * Mailer.fetchSentMessageByUid returns one.
 */
package com.zalvafen;

import java.util.Date;
import java.util.List;

public class MailMessage extends NativeObject {
    public MailMessage() {
        // Sets up the native side before the constructor returns, so accessors called afterwards
        // have an instance to work on.
        setupNative();
    }

    private native void setupNative();


    public native String mailBody();

    public native void setMailBody(String mailBody);

    public native String from();

    public native void setFrom(String from);

    public native String message();

    public native void setMessage(String message);

    public native String subject();

    public native void setSubject(String subject);

    public native String title();

    public native void setTitle(String title);

    public native Date receivedDate();

    public native void setReceivedDate(Date receivedDate);


    public native long uid();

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

    public native String trackId();

    public native void setTrackId(String id);

    public native String messageId();

    public native void setMessageId(String messageId);


    /**
     * The elements are AbstractPart, which Attachment extends.
     */
    public native List<AbstractPart> attachments();

    public native void setAttachments(List<AbstractPart> attachments);
}
