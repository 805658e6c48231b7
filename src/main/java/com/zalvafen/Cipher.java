package com.zalvafen;

public class Cipher extends NativeObject {
    /**
     * Every instance binds its native state here before any other call.
     */
    public Cipher() {
        setupNative();
    }

    private native void setupNative();

    /**
     * @param str 编码字符串
     * @param pwd 密钥
     * @return 加密字符串
     */
    public native String cipher(String str, String pwd);
}
