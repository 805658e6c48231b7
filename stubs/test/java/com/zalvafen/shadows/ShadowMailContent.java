package com.zalvafen.shadows;

import com.zalvafen.AbstractPart;
import com.zalvafen.MailContent;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native state of com.zalvafen.MailContent; filled by ShadowMailer. */
@Implements(MailContent.class)
public class ShadowMailContent {
    String mailBody, message, messageId;
    List<AbstractPart> attachments;

    @Implementation protected void setupNative() {}
    @Implementation protected String mailBody() { return mailBody; }
    @Implementation protected String message() { return message; }
    @Implementation protected String messageId() { return messageId; }
    @Implementation protected List<AbstractPart> attachments() { return attachments; }
}
