/*
 * Static factories build an Attachment from a file, from bytes with a file name, from plain text,
 * from an HTML string or from RFC 822 message bytes. Instance methods read or replace the data and
 * part ID, and every method is native.
 */
package com.zalvafen;

public class Attachment
        extends AbstractPart
{

    public static native Attachment attachmentWithContentsOfFile(String filename);

    public static native Attachment attachmentWithData(String filename, byte[] data);

    public static native Attachment attachmentWithText(String text);

    public static native Attachment attachmentWithHTMLString(String HTMLString);

    public static native Attachment attachmentWithRFC822Message(byte[] data);

    public static native String mimeTypeForFilename(String filename);

    public native byte[] data();

    public native String decodedString();

    public native void setData(byte[] data);

    public native String partID();

    public native void setPartID(String partID);

}
