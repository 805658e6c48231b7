/*
 * Callback contract for mail sync events, each keyed by account email. It covers message changes
 * or removals in a folder with the affected ids, account sync start, end and error, folder sync,
 * and account clearing.
 */
package com.lannoro.sigma.mail.store;

import java.util.List;

/**
 * 监听邮件同步消息
 */

public interface MailSyncListener {

    void onMessagesChanged(String email, long folderId, int changedType, List<Long> changedUids);

    /**
     * 账户同步开始
     */
    void onAccountSyncStart(String email);

    /**
     * 账户同步结束
     */
    void onAccountSyncEnd(String email);

    /**
     * 账户同步出错
     */
    void onAccountError(String email);

    void onFolderSynced(String email);

    void onAccountCleared(String email);

    void onMessagesRemoved(String email, long folderId, int changedType, List<Long> changedMessageIds);
}
