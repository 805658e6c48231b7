package com.zalvafen;

/**
 * A MIME part: file name, MIME type, content ID (without the angle brackets), unique ID and the
 * inline flag. Like Attachment, the data lives in native state.
 */
public class AbstractPart extends NativeObject {

    public native String filename();

    public native String mimeType();

    public native String contentID();

    public native void setContentID(String contentID);

    public native String uniqueID();

    public native void setUniqueID(String uniqueID);

    public native boolean isInlineAttachment();

    public native void setInlineAttachment(boolean inline);
}
