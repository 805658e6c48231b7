package com.zalvafen.shadows;

import com.zalvafen.MailException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native MailException.messageForErrorCode: texts of the codes ShadowMailer sets. */
@Implements(MailException.class)
public class ShadowMailException {
    /** Language of the engine texts, as last given to Mailer.setLanguage (0 zh_CN, 1 zh_TW, 2 en). */
    static volatile int language = 0;

    private static final String[][] TEXTS = {
            {"成功", "無錯誤", "No error"},
            {"无法连接服务器", "無法連線伺服器", "Cannot connect to the server"},
            {"文件夹不存在", "資料夾不存在", "The folder does not exist"},
            {"服务器操作失败", "伺服器操作失敗", "The server refused the operation"},
            {"邮件发送失败", "郵件傳送失敗", "The mail could not be sent"},
            {"账号或密码错误", "帳號或密碼錯誤", "Authentication failed"},
    };

    @Implementation
    protected static String messageForErrorCode(int errorCode) {
        int lang = language >= 0 && language <= 2 ? language : 0;
        return errorCode >= 0 && errorCode < TEXTS.length ? TEXTS[errorCode][lang] : TEXTS[3][lang] + " (" + errorCode + ")";
    }
}
