/*
 * Three int language codes, ZH_CN, ZH_TW and EN_US, numbered 0 to 2.
 */
package com.zalvafen;

public class Lang {

    public static final int ZH_CN = 0;
    public static final int ZH_TW = 1;
    public static final int EN_US = 2;
}
