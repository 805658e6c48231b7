/*
 * Decodes mail header text in two ways. The one-argument encodeProcess finds each encoded word and
 * decodes its payload with base64Decode or qDecode. It turns those bytes into text with the named
 * charset and splices the result back in place, leaving any word that fails as it was. The
 * two-argument overload reinterprets a string whose chars carry raw bytes under one of four
 * Chinese charsets. Both return null for null input.
 */
package com.zalvafen;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理邮件头中 =?charset?B?...?= 形式的编码字
 */
public class EncodeProcess {
    public static String encodeProcess(String src) {
        if (src == null) {
            return null;
        }
        //用正则表达式匹配编码字
        String regex = "=\\?[\\w-]+\\?[BQbq]\\?.*?\\?=";
        Pattern utf8 = Pattern.compile(regex);
        Matcher match = utf8.matcher(src);
        StringBuffer tempBuffer = new StringBuffer();
        while (match.find()) {
            String temp = match.group();
            // For example, "=?UTF-8?B?QUI=?=" splits on ? into "=", "UTF-8", "B", "QUI=" and "=",
            // so charCode is UTF-8, the encoding is B and code becomes QUI=.
            String[] splitTemp = temp.split("\\?");
            String charCode = splitTemp[1];//编码方式
            String code = temp.replace("=?" + charCode + "?" + splitTemp[2] + "?", "")
                    .replace("?=", "");
            try {
                // A B payload whose length is not a multiple of 4, a malformed Q escape, or an
                // unknown charset name throws; the catch then leaves that word untouched.
                byte[] decoded = "Q".equalsIgnoreCase(splitTemp[2]) ? qDecode(code) : base64Decode(code);
                code = new String(decoded, Charset.forName(charCode));
                if (decoded == null) {
                    continue;
                }
            } catch (Exception e) {
                System.err.println("encode fail...");
                continue;
            }
            // quoteReplacement stops a $ or backslash in the decoded text from being read as a
            // group reference.
            match.appendReplacement(tempBuffer, Matcher.quoteReplacement(code));
        }
        match.appendTail(tempBuffer);
        src = tempBuffer.toString();
        return src;
    }

    /**
     * 将按 ISO8859_1 读出的中文内容按 chartSet 重新解码
     *
     * @param src      需要转码的内容
     * @param chartSet 源内容的编码
     * @return 转码后的内容，不需要或无法转码时返回 src
     */
    public static String encodeProcess(String src, String chartSet) {
        if (src != null && ("gb2312".equalsIgnoreCase(chartSet) || "GBK".equalsIgnoreCase(chartSet) || "gb18030".equalsIgnoreCase(chartSet) || "big5".equalsIgnoreCase(chartSet))) {
            try {
                // ISO8859_1 maps each char 0-255 back to a single byte, so the original bytes are
                // recovered and then read as chartSet.
                return new String(src.getBytes("ISO8859_1"), chartSet);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return src;
    }

    /**
     * base64 解码所用的字符表
     */
    private static final String CODES =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    private static byte[] qDecode(String in) {
        // '_' stands for a space and =XX for one byte in hex; other chars are taken as they are.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c == '_') {
                out.write(' ');
            } else if (c == '=') {
                out.write(Integer.parseInt(in.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    private static byte[] base64Decode(String in) {
        if (in.length() % 4 != 0) {
            throw new IllegalArgumentException("Invalid base64 input");
        }
        // Three bytes per four chars, minus one per char from the first '=' onward: QUI= gives
        // 4*3/4 - (4-3) = 2.
        byte decoded[] = new byte[(in.length() * 3) / 4 - (in.indexOf('=') > 0
                ? (in.length() - in.indexOf('=')) : 0)];
        char[] inChar = in.toCharArray();
        int j = 0;
        int b[] = new int[4];
        for (int i = 0; i < inChar.length; i += 4) {
            b[0] = CODES.indexOf(inChar[i]);
            b[1] = CODES.indexOf(inChar[i + 1]);
            b[2] = CODES.indexOf(inChar[i + 2]);
            b[3] = CODES.indexOf(inChar[i + 3]);
            decoded[j++] = (byte) ((b[0] << 2) | (b[1] >> 4));
            if (b[2] < 64) {
                decoded[j++] = (byte) ((b[1] << 4) | (b[2] >> 2));
                if (b[3] < 64) {
                    decoded[j++] = (byte) ((b[2] << 6) | b[3]);
                }
            }
        }
        return decoded;
    }
}
