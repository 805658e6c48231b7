/*
 * Wraps a native mail client tied to this instance by setupNative. Getter and setter pairs hold
 * account data (display name, signature, language, server type, credentials, OAuth2 token) and
 * separate SMTP and IMAP host, port, SSL and login settings. The fetch methods return MailFolder,
 * MailBaseInfo, MailContent or MailMessage objects, or attachment bytes, for a folder and a uid, a
 * uid range or an IndexSet. The sendMail variants take Address and Attachment lists and return a
 * long. Apart from the constructor, only the six-argument sendMail has a Java body.
 */
package com.zalvafen;

import java.util.List;

public class Mailer extends NativeObject {
    public Mailer() {
        // Runs before the constructor returns, so the native side is set up before any other
        // method on the instance can be called.
        setupNative();
    }

    private native void setupNative();


    /**
     * 测试账号密码是否准确
     */
    public native boolean checkAccount();

    /**
     * 显示名称或昵称
     */
    public native String displayName();

    public native void setDisplayName(String name);

    /**
     * The signature text; ignoreSign and setIgnoreSign hold a separate flag for it.
     */
    public native String sign();

    public native void setSign(String sign);

    public native boolean ignoreSign();

    public native void setIgnoreSign(boolean ignore);

    public native int serverType();

    /**
     * ServerType lists the named int values; for example, ServerTypeGmail is 8.
     */
    public native void setServerType(int type);

    public native int language();

    /**
     * Lang lists the named int values: ZH_CN is 0, ZH_TW is 1 and EN_US is 2.
     */
    public native void setLanguage(int language);

    /**
     * 返回最后一次操作接口错误号
     */
    public native long error();


    /**
     * smtp相关
     */

    public native String username();

    /**
     * Account-level login; SMTP and IMAP each also have their own username and password setters
     * further down.
     */
    public native void setUsername(String username);

    public native String password();

    public native void setPassword(String password);

    public native String oauth2Token();

    public native void setOAuth2Token(String oauth2Token);


    public native String smtpHostname();

    /**
     * SMTP host, port, SSL flag and login are each set one field at a time through their own
     * native call.
     */
    public native void setSmtpHostname(String smtpHostname);

    public native int smtpPort();

    /**
     * The port is a plain int with no range check on the Java side.
     */
    public native void setSmtpPort(int port);

    public native boolean smtpSSL();

    public native void setSmtpSSL(boolean ssl);

    public native String smtpUsername();

    public native void setSmtpUsername(String username);

    public native String smtpPassword();

    public native void setSmtpPassword(String smtpPassword);

    /**
     * IMAP相关
     */

    public native String imapHostname();

    /**
     * The IMAP settings mirror the SMTP group: host, port, SSL flag, username and password.
     */
    public native void setImapHostname(String imapHostname);

    public native int imapPort();

    public native void setImapPort(int port);

    public native boolean imapSSL();

    public native void setImapSSL(boolean ssl);

    public native String imapUsername();

    public native void setImapUsername(String username);

    public native String imapPassword();

    public native void setImapPassword(String imapPassword);

    /**
     * Logging is switched by two argument-less calls instead of a boolean setter.
     */
    public native void logEnabled();

    public native void logDisabled();


    /**
     * 获取文件夹列表
     */
    public native List<MailFolder> fetchFolders();

    /**
     * 与邮件服务器对比指定文件夹的邮件
     */
    public native void compareToMailServer(String folder, long maxuid, IndexSet remoteUIDs, IndexSet deletedUids, IndexSet localUids);

    /**
     * 删除邮件
     */
    public native boolean deleteMessage(String folder, long puid, boolean expunge);

    /**
     * 标记为已读
     */
    public native boolean markAsRead(String folder, IndexSet uidIndexSet);

    /**
     * 获取邮件body
     */
    public native List<MailContent> fetchContentOfMessagesByUid(String folder, IndexSet uidIndexSet);

    /**
     * 获取邮件body
     */
    public native MailContent fetchSimpleContentOfMessageByUid(String folder, long puid);

    /**
     * 获取当前文件夹的一组邮件
     */
    public native List<MailBaseInfo> fetchBaseInfoOfMessagesByUid(String folder, IndexSet uidIndexSet);

    /**
     * 获取邮箱一组邮件的已读未读 Flag
     */
    public native List<MailBaseInfo> fetchReadFlagByUids(String folder, IndexSet uidIndexSet);

    /**
     * 获取一组新邮件
     */
    public native List<MailBaseInfo> fetchBaseInfoOfNewMessages(String folder, long startUid);

    /**
     * 获取已发送的邮件
     */
    public native MailMessage fetchSentMessageByUid(long puid);

    /**
     * 获取邮箱一组邮件
     */
    public native List<MailBaseInfo> fetchBaseInfoOfMessages(String folder, long startUid, long endUid);

    /**
     * 获取邮箱一组邮件
     */
    public native List<MailBaseInfo> fetchBaseInfoOfPreviousMessages(String folder, long count, long maxuid);

    /**
     * 获取一个附件的流数据
     */
    public native byte[] fetchAttachmentByMessageUid(String folder, long uid, String partid, int encoding);

    /**
     * 不指定 from 发送邮件
     */
    public long sendMail(List<Address> recipientTO, List<Address> recipientCC, List<Address> recipientBCC,
                         String subject, String text, List<Attachment> attachments) {
        // The seven-argument call can only resolve to the native overload, which receives from as
        // null; its long result is returned unchanged.
        return sendMail( null, recipientTO, recipientCC, recipientBCC, subject, text, attachments);
    }


    /**
     * 全部参数的send 方法
     * @param from        Title 的from
     * @param recipientTO 设置 To
     * @param recipientCC 设置CC
     * @param recipientBCC 设置 BCC
     * @param subject       主题
     * @param text          内容
     * @param attachments   附件
     */
    public native long sendMail(String from, List<Address> recipientTO, List<Address> recipientCC, List<Address> recipientBCC,
                                String subject, String text, List<Attachment> attachments);

    /**
     * 有sendtype等参数的发送方法
     * @param from        Title 的from
     * @param recipientTO 设置 To
     * @param recipientCC 设置CC
     * @param recipientBCC 设置 BCC
     * @param subject       主题
     * @param text          内容
     * @param attachments   附件
     * @param sendType     发送类型  SendTypeDefault = 0,SendTypeReply = 1
     * @param requestReceipt    是否请求已读回执
     * @param uid              邮件uid
     */
    public native long sendMailWithDescription(String from, List<Address> recipientTO, List<Address> recipientCC, List<Address> recipientBCC,
                                               String subject, String text, List<Attachment> attachments, boolean requestReceipt, int sendType, String type, long uid);
}
