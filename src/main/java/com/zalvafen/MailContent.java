/*
 * Natively held content of one message: body, raw message, charset, message ID and a list of
 * AbstractPart attachments, as returned by Mailer's content fetches.
 */
package com.zalvafen;

import java.util.List;

public class MailContent extends NativeObject {
    public MailContent() {
        setupNative();
    }

    private native void setupNative();


    public native String mailBody();

    public native void setMailBody(String mailBody);

    public native String message();

    public native void setMessage(String message);

    public native String charset();

    public native void setCharset();

    public native String messageId();

    public native void setMessageId(String messageId);

    public native List<AbstractPart> attachments();

    public native void setAttachments(List<AbstractPart> attachments);
}
