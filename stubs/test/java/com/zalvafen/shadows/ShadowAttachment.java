package com.zalvafen.shadows;

import com.zalvafen.Attachment;

import jakarta.activation.FileTypeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Stand-in for the native side of com.zalvafen.Attachment: an outgoing part built from bytes. */
@Implements(Attachment.class)
public class ShadowAttachment extends ShadowAbstractPart {
    byte[] data;

    @Implementation
    protected static Attachment attachmentWithData(String filename, byte[] data) {
        Attachment attachment = new Attachment();
        ShadowAttachment s = Shadow.extract(attachment);
        s.filename = filename;
        s.mimeType = FileTypeMap.getDefaultFileTypeMap().getContentType(filename);
        s.data = data;
        return attachment;
    }
}
