package com.zalvafen.shadows;

import com.zalvafen.IMAPPart;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native state of com.zalvafen.IMAPPart; filled by ShadowMailer. */
@Implements(IMAPPart.class)
public class ShadowIMAPPart extends ShadowAbstractPart {
    String partID;
    long size;
    int encoding;
    boolean historical;

    @Implementation protected String partID() { return partID; }
    @Implementation protected long size() { return size; }
    @Implementation protected int encoding() { return encoding; }
    @Implementation protected boolean isHistoricalAttachment() { return historical; }
}
