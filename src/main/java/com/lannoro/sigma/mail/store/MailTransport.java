/*
 * Declares a mail channel. A listener is attached, connect opens the session and close ends it.
 * Messages are sent or fetched with a limit, and sync outcomes come back as MailSyncResult objects
 * from getStats and getPendingStats.
 */
package com.lannoro.sigma.mail.store;

import android.support.v4.util.ArrayMap;

import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MailSenderInfo;

import java.util.List;

/**
 * 邮件收发接口
 */
public interface MailTransport {

    // 设置回调
    void setCallback(MailSyncListener listener);

    // 建立连接
    boolean connect();

    // 断开连接
    void close();

    long error();

    // 发送邮件
    long sendMail(MailSenderInfo mailSenderInfo, List<MailFile> mailFileList, boolean sendMode, int mailSource, String companyId, long senderFlag);

    // 获取邮件列表
    List<MailMessageInfo> fetchMessages(boolean incremental, String message_uid, int limit);

    // 统计结果
    MailSyncResult getStats();

    // 标记邮件已读
    void markMessagesRead(List<MailMessageInfo> messageInfos);

    // 类型
    @SuppressWarnings("unused")
    int type();

    MailSyncResult getPendingStats();

    // 添加附件
    void addAttachment(MailFile fileObj);

    /**
     * Returns a map from Long keys to Boolean flags built from the given messages.
     */
    ArrayMap<Long, Boolean> collectFlags(List<MailMessageInfo> list);

}
