package com.zalvafen.shadows;

import com.zalvafen.AbstractPart;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native state of com.zalvafen.AbstractPart (Attachment, IMAPPart). */
@Implements(AbstractPart.class)
public class ShadowAbstractPart {
    String filename, mimeType, contentID, uniqueID;
    boolean inline;

    @Implementation protected String filename() { return filename; }
    @Implementation protected String mimeType() { return mimeType; }
    @Implementation protected String contentID() { return contentID; }
    @Implementation protected void setContentID(String contentID) { this.contentID = contentID; }
    @Implementation protected String uniqueID() { return uniqueID; }
    @Implementation protected void setUniqueID(String uniqueID) { this.uniqueID = uniqueID; }
    @Implementation protected boolean isInlineAttachment() { return inline; }
    @Implementation protected void setInlineAttachment(boolean inline) { this.inline = inline; }
}
