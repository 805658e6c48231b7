package com.zalvafen;

/**
 * A part of a fetched message, made by the engine.
 */
public class IMAPPart extends AbstractPart {

    /**
     * IMAP section of the part, e.g. "2" or "1.2".
     */
    public native String partID();

    public native long size();

    /**
     * Transfer encoding, handed back to Mailer.fetchAttachmentByMessageUid.
     */
    public native int encoding();

    /**
     * True for an inline part of quoted history.
     */
    public native boolean isHistoricalAttachment();
}
