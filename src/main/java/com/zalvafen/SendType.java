/*
 * Int codes for how a mail is sent: default, reply or forward, numbered 0 to 2.
 */
package com.zalvafen;

public class SendType {
    public static final int SendTypeDefault = 0;
    public static final int SendTypeReply   = 1;
    public static final int SendTypeForward = 2;
}
