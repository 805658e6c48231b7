package com.zalvafen.shadows;

import com.zalvafen.Cipher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native com.zalvafen.Cipher: AES over the password, keyed by the local part of
 * the address the callers pass (cipher(address, password)); ShadowMailer reverses it before it
 * logs in. The local part is the key because manual (type 1) accounts log in with it alone.
 */
@Implements(Cipher.class)
public class ShadowCipher {

    @Implementation protected void setupNative() {}

    @Implementation
    protected String cipher(String address, String password) {
        if (password == null) return null;
        try {
            return Base64.getEncoder().encodeToString(aes(javax.crypto.Cipher.ENCRYPT_MODE, address).doFinal(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password, or null when text is not a cipher of this login's key. */
    static String decipher(String login, String text) {
        try {
            return new String(aes(javax.crypto.Cipher.DECRYPT_MODE, login).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static javax.crypto.Cipher aes(int mode, String address) throws Exception {
        String local = address == null ? "" : address.contains("@") ? address.substring(0, address.indexOf('@')) : address;
        byte[] key = MessageDigest.getInstance("SHA-256").digest(local.getBytes(StandardCharsets.UTF_8));
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return aes;
    }
}
