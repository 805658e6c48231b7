/*
 * Three int codes for mail kinds: default, register and vote, numbered 0 to 2.
 */
package com.zalvafen;

public class MailType {
    public static final int MailTypeDefault = 0;
    public static final int MailTypeRegister = 1;
    public static final int MailTypeVote = 2;
}
