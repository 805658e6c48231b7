/*
 * Keeps the local database of one mail account in step with its server through a single Mailer
 * object. connect builds and checks that Mailer, and every later server call uses it until close
 * drops it. setCallback runs the first full load while the account is not marked finished.
 * getStats and fetchMessages pull new or older headers, and getPendingStats and syncReadFlags
 * reconcile stored rows with the server. Headers go through saveNewMessages into message, contact
 * and thread-meta rows, bodies and attachment rows are filled later by fetchMessageContents, and
 * metas are recounted from message rows of folder types 1 and 2 received after the added date
 * minus 365 days. saveNewMessages, fetchMessageContents and updateMetaCounts synchronize on the
 * instance.
 */
package com.lannoro.sigma.mail.store;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zalvafen.AbstractPart;
import com.zalvafen.Address;
import com.zalvafen.Attachment;
import com.zalvafen.IMAPPart;
import com.zalvafen.IndexSet;
import com.zalvafen.MailBaseInfo;
import com.zalvafen.MailContent;
import com.zalvafen.MailFolder;
import com.zalvafen.Mailer;
import com.zalvafen.Range;
import com.zalvafen.ServerType;
import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.lib.util.PermissionUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.dao.MailContactInfoDao;
import com.lannoro.sigma.dao.MailFileDao;
import com.lannoro.sigma.dao.MailFolderInfoDao;
import com.lannoro.sigma.dao.MailMessageInfoDao;
import com.lannoro.sigma.dao.MessageMetaDao;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailFolderInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MailSenderInfo;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.remind.MailRemindManager;
import com.lannoro.sigma.mail.util.MailFileUtils;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.util.ErrorReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MailTransport for one account. It connects through a zalvafen Mailer and mirrors folders,
 * headers, bodies, attachments, contacts and thread metas into the greenDAO tables.
 */
public class MailAccountSync implements MailTransport {

    /**
     * Used for preferences, string resources, permission and Wi-Fi checks, and as the context
     * handed to the reminder manager.
     */
    private Context mContext;

    /**
     * Stays null until connect runs and is set back to null by close, so every method that calls
     * the server needs a successful connect first.
     */
    private Mailer mailer;
    private MailAccountInfo account;

    /**
     * All five DAOs come from the shared greenDAO session once, in the constructor, and every
     * query below filters on the owner email.
     */
    private MailFolderInfoDao folderInfoDao;
    private MailMessageInfoDao messageInfoDao;
    private MessageMetaDao messageMetaDao;
    private MailFileDao mailFileDao;
    private MailContactInfoDao contactInfoDao;

    /**
     * The DAOs are looked up before the null check, so a null account still touches the session
     * before IllegalStateException is thrown.
     */
    public MailAccountSync(Context context, MailAccountInfo account) {
        this.folderInfoDao = GreenDaoManager.getInstance().getSession().getMailFolderInfoDao();
        this.messageInfoDao = GreenDaoManager.getInstance().getSession().getMailMessageInfoDao();
        this.messageMetaDao = GreenDaoManager.getInstance().getSession().getMessageMetaDao();
        this.mailFileDao = GreenDaoManager.getInstance().getSession().getMailFileDao();
        this.contactInfoDao = GreenDaoManager.getInstance().getSession().getMailContactInfoDao();

        this.mContext = context;
        this.account = account;

        if (this.account == null) {
            throw new IllegalStateException("Account is NULL.");
        }
    }

    /**
     * Maps the stored language preference, compared case-insensitively, to the numeric code the
     * Mailer takes. An empty or unrecognised setting falls through to 0.
     */
    private int getMailerLanguage() {
        String language = SettingPrefs.getUsedSelectLanguage(mContext);

        if (!TextUtils.isEmpty(language)) {
            if (language.equalsIgnoreCase("en_GB")) {
                return 2;
            } else if (language.equalsIgnoreCase("zh_TW")) {
                return 1;
            }
        }

        return 0;
    }

    /********************************************************************************************************************************
     * connect
     ********************************************************************************************************************************/

    @Override
    public boolean connect() {
        // A fresh Mailer is built on every connect, so settings from an earlier connection never
        // carry over.
        mailer = new Mailer();

        mailer.setLanguage(getMailerLanguage());

        mailer.setServerType(account.getType());
        mailer.setDisplayName(account.getUserName());

        // The signature is applied only when the per-email signature preference is exactly "OPEN".
        // The text comes from a per-email preference whose default is a string resource. An empty
        // text leaves the Mailer's sign unset, although ignoreSign is still false.
        boolean ignoreSign = true;
        String useSign = SettingPrefs.getSignature(mContext, account.getEmail());
        if (!TextUtils.isEmpty(useSign) && useSign.equals("OPEN")) {
            ignoreSign = false;
            String mailSignature = (String) SettingPrefs.getPreference(mContext, "used_mail_signature_" + account.getEmail(), mContext.getString(R.string.send_from_sigma));
            if (!TextUtils.isEmpty(mailSignature)) {
                mailer.setSign(mailSignature);
            }
        }
        mailer.setIgnoreSign(ignoreSign);

        // Manual accounts get separate IMAP and SMTP host, port and SSL settings, and both logins
        // use the user name rather than the email. Every other type logs in with the email alone.
        if (account.getType() == ServerType.ServerTypeManual) {   // 其他邮箱
            mailer.setImapHostname(account.getImapWeb());
            mailer.setImapUsername(account.getUserName());
            mailer.setImapPassword(account.getPassword());
            mailer.setImapPort(account.getImapPort());
            mailer.setImapSSL(account.isImapSSL());

            mailer.setSmtpHostname(account.getSmtpWeb());
            mailer.setSmtpUsername(account.getUserName());
            mailer.setSmtpPassword(account.getPassword());
            mailer.setSmtpPort(account.getSmtpPort());
            mailer.setSmtpSSL(account.isSmtpSSL());
        } else {
            mailer.setUsername(account.getEmail());
            // For these two server types the Mailer gets the access token and an empty password.
            // All other non-manual types send the stored password.
            if (account.getType() == ServerType.ServerTypeGmail || account.getType() == ServerType.ServerTypeOutLook) {
                // OAuth2
                mailer.setOAuth2Token(account.getAccessToken());
                mailer.setPassword("");
            } else {
                // 密码
                mailer.setPassword(account.getPassword());
            }
        }

        // checkAccount is the only step that reaches the server here, and its boolean is returned
        // unchanged.
        boolean success = mailer.checkAccount();

        // Success posts an EventFilter with code 67 for this email. Failure posts code 65 only
        // when the Mailer error is 1, 5 or 22, and every failure is logged with its error code.
        if (success) {
            // 连接成功
            org.greenrobot.eventbus.EventBus.getDefault().post(new EventFilter(67, account.getEmail()));
        } else {
            // 连接失败
            if (mailer.error() == 1 || mailer.error() == 5 || mailer.error() == 22) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventFilter(65, account.getEmail()));
            }

            ErrorReporter.logInfo(account.getEmail(), "Mailer connect error : " + mailer.error());
        }

        return success;
    }

    @Override
    public long error() {
        // Returns -1 when connect has not run or close has dropped the Mailer, and otherwise
        // returns the Mailer's last error code.
        return mailer != null ? mailer.error() : -1;
    }

    @Override
    public int type() {
        // Dereferences the Mailer directly, so this needs a prior connect and no close in between.
        return mailer.serverType();
    }

    @Override
    public void close() {
        // Only the reference is dropped. Calls that need the server need another connect
        // afterwards.
        this.mailer = null;
    }

    /********************************************************************************************************************************
     * sync
     ********************************************************************************************************************************/

    @Override
    public void setCallback(MailSyncListener listener) {
        // Despite the name, this runs the whole first-time load. It reports start at once, and
        // onAccountCleared in the finally block fires whether or not loading happened or failed.
        String accountEmail = account.getEmail();

        listener.onAccountSyncStart(accountEmail);

        try {
            // Once refreshAccountState has set finishLoad, later calls skip straight to the
            // finally block.
            if (!account.isFinishLoad()) {
                List<MailFolderInfo> folders = syncFolders(accountEmail, account.getAddedDate(), null);

                listener.onAccountSyncEnd(accountEmail);

                // 正在同步账户 ->
                // 计算最大本地数量
                long maxCount = 0;
                // The progress ceiling is the message count of each system folder plus 10 for
                // every other folder, then doubled. For example, system folders holding 30 and 70
                // messages plus one custom folder give (30 + 70 + 10) * 2 = 220.
                for (MailFolderInfo folder : folders) {
                    maxCount += folder.isSystemFolder() ? folder.getMessageCount() : 10;
                }

                // 每一层文件夹两倍缓存大小
                maxCount *= 2;

                // Empty folders are skipped. A system folder asks for all its messages (the limit
                // is capped at 50), while any other folder asks for only 10, so custom folders
                // start with just their newest headers.
                for (MailFolderInfo folder : folders) {
                    int total = folder.getMessageCount();
                    if (total > 0) {
                        if (folder.isSystemFolder()) {
                            // 还有需要加载的邮件
                            loadOlderMessages(maxCount, accountEmail, account.getType(), folder.getName(), folder.getFolderType(), total, (total > 50 ? 50 : total), account.getAddedDate(), listener);
                        } else {
                            // 没有需要加载的邮件
                            loadOlderMessages(maxCount, accountEmail, account.getType(), folder.getName(), folder.getFolderType(), 10, 10, account.getAddedDate(), listener);
                        }
                    }
                }

                // 同步离线邮件
                for (MailFolderInfo folder : folders) {
                    // Bodies are fetched only after the header passes above, so every header just
                    // stored is among the unloaded rows this step reads.
                    loadUnloadedContent(maxCount, accountEmail, folder.getName(), folder.getMessageCount(), listener);
                }

                // 完成同步账户
                listener.onAccountError(accountEmail);
                // 更新账户完结状态
                refreshAccountState();

                // Attachments are cached last, after refreshAccountState has loaded bodies and
                // created MailFile rows, so cacheAttachments has rows to fill.
                List<String> folderNames = new ArrayList<>();
                for (MailFolderInfo folder : folders) {
                    folderNames.add(folder.getName());
                }
                cacheAttachments(accountEmail, folderNames);

                // 刷新文件夹
                listener.onFolderSynced(accountEmail);
            }
        } catch (Exception e) {
            // Any exception ends the load early and is only logged. The account stays unfinished,
            // so a later call starts the load again.
            ErrorReporter.logError(accountEmail, e);
        } finally {
            // COMPLETED
            listener.onAccountCleared(accountEmail);
        }
    }

    // 更新账户完结状态
    public void refreshAccountState() {
        // 检测离线邮件是否同步完成
        long unloadCount = MailMessageInfoQuery.getInstance().countUnloaded(account.getEmail());
        // The account is marked finished only when no unloaded rows remain and it already has a
        // database id. The update writes the whole account row.
        if (unloadCount == 0 && account.getId() != null) {
            account.setFinishLoad(true);
            GreenDaoManager.getInstance().getSession().getMailAccountInfoDao().update(account);
        }

        // 更新本地元数据
        List<MailFolderInfo> folders = MailFolderStore.getInstance().queryByOwner(account.getEmail());
        // Each stored folder of the account gets its unloaded bodies fetched and its attachments
        // cached, in query order.
        for (MailFolderInfo folder : folders) {
            loadFolderContent(account.getEmail(), folder.getName());
        }
    }

    /**
     * Folder changes are counted into failedCount by syncFolders. New headers above the newest
     * loaded UID are merged into the result, and read flags are reconciled last.
     */
    @Override
    public MailSyncResult getStats() {
        MailSyncResult mailStatsResult = new MailSyncResult();

        // With the account finished, syncFolders returns only new folders and folders whose counts
        // changed, so unchanged folders are not polled for new mail here.
        List<MailFolderInfo> folders = syncFolders(account.getEmail(), account.getAddedDate(), mailStatsResult);

        // 检查本地文件夹的新邮件
        for (MailFolderInfo folder : folders) {
            // A folder with no loaded rows gives 0, and the fetch then asks for everything above
            // UID 0.
            long lastUid = getLatestLoadedUid(account.getEmail(), folder.getName());

            // 检查所有新邮件
            List<MailBaseInfo> mailBaseInfos = mailer.fetchBaseInfoOfNewMessages(folder.getName(), lastUid);
            if (mailBaseInfos != null && mailBaseInfos.size() > 0) {
                mailStatsResult.merge(saveNewMessages(account.getEmail(), account.getType(), folder.getName(), folder.getFolderType(), mailBaseInfos, account.getAddedDate()));
                loadFolderContent(account.getEmail(), folder.getName());
            }
        }

        // 更新本地元数据
        if (mailStatsResult.changedCount > 0) {
            // Only metas flagged as recycled are recounted here. Non-recycled metas were already
            // refreshed inside saveNewMessages.
            refreshMetas(account.getEmail(), account.getAddedDate());
        }

        // 同步已读状态
        syncReadFlags(mailStatsResult);

        return mailStatsResult;
    }

    /**
     * Every stored row of the account, except recent local ones, is compared against the server
     * folder by folder. Server-side additions are saved and server-side deletions removed locally.
     */
    @Override
    public MailSyncResult getPendingStats() {
        // Step 1: fetch pending items
        // 辅助需要同步的邮件 seen/deleted
        ArrayMap<String, List<Long>> unloadedUidsByFolder = getUnloadedUidsByFolder(account.getEmail());
        MailSyncResult mailSyncResult = new MailSyncResult();

        if (!unloadedUidsByFolder.isEmpty()) {
            // 取到需要同步的邮件
            for (Map.Entry<String, List<Long>> entry : unloadedUidsByFolder.entrySet()) {
                // The key was built as folder name, "&&&", then folder type, so index 0 is the
                // name and index 1 the numeric type.
                String[] folderKeys = entry.getKey().split("&&&");
                // 分组同步
                syncMessagesByUid(mailSyncResult, account.getEmail(), account.getType(), folderKeys[0], Integer.valueOf(folderKeys[1]), entry.getValue(), account.getAddedDate());
            }

            // 更新本地元数据
            if (mailSyncResult.changedCount > 0) {
                refreshMetas(account.getEmail(), account.getAddedDate());
            }
        }

        return mailSyncResult;
    }

    /**
     * Returns an empty list when the folder is not stored or the server sends nothing. newMessage
     * pulls everything above the newest loaded UID, and otherwise up to len headers below the
     * oldest loaded one are pulled.
     */
    @Override
    public List<MailMessageInfo> fetchMessages(boolean newMessage, String folderName, int len) {
        // 查找文件夹
        MailFolderInfo folderInfo = folderInfoDao.queryBuilder().where(MailFolderInfoDao.Properties.OwnerEmail.eq(account.getEmail()), MailFolderInfoDao.Properties.Name.eq(folderName)).build().unique();

        if (folderInfo != null) {
            if (newMessage) {
                // 边缘更新
                // 边缘最新本地的邮件UID
                long lastUid = getLatestLoadedUid(account.getEmail(), folderName);

                // 检查新邮件
                List<MailBaseInfo> items = mailer.fetchBaseInfoOfNewMessages(folderName, lastUid);
                if (!items.isEmpty()) {
                    saveNewMessages(account.getEmail(), account.getType(), folderName, folderInfo.getFolderType(), items, account.getAddedDate());
                    loadFolderContent(account.getEmail(), folderName);

                    // Returns every stored row above lastUid, newest first, not only the page just
                    // fetched.
                    return messageInfoDao.queryBuilder().orderDesc(MailMessageInfoDao.Properties.ReceivedDate).where(MailMessageInfoDao.Properties.OwnerEmail.eq(account.getEmail()), MailMessageInfoDao.Properties.FolderName.eq(folderName), MailMessageInfoDao.Properties.MailUid.gt(lastUid)).list();
                }
            } else {
                // 边缘加载
                long firstUid = getEarliestLoadedUid(account.getEmail(), folderName);
                // For example, an earliest loaded UID of 100 becomes 99, so the query below
                // returns only rows older than anything already loaded. With no loaded rows the
                // Long.MAX_VALUE sentinel is lowered by one.
                if (firstUid > 0) {
                    firstUid -= 1;
                }

                // len is passed on unchanged as the page size for headers before firstUid.
                List<MailBaseInfo> items = mailer.fetchBaseInfoOfPreviousMessages(folderName, firstUid, len);
                if (!items.isEmpty()) {
                    saveNewMessages(account.getEmail(), account.getType(), folderName, folderInfo.getFolderType(), items, account.getAddedDate());
                    loadFolderContent(account.getEmail(), folderName);

                    // Returns every stored row at or below firstUid, newest first, not only the page just
                    // fetched.
                    return messageInfoDao.queryBuilder().orderDesc(MailMessageInfoDao.Properties.ReceivedDate).where(MailMessageInfoDao.Properties.OwnerEmail.eq(account.getEmail()), MailMessageInfoDao.Properties.FolderName.eq(folderName), MailMessageInfoDao.Properties.MailUid.le(firstUid)).list();
                }
            }
        }

        // Reached when the folder is unknown or the server returned no headers in either branch.
        return new ArrayList<>();
    }

    // 同步邮件
    private void syncMessagesByUid(MailSyncResult result, String ownerEmail, int serverType, String folderName, int folderType, List<Long> pendingUids, Date addedDate) {
        // The pending UIDs arrive in ascending order from getUnloadedUidsByFolder, so
        // pendingUids.get(0), passed to compareToMailServer as the starting UID, is the smallest
        // local UID for this folder.
        IndexSet serverMessageUids = new IndexSet();     // 本地需要同步的邮件
        IndexSet addedMessageUids = new IndexSet();      // 服务器上新增的邮件
        IndexSet deletedMessageUids = new IndexSet();    // 服务器上已删除的邮件

        for (Long entry : pendingUids) {
            serverMessageUids.addIndex(entry);
        }

        // 确定删除项和添加项
        mailer.compareToMailServer(folderName, pendingUids.get(0), serverMessageUids, deletedMessageUids, addedMessageUids);

        // 通过服务器添加邮件
        if (addedMessageUids.count() > 0) {
            // Added headers are saved like any new mail, and their bodies are loaded right away
            // for this folder.
            result.merge(saveNewMessages(ownerEmail, serverType, folderName, folderType, mailer.fetchBaseInfoOfMessagesByUid(folderName, addedMessageUids), addedDate));
            loadFolderContent(ownerEmail, folderName);
        }

        if (deletedMessageUids.count() > 0) {
            // 通过服务器删除邮件
            List<String> mailUids = new ArrayList<>();
            List<Long> changedUids = new ArrayList<>();

            // 在服务器删除后本地相应删除
            for (Range range : deletedMessageUids.allRanges()) {
                // A right bound of -1 marks a single-UID range. Left 10 and right 12 expand to 10,
                // 11 and 12, while left 7 and right -1 give just 7.
                long endRange = range.rightBound() == -1 ? range.leftBound() : range.rightBound();
                for (long i = range.leftBound(); i <= endRange; i++) {
                    mailUids.add(i + "");
                    changedUids.add(i);
                }
            }

            result.addAllChanged(changedUids);

            // MailFile stores its UID as text, which is why the UIDs are also collected as
            // strings. Files on disk are removed before their rows, and a failure while deleting
            // files still lets the rows be deleted.
            List<MailFile> mailFiles = queryMailFiles(ownerEmail, folderName, mailUids);
            if (!mailFiles.isEmpty()) {
                try {
                    for (MailFile mailFile : mailFiles) {
                        File localFile = new File(mailFile.getFilePath());
                        if (localFile.exists()) {
                            localFile.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 删除本地文件
                mailFileDao.deleteInTx(mailFiles);
            }

            // 查询需要删除的本地邮件
            List<MailMessageInfo> mailMessageInfos = queryMessagesByUid(ownerEmail, folderName, changedUids);
            // Message IDs are read before the rows are deleted so callers still get the IDs of the
            // removed messages through the result.
            List<String> uids = new ArrayList<>();
            for (MailMessageInfo info : mailMessageInfos) {
                uids.add(info.getMessageID());
            }
            // The message IDs of the deleted rows are added to result.uids.
            result.addUids(uids);
            // Deleting the rows also recounts, or drops, every thread meta they belonged to.
            deleteMessagesAndMeta(ownerEmail, addedDate, mailMessageInfos);
        }
    }

    /**
     * This handles messages in folder type 1 stored as unread. Ones the server no longer returns
     * are deleted locally. Ones the server reports as read are marked read, and their thread's
     * unread count is lowered by one.
     */
    private void syncReadFlags(MailSyncResult result) {
        // 查询所有本账户收件箱项
        List<MailMessageInfo> existsInboxMessages = messageInfoDao.queryBuilder().orderAsc(MailMessageInfoDao.Properties.MailUid).where(MailMessageInfoDao.Properties.OwnerEmail.eq(account.getEmail()), MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(1)), MailMessageInfoDao.Properties.Unread.eq(true)).build().list();
        // Rows come back ordered by UID, and all their UIDs are checked in one server call against
        // the folder name of the first row.
        if (existsInboxMessages != null && existsInboxMessages.size() > 0) {
            List<Long> listUid = new ArrayList<>();
            for (MailMessageInfo temp : existsInboxMessages) {
                listUid.add(temp.getMailUid());
            }

            IndexSet inboxIndexUids = new IndexSet();
            for (Long entry : listUid) {
                inboxIndexUids.addIndex(entry);
            }

            // 为了读取已读取状态和验证邮件是否被删除
            List<MailBaseInfo> remoteBaseInfos = mailer.fetchReadFlagByUids(existsInboxMessages.get(0).getFolderName(), inboxIndexUids);
            // A null reply skips both removal and read-flag updates. An empty list still goes on
            // and counts as the server holding none of these messages.
            if (remoteBaseInfos == null) {
                return;
            }

            int remoteSize = 0;
            if (remoteBaseInfos != null && remoteBaseInfos.size() > 0) {
                remoteSize = remoteBaseInfos.size();
            }

            // 服务器删除邮件且没有同步则 本地删除
            if (existsInboxMessages.size() != remoteSize) {
                // Each local row whose UID the server returned is taken out of the list. Whatever
                // remains is unknown to the server and is deleted below.
                for (MailBaseInfo remoteBaseInfo : remoteBaseInfos) {
                    if (existsInboxMessages != null) {
                        int sigma = -1;
                        for (MailMessageInfo messageInfo : existsInboxMessages) {
                            if (messageInfo.getMailUid() == remoteBaseInfo.uid()) {
                                sigma = existsInboxMessages.indexOf(messageInfo);
                            }
                        }
                        if (sigma != -1) {
                            existsInboxMessages.remove(sigma);
                        }
                    }
                }

                // The remaining rows supply three parallel lists: message IDs for the result, UIDs
                // as text for attachment lookup, and numeric UIDs for the changed set and row
                // lookup.
                List<Long> changedUids = new ArrayList<>();
                List<String> mailUids = new ArrayList<>();
                List<String> localUids = new ArrayList<>();
                for (MailMessageInfo messageInfo : existsInboxMessages) {
                    localUids.add(messageInfo.getMessageID());
                    mailUids.add(messageInfo.getMailUid() + "");
                    changedUids.add(messageInfo.getMailUid());
                }

                // mark changed
                result.addUids(localUids);
                result.addAllChanged(changedUids);

                List<MailFile> mailFiles = queryMailFiles(existsInboxMessages.get(0).getOwnerEmail(), existsInboxMessages.get(0).getFolderName(), mailUids);
                if (!mailFiles.isEmpty()) {
                    try {
                        for (MailFile mailFile : mailFiles) {
                            File localFile = new File(mailFile.getFilePath());
                            if (localFile.exists()) {
                                localFile.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 删除本地文件
                    mailFileDao.deleteInTx(mailFiles);
                }

                List<MailMessageInfo> mailMessageInfos = queryMessagesByUid(existsInboxMessages.get(0).getOwnerEmail(), existsInboxMessages.get(0).getFolderName(), changedUids);
                deleteMessagesAndMeta(existsInboxMessages.get(0).getOwnerEmail(), account.getAddedDate(), mailMessageInfos);
            }

            // 更新已读状态
            List<String> changedUids = new ArrayList<>();

            // Only replies flagged read change anything. The local row is matched by UID within
            // folder type 1 alone, not by folder name.
            for (MailBaseInfo remoteBaseInfo : remoteBaseInfos) {
                // Step 2: sync read status
                if (remoteBaseInfo.unread() == false) {
                    // 原本为未读的邮件在服务器上已读后本地相应读取
                    List<MailMessageInfo> tempListMessageInfos = messageInfoDao.queryBuilder().where(MailMessageInfoDao.Properties.OwnerEmail.eq(account.getEmail()), MailMessageInfoDao.Properties.MailUid.eq(remoteBaseInfo.uid()), MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(1))).build().list();
                    if (tempListMessageInfos != null && tempListMessageInfos.size() > 0) {
                        MailMessageInfo tempMessageInfo = tempListMessageInfos.get(0);
                        tempMessageInfo.setUnread(remoteBaseInfo.unread());
                        messageInfoDao.update(tempMessageInfo);

                        // Only the newest non-recycled meta with the same track id and title is
                        // touched, and its unread count drops by exactly one per message.
                        List<MessageMeta> listMessageMetas = messageMetaDao.queryBuilder().orderDesc(MessageMetaDao.Properties.ReceivedDate).where(MessageMetaDao.Properties.OwnerEmail.eq(account.getEmail()), MessageMetaDao.Properties.TrackId.eq(tempMessageInfo.getTrackId()), MessageMetaDao.Properties.Title.eq(tempMessageInfo.getTitle()), MessageMetaDao.Properties.HasRecycle.eq(false)).build().list();
                        if (listMessageMetas != null && listMessageMetas.size() > 0) {
                            MessageMeta tempMessageMeta = listMessageMetas.get(0);
                            tempMessageMeta.setUnreadMessageCount(tempMessageMeta.getUnreadMessageCount() - 1);
                            messageMetaDao.update(tempMessageMeta);
                        }

                        // mark changed
                        changedUids.add(tempMessageInfo.getMessageID());
                    }
                }
            }
            result.addUids(changedUids);
        }
    }

    // 查询本账户本文件夹删除项的附件文件
    private List<MailFile> queryMailFiles(String ownerEmail, String folderName, List<String> mailUids) {
        // Lists of 50 or fewer UIDs use one IN query. Longer ones are queried in slices of 50. For
        // 120 UIDs, indexSize is 2 and the slices are 0-50, 50-100 and 100-120. The break stops at
        // the last full slice, so for exactly 100 no empty third slice is queried.
        List<MailFile> mailFiles;
        if (mailUids.size() > 50) {
            mailFiles = new ArrayList<>();
            int indexSize = mailUids.size() / 50;
            for (int i = 0; i <= indexSize; i++) {
                int indexTo = Math.min(mailUids.size(), (i + 1) * 50);
                List<String> tempMailUids = mailUids.subList(i * 50, indexTo);

                // 查询所有删除项的附件文件
                List<MailFile> tempMailFiles = mailFileDao.queryBuilder().where(MailFileDao.Properties.OwnerEmail.eq(ownerEmail), MailFileDao.Properties.FolderName.eq(folderName), MailFileDao.Properties.MailUid.in(tempMailUids)).list();
                mailFiles.addAll(tempMailFiles);

                if (indexTo == mailUids.size()) {
                    break;
                }
            }
        } else {
            // 查询所有删除项的附件文件
            mailFiles = mailFileDao.queryBuilder().where(MailFileDao.Properties.OwnerEmail.eq(ownerEmail), MailFileDao.Properties.FolderName.eq(folderName), MailFileDao.Properties.MailUid.in(mailUids)).list();
        }
        return mailFiles;
    }

    // 批量获取本地邮件信息
    private List<MailMessageInfo> queryMessagesByUid(String ownerEmail, String folderName, List<Long> changedUids) {
        // Uses the same 50-item slicing as queryMailFiles, here over numeric UIDs within one
        // folder.
        List<MailMessageInfo> mailMessageInfos;
        if (changedUids.size() > 50) {
            mailMessageInfos = new ArrayList<>();
            int indexSize = changedUids.size() / 50;
            for (int i = 0; i <= indexSize; i++) {
                int indexTo = Math.min(changedUids.size(), (i + 1) * 50);
                List<Long> tempMailUids = changedUids.subList(i * 50, indexTo);

                List<MailMessageInfo> tempMailMessageInfos = messageInfoDao.queryBuilder().where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail), MailMessageInfoDao.Properties.FolderName.eq(folderName), MailMessageInfoDao.Properties.MailUid.in(tempMailUids)).list();
                mailMessageInfos.addAll(tempMailMessageInfos);

                if (indexTo == changedUids.size()) {
                    break;
                }
            }
        } else {
            mailMessageInfos = messageInfoDao.queryBuilder().where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail), MailMessageInfoDao.Properties.FolderName.eq(folderName), MailMessageInfoDao.Properties.MailUid.in(changedUids)).list();
        }
        return mailMessageInfos;
    }

    // 批量删除本地邮件信息
    private void deleteMessagesAndMeta(String ownerEmail, Date addedDate, List<MailMessageInfo> mailMessageInfos) {
        // Metas are gathered by track id and title before the rows go. Recounting after the delete
        // lets updateMetaCounts remove any meta whose count drops to zero.
        if (!mailMessageInfos.isEmpty()) {
            Set<MessageMeta> messageMetas = new HashSet<>();
            // 批量获取邮件元
            for (MailMessageInfo messageInfo : mailMessageInfos) {
                List<MessageMeta> tempMessageMetas = messageMetaDao.queryBuilder().where(MessageMetaDao.Properties.OwnerEmail.eq(ownerEmail), MessageMetaDao.Properties.TrackId.eq(messageInfo.getTrackId()), MessageMetaDao.Properties.Title.eq(messageInfo.getTitle())).build().list();
                messageMetas.addAll(tempMessageMetas);
            }

            // The delete must come before updateMetaCounts, because the counts are read back from
            // the message table.
            messageInfoDao.deleteInTx(mailMessageInfos);
            updateMetaCounts(ownerEmail, addedDate, new ArrayList<>(messageMetas));
        }
    }

    // 获取未加载或要同步的邮件
    private ArrayMap<String, List<Long>> getUnloadedUidsByFolder(String ownerEmail) {
        // Collects every stored row of the account, loaded or not, grouped per folder. Because the
        // query is ordered by UID, each group's list is ascending.
        List<MailMessageInfo> all = messageInfoDao.queryBuilder().orderAsc(MailMessageInfoDao.Properties.MailUid).where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail)).build().list();
        if (all.isEmpty()) {
            return new ArrayMap<>();
        }

        ArrayMap<String, List<Long>> result = new ArrayMap<>();

        // One timestamp is taken for the whole pass. A local row received 300000 ms earlier is
        // skipped and one received 420000 ms earlier is included. A local row with no received
        // date is always skipped.
        Date effectiveDate = new Date();
        for (MailMessageInfo msg : all) {
            // 跳过六分钟内收到的本地邮件
            if (msg.isLocal() && (msg.getReceivedDate() == null || effectiveDate.getTime() - msg.getReceivedDate().getTime() <= 360000L)) {
                continue;
            }

            // Folder name and type are joined with "&&&" so one map key carries both.
            // getPendingStats splits them again.
            String key = msg.getFolderName() + "&&&" + msg.getFolderType();
            List<Long> loaded = result.get(key);

            if (loaded == null) {
                loaded = new ArrayList<>();
                result.put(key, loaded);
            }

            loaded.add(msg.getMailUid());
        }

        return result;
    }

    /********************************************************************************************************************************
     * send / delete / attachment
     ********************************************************************************************************************************/

    @Override
    public long sendMail(MailSenderInfo mailSenderInfo, List<MailFile> mailFiles, boolean inline, int millis, String folderName, long mailUid) {

        // 过滤抄送中本账户
        if (!TextUtils.isEmpty(mailSenderInfo.getCcAddress())) {
            // Every CC entry whose address is the account's email is dropped, then the
            // trailing comma is stripped. A single entry is cleared the same way.
            StringBuilder sb = new StringBuilder();
            // For example, two entries of the form name <local@domain> where the second is the
            // account's own address leave only the first entry. If every entry matches, the CC
            // becomes an empty string.
            if (mailSenderInfo.getCcAddress().contains(",")) {
                for (String c : mailSenderInfo.getCcAddress().split(",")) {
                    // 过滤抄送中本账户
                    if (!isAccountAddress(c)) {
                        sb.append(c + ",");
                    }
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.lastIndexOf(","));
                }
                mailSenderInfo.setCcAddress(sb.toString());
            } else {
                // 过滤抄送中本账户
                if (isAccountAddress(mailSenderInfo.getCcAddress())) {
                    mailSenderInfo.setCcAddress("");
                }
            }
        }

        // Blind copies are never filled here. The Mailer always gets an empty BCC list.
        List<Address> mailTo = parseAddresses(mailSenderInfo.getToAddress());
        List<Address> mailCc = parseAddresses(mailSenderInfo.getCcAddress());
        ArrayList<Address> mailBcc = new ArrayList<>();

        List<Attachment> attachments = new ArrayList<>();

        // Each file is read fully into memory. Only files with a content ID get the unique ID and
        // inline flag, and the rest are plain attachments.
        if (mailFiles != null) {
            for (MailFile mailFile : mailFiles) {
                File file = new File(mailFile.getFilePath());
                byte[] data = MailFileUtils.readFile(file);
                Attachment attachment = Attachment.attachmentWithData(mailFile.getFileName(), data);

                if (!TextUtils.isEmpty(mailFile.getContentID())) {
                    attachment.setContentID(mailFile.getContentID());
                    attachment.setUniqueID(mailFile.getUniqueID());
                    attachment.setInlineAttachment(mailFile.isInline());
                }

                attachments.add(attachment);
            }
        }

        // The message ID, inline flag, millis, folder name and mail UID pass through unchanged to
        // the Mailer's send call.
        long sendFlag = mailer.sendMailWithDescription(mailSenderInfo.getSendMessageId(), mailTo, mailCc, mailBcc, mailSenderInfo.getSubject(), mailSenderInfo.getContent(), attachments, inline, millis, folderName, mailUid);

        // Any nonzero Mailer error after the call turns the return value into -1, whatever the
        // send call returned.
        if (mailer.error() != 0) {
            // 不能发送邮件
            ErrorReporter.logError(account.getEmail(), new Throwable(" sendMail error : " + mailer.error()));
            sendFlag = -1;
        }

        return sendFlag;
    }

    /**
     * Compares only the email part returned by parseNameAndEmail, ignoring case, so display names
     * never affect the match.
     */
    private boolean isAccountAddress(String entry) {
        return MailUtils.parseNameAndEmail(entry)[1].equalsIgnoreCase(account.getEmail());
    }

    /**
     * Despite the name, this calls deleteMessage on the server for each message and maps its UID
     * to that call's boolean.
     */
    @Override
    public ArrayMap<Long, Boolean> collectFlags(List<MailMessageInfo> messages) {
        ArrayMap<Long, Boolean> result = new ArrayMap<>();

        if (!messages.isEmpty()) {
            // An exception stops the loop, so the returned map holds only the messages handled
            // before it. Nothing is retried.
            try {
                for (MailMessageInfo msg : messages) {
                    boolean flag = mailer.deleteMessage(msg.getFolderName(), msg.getMailUid(), true);
                    result.put(msg.getMailUid(), flag);
                }
            } catch (Exception e) {
                // 删除邮件失败
                e.printStackTrace();
                ErrorReporter.logError(account.getEmail(), new Throwable(" deleteMail error : " + mailer.error()));
            }
        }

        return result;
    }

    @Override
    public void markMessagesRead(List<MailMessageInfo> messages) {

        // Only loaded messages outside folder type 2 are grouped by folder, passed to markAsRead
        // once per folder and marked read locally. The whole input list is written back, but
        // only when at least one message was grouped.
        ArrayMap<String, IndexSet> groupedIndices = new ArrayMap<>();
        for (MailMessageInfo mailItem : messages) {
            // 重新标记邮件
            if (mailItem.isLoaded() && mailItem.getFolderType() != 2) {
                IndexSet mailIndexs = groupedIndices.get(mailItem.getFolderName());
                if (mailIndexs == null) {
                    mailIndexs = new IndexSet();
                    groupedIndices.put(mailItem.getFolderName(), mailIndexs);
                }

                mailIndexs.addIndex(mailItem.getMailUid());

                mailItem.setUnread(false);
            }
        }

        // The local write covers the whole input list, including rows that were skipped. Their
        // values are written back as they were.
        if (!groupedIndices.isEmpty()) {
            for (Map.Entry<String, IndexSet> entry : groupedIndices.entrySet()) {
                mailer.markAsRead(entry.getKey(), entry.getValue());
            }

            // 插入邮件数据
            messageInfoDao.insertOrReplaceInTx(messages);
        }
    }

    /**
     * The string UID is parsed as a long. When the server returns no data, the row keeps its old
     * path and downloading flag and nothing is written.
     */
    @Override
    public void addAttachment(MailFile attachment) {
        byte[] data = mailer.fetchAttachmentByMessageUid(attachment.getFolderName(), Long.parseLong(attachment.getMailUid()), attachment.getPartID(), attachment.getEncoding());
        if (data != null) {
            attachment.setFilePath(MailFileUtils.writeFile(data, attachment.getOwnerEmail(), attachment.buildFileKey()));
            attachment.setDownloading(false);

            // 更新数据库
            MailFileStore.getInstance().update(attachment);
        }
    }

    /********************************************************************************************************************************
     * Sync / Internal
     ********************************************************************************************************************************/

    private long getLatestLoadedUid(String accountEmail, String folder) {
        // The newest loaded UID for the folder, or 0 when nothing is loaded yet. Rows that are
        // stored but not loaded are ignored.
        List<MailMessageInfo> latest = messageInfoDao.queryBuilder().orderDesc(MailMessageInfoDao.Properties.MailUid).where(MailMessageInfoDao.Properties.OwnerEmail.eq(accountEmail), MailMessageInfoDao.Properties.FolderName.eq(folder), MailMessageInfoDao.Properties.Loaded.eq(true)).limit(1).build().list();

        return (latest.isEmpty() ? 0 : latest.get(0).getMailUid());
    }

    private long getEarliestLoadedUid(String accountEmail, String folder) {
        // Long.MAX_VALUE when nothing is loaded, so "previous" fetches then start from the top of
        // the folder.
        List<MailMessageInfo> earliest = messageInfoDao.queryBuilder().orderAsc(MailMessageInfoDao.Properties.MailUid).where(MailMessageInfoDao.Properties.OwnerEmail.eq(accountEmail), MailMessageInfoDao.Properties.FolderName.eq(folder), MailMessageInfoDao.Properties.Loaded.eq(true)).limit(1).build().list();

        return (earliest.isEmpty() ? Long.MAX_VALUE : earliest.get(0).getMailUid());
    }

    // 缓存附件文件
    private void cacheAttachments(String ownerEmail, List<String> folders) {
        // Without write access to external storage nothing is cached and no rows are touched.
        if (!PermissionUtils.hasPermissions(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }

        for (String folder : folders) {
            List<MailFile> files = mailFileDao.queryBuilder().where(MailFileDao.Properties.FolderName.eq(folder), MailFileDao.Properties.OwnerEmail.eq(ownerEmail)).build().list();
            if (!files.isEmpty()) {
                // 附件下载设置 ALL or ONLY
                String isLoadAttachment = SettingPrefs.getUsedSelectDownload(mContext);
                // An empty setting counts as "ALL". With "ONLY" and no Wi-Fi, only inline parts
                // are fetched. Any other value leaves just inline parts as well.
                boolean loadAllFile = TextUtils.isEmpty(isLoadAttachment) || isLoadAttachment.equalsIgnoreCase("ALL");
                boolean loadWifiFile = !TextUtils.isEmpty(isLoadAttachment) && isLoadAttachment.equalsIgnoreCase("ONLY");
                boolean networkAvailable = NetworkUtils.isWifiConnected(mContext);

                for (MailFile file : files) {
                    // Only supported files with no saved path are fetched, so an attachment
                    // already on disk is never downloaded again.
                    if (file.isSupportedFile() && (loadAllFile || file.isInline() || loadWifiFile && networkAvailable) && TextUtils.isEmpty(file.getFilePath())) {
                        byte[] data = mailer.fetchAttachmentByMessageUid(file.getFolderName(), Long.parseLong(file.getMailUid()), file.getPartID(), file.getEncoding());
                        if (data != null) {
                            file.setFilePath(MailFileUtils.saveEncodedFile(data, file.getOwnerEmail(), file.buildFileKey()));
                        }
                    }
                }

                // Every row of the folder is written back, including rows that were skipped or
                // whose fetch returned null.
                mailFileDao.updateInTx(files);
            }
        }
    }

    // 同步离线邮件
    private void loadUnloadedContent(long maxCount, String accountEmail, String folder, int messagesCount, MailSyncListener listener) {
        // Unloaded rows are taken newest first and sent in batches of 20, with progress reported
        // after each batch.
        List<MailMessageInfo> messages = messageInfoDao.queryBuilder().orderDesc(MailMessageInfoDao.Properties.ReceivedDate).where(MailMessageInfoDao.Properties.OwnerEmail.eq(accountEmail), MailMessageInfoDao.Properties.FolderName.eq(folder), MailMessageInfoDao.Properties.Loaded.eq(false)).build().list();

        int listSize = messages.size();
        List<MailMessageInfo> listContentMessages;
        List<Long> listSyncUids;
        // 每次20条
        int size = listSize / 20;
        // For 45 rows, size is 2 and the batches are 0-20, 20-40 and 40-45. When the count is a
        // multiple of 20, including 0, the last pass gets an empty slice, which makes no server
        // call and reports 0 messages.
        for (int i = 0; i <= size; i++) {
            int indexTo = Math.min(listSize, (i + 1) * 20);
            listContentMessages = messages.subList(i * 20, indexTo);

            listSyncUids = fetchMessageContents(accountEmail, folder, listContentMessages);
            listener.onMessagesRemoved(accountEmail, maxCount, listContentMessages.size(), listSyncUids);
        }

        // 完成同步
        listener.onMessagesRemoved(accountEmail, maxCount, messagesCount - listSize, null);
    }

    // 加载更早的邮件
    private void loadOlderMessages(long maxCount, String accountEmail, int serverType, String folder, int folderType, int messagesCount, int limit, Date addedDate, MailSyncListener listener) {
        // 最早本地的邮件UID
        long lastTime;
        // firstUid moves downward as batches arrive, so each request asks for the five headers
        // before the lowest UID seen so far.
        long firstUid = getEarliestLoadedUid(accountEmail, folder);

        List<MailBaseInfo> mailBaseInfos = new ArrayList<>();
        List<MailBaseInfo> remoteBaseInfos;

        MailSyncResult mailSyncResult;
        int last = 0;

        // 已处理的邮件数量
        int i = 0;
        // i is checked only between batches, so a batch is always walked to its end. With
        // messagesCount 23, five batches of five can save 25 headers.
        while (i < messagesCount) {
            // 查询更早的邮件列表到本地
            remoteBaseInfos = mailer.fetchBaseInfoOfPreviousMessages(folder, firstUid, 5L);

            if (remoteBaseInfos.isEmpty()) {
                break;
            }

            mailBaseInfos.clear();
            // The minimum check keeps firstUid at the lowest UID minus one. With firstUid at
            // Long.MAX_VALUE and a batch of UIDs 96 to 100, it ends at 95.
            Collections.reverse(remoteBaseInfos);

            // 过滤过期的邮件
            for (MailBaseInfo remoteBaseInfo : remoteBaseInfos) {
                lastTime = remoteBaseInfo.uid();
                if (firstUid >= lastTime) {
                    firstUid = lastTime - 1;
                }

                i++;
                // The first header outside the date window ends the whole load, and last records
                // how many of the requested headers were never reached. With messagesCount 50 and
                // a stop on the 12th header, last is 38.
                if (!isBeforeCutoff(remoteBaseInfo.receivedDate(), addedDate)) {
                    last = messagesCount - i;
                    i = messagesCount;
                    break;
                }

                mailBaseInfos.add(remoteBaseInfo);
            }

            // 保存本批邮件
            if (!mailBaseInfos.isEmpty()) {
                mailSyncResult = saveNewMessages(accountEmail, serverType, folder, folderType, mailBaseInfos, addedDate);
                listener.onMessagesChanged(accountEmail, maxCount, mailBaseInfos.size(), mailSyncResult.ids);
            }
        }

        // 完成同步邮件
        listener.onMessagesChanged(accountEmail, maxCount, last, null);
    }

    // 保存最新邮件
    private synchronized MailSyncResult saveNewMessages(String ownerEmail, int serverType, String folder, int folderType, List<MailBaseInfo> infos, Date addedDate) {
        // An empty input returns an empty result without touching any table, contact or meta.
        MailSyncResult mailSyncResult;

        if (infos.isEmpty()) {
            mailSyncResult = new MailSyncResult();
            return mailSyncResult;
        }

        // 需要更新的联系人列表
        ArrayMap<String, MailContactInfo> contacts = new ArrayMap<>();
        // 需要更新的邮件列表
        ArrayMap<String, MessageMeta> messageMetas = new ArrayMap<>();

        // 需要更新时的邮件列表
        List<MailMessageInfo> mailMessageNews = new ArrayList<>();
        List<String> sortList = new ArrayList<>();
        // Repeated message IDs in one batch keep only the first header. sortList keeps the IDs in
        // arrival order for the lookup below.
        for (MailBaseInfo info : infos) {
            MailMessageInfo mailMessageInfo = buildMessageInfo(ownerEmail, folderType, folder, info, addedDate, contacts, messageMetas);
            if (!sortList.contains(mailMessageInfo.getMessageID())) {
                sortList.add(mailMessageInfo.getMessageID());
                mailMessageNews.add(mailMessageInfo);
            }
        }

        // 基于邮件查询映射出本地要更新的邮件
        List<MailMessageInfo> mailMessageOlds = queryMessagesByMessageId(ownerEmail, sortList, folder);

        // 根据邮箱的ID匹配本地和服务器差异
        ArrayMap<String, MailMessageInfo> oldOilMap = new ArrayMap<>();
        if (!mailMessageOlds.isEmpty()) {
            for (MailMessageInfo mailMessageOld : mailMessageOlds) {
                oldOilMap.put(mailMessageOld.getMessageID(), mailMessageOld);
            }
        }

        List<MailMessageInfo> changeMsgs = new ArrayList<>();
        List<MailMessageInfo> addMsgs = new ArrayList<>();

        mailSyncResult = new MailSyncResult();
        // Existing rows are matched by message ID within this folder only. A message with the same
        // ID in another folder counts as new here.
        for (MailMessageInfo mailMessageNew : mailMessageNews) {
            // 筛选需要变化的项
            if (oldOilMap.get(mailMessageNew.getMessageID()) != null) {
                // 本地和服务器间更新的邮件 changes
                MailMessageInfo mailMessageOld = oldOilMap.get(mailMessageNew.getMessageID());

                // 添加彻底删除
                if ((serverType == 4 || serverType == 6) && mailMessageNew.getMessageID().contains("@sigma.com") && mailMessageNew.getMailUid() != mailMessageOld.getMailUid()) {
                    // For server types 4 and 6, a message whose ID contains "@sigma.com" and whose
                    // UID changed is not stored. It goes to addMsgs and is later deleted on the
                    // server through collectFlags.
                    mailSyncResult.addChanged(mailMessageNew.getMailUid());
                    addMsgs.add(mailMessageNew);

                    continue;
                }

                // Reusing the stored id makes the insertOrReplace below overwrite the existing
                // row. Body, flags, reminder and delay times survive from the local copy, and only
                // header fields come from the server.
                mailMessageNew.setId(mailMessageOld.getId());
                mailMessageNew.setMessage(mailMessageOld.getMessage());
                mailMessageNew.setMailBody(mailMessageOld.getMailBody());
                mailMessageNew.setLoaded(mailMessageOld.isLoaded());
                mailMessageNew.setHasAttachment(mailMessageOld.isHasAttachment());
                mailMessageNew.setExpunged(mailMessageOld.isExpunged());
                mailMessageNew.setHasCollect(mailMessageOld.isHasCollect());
                mailMessageNew.setUnread(mailMessageOld.isUnread());
                mailMessageNew.setRemindTime(mailMessageOld.getRemindTime());
                mailMessageNew.setDelaySendTime(mailMessageOld.getDelaySendTime());
                mailMessageNew.setHasDescription(mailMessageOld.getHasDescription());
                mailMessageNew.setLocal(true);

                // A folder type or UID change counts as a change and rebuilds that thread's meta
                // from the stored row, with isChanged set.
                if (mailMessageNew.getFolderType() != mailMessageOld.getFolderType() || mailMessageNew.getMailUid() != mailMessageOld.getMailUid()) {
                    mailSyncResult.addChanged(mailMessageNew.getMailUid());
                    // 更新元更改
                    updateMessageMeta(mailMessageOld, messageMetas, addedDate, true);
                }
            } else {
                // New rows in folder types 1 and 2 enter the result: unread ones as added, read
                // ones as changed. New rows in other folders are saved but reported nowhere.
                if (1 == folderType || 2 == folderType) {
                    if (mailMessageNew.isUnread()) {
                        mailSyncResult.addAdded(mailMessageNew.getMailUid());
                    } else {
                        mailSyncResult.addChanged(mailMessageNew.getMailUid());
                    }

                    // errorMessage is overwritten for each new row, so only the last new message's
                    // title and ID remain. Every new title is added to folders.
                    mailSyncResult.errorMessage = mailMessageNew.getTitle() + "," + mailMessageNew.getMessageID();
                    mailSyncResult.folders.add(mailMessageNew.getTitle());

                    // Reminders fire only after the first full load has finished, so messages
                    // pulled in by the initial load never trigger them.
                    if (account.isFinishLoad() && 1 == folderType) {
                        // 增加匹配提醒
                        MailRemindManager.getInstance().triggerReminders(mailMessageNew, mContext, 2);
                    }
                }
            }

            changeMsgs.add(mailMessageNew);
        }

        // 批量保存邮件
        if (changeMsgs.size() > 0) {
            // Both updated and new rows are written in one transaction, replacing by id where one
            // was copied over.
            messageInfoDao.insertOrReplaceInTx(changeMsgs);
            changeMsgs.clear();
        }

        if (addMsgs.size() > 0) {
            // The return value of collectFlags is discarded, so a failed server delete leaves no
            // trace in the result.
            collectFlags(addMsgs);
            addMsgs.clear();
        }

        // Contacts are saved first so their colours can be copied onto the thread metas built for
        // this batch.
        ArrayMap<String, Integer> contactColors = saveContacts(ownerEmail, contacts);
        updateMetaSenders(ownerEmail, addedDate, messageMetas, contactColors);

        return mailSyncResult;
    }

    // 批量获取本地邮件信息
    private List<MailMessageInfo> queryMessagesByMessageId(String ownerEmail, List<String> sortList, String folderName) {
        // Same 50-item slicing as the UID lookups, here over message IDs limited to one folder.
        List<MailMessageInfo> mailMessageInfos;
        if (sortList.size() > 50) {
            mailMessageInfos = new ArrayList<>();
            int indexSize = sortList.size() / 50;
            for (int i = 0; i <= indexSize; i++) {
                int indexTo = Math.min(sortList.size(), (i + 1) * 50);
                List<String> tempSortList = sortList.subList(i * 50, indexTo);

                List<MailMessageInfo> tempMailMessageInfos = messageInfoDao.queryBuilder().where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail), MailMessageInfoDao.Properties.FolderName.eq(folderName), MailMessageInfoDao.Properties.MessageID.in(tempSortList)).list();
                mailMessageInfos.addAll(tempMailMessageInfos);

                if (indexTo == sortList.size()) {
                    break;
                }
            }
        } else {
            mailMessageInfos = messageInfoDao.queryBuilder().where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail), MailMessageInfoDao.Properties.FolderName.eq(folderName), MailMessageInfoDao.Properties.MessageID.in(sortList)).list();
        }
        return mailMessageInfos;
    }

    private MailMessageInfo buildMessageInfo(String ownerEmail, int folderType, String folder, MailBaseInfo mbi, Date addedDate, ArrayMap<String, MailContactInfo> contacts, ArrayMap<String, MessageMeta> messageMetas) {
        // Every From and To address becomes a contact keyed by email. The first one seen in the
        // batch wins, and CC addresses are not collected.
        MailMessageInfo mailMessageInfo = new MailMessageInfo(ownerEmail, folderType, folder, mbi);

        // Update contacts
        if (!TextUtils.isEmpty(mailMessageInfo.getFrom())) {
            for (String inAddr : MailUtils.splitAddresses(mailMessageInfo.getFrom())) {
                MailContactInfo info = new MailContactInfo(ownerEmail, inAddr);
                if (contacts.get(info.getEmail()) == null) {
                    contacts.put(info.getEmail(), info);
                }
            }
        }

        if (!TextUtils.isEmpty(mailMessageInfo.getRecipientTO())) {
            for (String toAddr : MailUtils.splitAddresses(mailMessageInfo.getRecipientTO())) {
                MailContactInfo info = new MailContactInfo(ownerEmail, toAddr);
                if (contacts.get(info.getEmail()) == null) {
                    contacts.put(info.getEmail(), info);
                }
            }
        }

        // The meta is built from this header with isChanged false, so only newer messages replace
        // a meta already in the map.
        updateMessageMeta(mailMessageInfo, messageMetas, addedDate, false);
        return mailMessageInfo;
    }

    private void updateMessageMeta(MailMessageInfo mailMessageInfo, ArrayMap<String, MessageMeta> messageMetas, Date addedDate, boolean isChanged) {
        // Messages outside the window from isBeforeCutoff never create or mark a meta, though
        // their rows are still saved.
        if (isBeforeCutoff(mailMessageInfo.getReceivedDate(), addedDate)) {
            String parseKey = mailMessageInfo.getTitleKey();

            // 收件箱或已发送的邮件
            boolean isValid = 1 == mailMessageInfo.getFolderType() || 2 == mailMessageInfo.getFolderType();

            MessageMeta latest = messageMetas.get(parseKey);
            // A meta is replaced when none exists for the key, when the call comes from a change,
            // or when this message is newer. Otherwise the newer meta stays.
            if (latest == null || isChanged || mailMessageInfo.getReceivedDate().after(latest.getReceivedDate())) {
                latest = new MessageMeta(mailMessageInfo);
                latest.setChanged(isChanged);

                if (isValid) {
                    latest.setValided(true);
                }

                messageMetas.put(parseKey, latest);
            } else {
                // For example, if a newer message from folder type 3 made the meta and an older
                // type-1 message shares its key, the meta stays but is now flagged valid.
                if (!latest.isValided() && isValid) {
                    latest.setValided(true);
                }
            }
        }
    }

    /**
     * Returns an email-to-colour map covering every stored contact of the owner plus the ones
     * inserted now. An empty candidate map returns an empty map.
     */
    private ArrayMap<String, Integer> saveContacts(String ownerEmail, ArrayMap<String, MailContactInfo> contacts) {
        if (contacts.isEmpty()) {
            return new ArrayMap<>();
        }

        ArrayMap<String, Integer> result = new ArrayMap<>();

        // All stored contacts of the owner are loaded at once. Candidates already stored are
        // dropped so only unknown emails are inserted.
        List<MailContactInfo> toUpdate = contactInfoDao.queryBuilder().where(MailContactInfoDao.Properties.OwnerEmail.eq(ownerEmail)).build().list();
        if (!toUpdate.isEmpty()) {
            for (MailContactInfo current : toUpdate) {
                if (contacts.get(current.getEmail()) != null) {
                    contacts.remove(current.getEmail());
                }
                result.put(current.getEmail(), current.getUserPhotoColor());
            }
        }

        if (!contacts.isEmpty()) {
            contactInfoDao.insertInTx(contacts.values());

            for (MailContactInfo cur : contacts.values()) {
                result.put(cur.getEmail(), cur.getUserPhotoColor());
            }
        }

        return result;
    }

    /**
     * Metas of one owner with the given recycle flag. Callers pass true for recycled threads and
     * false for live ones.
     */
    private List<MessageMeta> queryMetas(String ownerEmail, boolean isRecycle) {
        List<MessageMeta> metas = messageMetaDao.queryBuilder().where(MessageMetaDao.Properties.OwnerEmail.eq(ownerEmail), MessageMetaDao.Properties.HasRecycle.eq(isRecycle)).build().list();
        return metas;
    }

    private void refreshMetas(String ownerEmail, Date addedDate) {
        // Only recycled metas are recounted here, and they are counted against expunged message
        // rows.
        List<MessageMeta> metas = queryMetas(ownerEmail, true);
        updateMetaCounts(ownerEmail, addedDate, metas);
    }

    private synchronized void updateMetaCounts(String ownerEmail, Date addedDate, List<MessageMeta> metas) {
        // For each meta, messages of folder types 1 and 2 received after addedDate minus 365 days
        // are counted. Metas left with no messages are deleted, and the rest get new counts and a
        // preview from their newest row.
        if (!metas.isEmpty()) {
            List<MessageMeta> value = new ArrayList<>();
            List<MessageMeta> remove = new ArrayList<>();

            Date inDate = minusOneYear(addedDate);

            for (MessageMeta cur : metas) {
                int totalCount = countMessages(ownerEmail, inDate, cur.getTrackId(), cur.getTitle(), false, cur.hasRecycle());

                // The unread count is queried only for metas that still have messages, which saves
                // a count query for metas about to be deleted.
                if (totalCount > 0) {
                    int unreadCount = countMessages(ownerEmail, inDate, cur.getTrackId(), cur.getTitle(), true, cur.hasRecycle());

                    cur.setMessageCount(totalCount);
                    cur.setUnreadMessageCount(unreadCount);

                    MailMessageInfo starter = findRecentMessage(ownerEmail, inDate, cur.getTrackId(), cur.getTitle(), cur.hasRecycle());
                    if (starter != null) {
                        copyPreview(starter, cur);
                    }

                    value.add(cur);
                } else {
                    remove.add(cur);
                }
            }

            if (value.size() > 0) {
                messageMetaDao.updateInTx(value);
            }

            if (remove.size() > 0) {
                messageMetaDao.deleteInTx(remove);
            }
        }
    }

    private void updateMetaSenders(String ownerEmail, Date addedDate, ArrayMap<String, MessageMeta> metaMap, ArrayMap<String, Integer> contactColors) {
        // New metas are merged with stored live ones by key. A changed or newer new meta takes the
        // stored id so the insert replaces it, and otherwise the stored meta goes back into the
        // map.
        if (!metaMap.isEmpty()) {
            List<MessageMeta> old = queryMetas(ownerEmail, false);

            if (!old.isEmpty()) {
                for (MessageMeta oldMeta : old) {
                    MessageMeta newMeta = metaMap.get(oldMeta.getKey());
                    if (newMeta != null) {
                        if (newMeta.isChanged() || newMeta.getReceivedDate().after(oldMeta.getReceivedDate())) {
                            newMeta.setId(oldMeta.getId());
                        } else {
                            metaMap.put(oldMeta.getKey(), oldMeta);
                        }
                    }
                }
            }

            Date inDate = minusOneYear(addedDate);

            List<MessageMeta> messageMetas = new ArrayList<>();
            // A meta never stored and never seen in folder type 1 or 2 is skipped, so threads made
            // only of other folders get no meta.
            for (MessageMeta cur : metaMap.values()) {
                // Bypass newly downloaded items
                if (!cur.isValided() && cur.getId() == null) {
                    continue;
                }

                // Counts use the live, non-expunged rows of the same window as updateMetaCounts,
                // so the values agree with later recounts.
                int totalCount = countMessages(ownerEmail, inDate, cur.getTrackId(), cur.getTitle(), false, false);
                if (totalCount > 0) {
                    int unreadCount = countMessages(ownerEmail, inDate, cur.getTrackId(), cur.getTitle(), true, false);
                    cur.setMessageCount(totalCount);
                    cur.setUnreadMessageCount(unreadCount);

                    // Only changed metas re-read their preview here. Others keep the preview from
                    // the header that built them, until fetchMessageContents fills the body.
                    if (cur.isChanged()) {
                        MailMessageInfo starter = findRecentMessage(ownerEmail, inDate, cur.getTrackId(), cur.getTitle(), false);
                        if (starter != null) {
                            copyPreview(starter, cur);
                        }
                    }

                    // The sender's colour comes from the map returned by saveContacts. The display
                    // sender becomes the stored contact's name, if the contact exists.
                    String senderEmail = MailUtils.parseNameAndEmail(cur.getFrom())[1];
                    Integer color = contactColors.get(senderEmail);
                    if (color != null) {
                        cur.setUserPhotoColor(color);
                    }

                    List<MailContactInfo> infos = contactInfoDao.queryBuilder().where(MailContactInfoDao.Properties.OwnerEmail.eq(ownerEmail), MailContactInfoDao.Properties.Email.eq(senderEmail)).build().list();
                    if (!infos.isEmpty()) {
                        cur.setFrom(infos.get(0).getName());
                    }

                    messageMetas.add(cur);
                } else {
                    // A meta with no remaining messages is deleted only if it was stored before. A
                    // meta never saved is dropped without a database call.
                    if (cur.getId() != null && cur.getId() > 0) {
                        messageMetaDao.delete(cur);
                    }
                }
            }

            if (messageMetas.size() > 0) {
                messageMetaDao.insertOrReplaceInTx(messageMetas);
            }
        }
    }

    private void copyPreview(MailMessageInfo messageInfo, MessageMeta metas) {
        // Text previews are cut to the first 50 characters. With no text but an attachment, a
        // string resource stands in. The received date is copied in every case.
        String content = messageInfo.getMessage();

        if (!TextUtils.isEmpty(content)) {
            // For example, an 80-character message keeps its first 50 characters and a
            // 30-character one is kept whole.
            if (content.length() > 50) {
                content = content.substring(0, 50);
            }

            metas.setNewMessage(content);
            metas.setHasAttachment(messageInfo.isHasAttachment());
        } else if (messageInfo.isHasAttachment()) {
            metas.setNewMessage(mContext.getString(R.string.preview_mail_file));
            metas.setHasAttachment(messageInfo.isHasAttachment());
        }

        metas.setReceivedDate(messageInfo.getReceivedDate());
    }

    private MailMessageInfo findRecentMessage(String ownerEmail, Date inDate, String trackId, String title, boolean isRecycle) {
        // The newest row of the thread in folder types 1 or 2 within the window, with Expunged
        // matching isRecycle, or null when none exists.
        List<MailMessageInfo> starters = messageInfoDao.queryBuilder().orderDesc(MailMessageInfoDao.Properties.ReceivedDate).where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail), MailMessageInfoDao.Properties.TrackId.eq(trackId), MailMessageInfoDao.Properties.Title.eq(title), MailMessageInfoDao.Properties.Expunged.eq(isRecycle), MailMessageInfoDao.Properties.ReceivedDate.gt(inDate), MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(1, 2))).limit(1).build().list();

        return starters.isEmpty() ? null : starters.get(0);
    }

    /**
     * Counts thread messages in folder types 1 and 2 received after inDate. With unreadOnly set,
     * only unread rows are counted.
     */
    private int countMessages(String ownerEmail, Date inDate, String trackId, String title, boolean unreadOnly, boolean isRecycle) {
        int count;

        // isRecycle is matched against the Expunged column, so recycled metas count expunged rows
        // and live metas count the rest.
        if (unreadOnly) {
            count = (int) messageInfoDao.queryBuilder().where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail), MailMessageInfoDao.Properties.TrackId.eq(trackId), MailMessageInfoDao.Properties.Title.eq(title), MailMessageInfoDao.Properties.Unread.eq(true), MailMessageInfoDao.Properties.Expunged.eq(isRecycle), MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(1, 2)), MailMessageInfoDao.Properties.ReceivedDate.gt(inDate)).count();
        } else {
            count = (int) messageInfoDao.queryBuilder().where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail), MailMessageInfoDao.Properties.TrackId.eq(trackId), MailMessageInfoDao.Properties.Title.eq(title), MailMessageInfoDao.Properties.Expunged.eq(isRecycle), MailMessageInfoDao.Properties.ReceivedDate.gt(inDate), MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(1, 2))).count();
        }

        return count;
    }

    private void loadFolderContent(String accountEmail, String folder) {
        // Every unloaded row of the folder is fetched in one call, with no batching, and then only
        // that folder's attachments are cached.
        List<MailMessageInfo> messages = messageInfoDao.queryBuilder().where(MailMessageInfoDao.Properties.OwnerEmail.eq(accountEmail), MailMessageInfoDao.Properties.FolderName.eq(folder), MailMessageInfoDao.Properties.Loaded.eq(false)).list();

        fetchMessageContents(accountEmail, folder, messages);

        List<String> folders = new ArrayList<>();
        folders.add(folder);

        cacheAttachments(account.getEmail(), folders);
    }

    // 获取新邮件内容
    private synchronized List<Long> fetchMessageContents(String accountEmail, String folder, List<MailMessageInfo> messages) {
        // Only rows not yet loaded are requested. Their UIDs are returned even when the server
        // sends no content.
        List<Long> messageUids = new ArrayList<>();

        if (!messages.isEmpty()) {
            Map<String, MailMessageInfo> messageDict = new ArrayMap<>();
            IndexSet unloaded = new IndexSet();
            for (MailMessageInfo info : messages) {
                if (!info.isLoaded()) {
                    unloaded.addIndex(info.getMailUid());
                    messageUids.add(info.getMailUid());
                    messageDict.put(info.getMessageID(), info);
                }
            }

            // 获取邮件内容和邮件附件
            List<MailContent> contents = mailer.fetchContentOfMessagesByUid(folder, unloaded);
            // With no content, no rows, files or metas are written, and the caller still gets the
            // requested UIDs.
            if (contents != null) {
                // Live metas are indexed by key so each loaded message can refresh the preview of
                // its thread.
                List<MessageMeta> metas = queryMetas(accountEmail, false);

                ArrayMap<String, MessageMeta> meta_map = new ArrayMap<>();

                if (!metas.isEmpty()) {
                    for (MessageMeta meta : metas) {
                        meta_map.put(meta.getKey(), meta);
                    }
                }

                List<MailFile> files = new ArrayList<>();
                List<MessageMeta> value = new ArrayList<>();
                int index = 0;

                for (MailContent content : contents) {
                    // Content is matched by message ID. Failing that, it falls back to the row at
                    // the same position in the input list, which counts loaded rows too.
                    MailMessageInfo info = messageDict.get(content.messageId());
                    if (info == null && index < messages.size()) {
                        info = messages.get(index);
                    }

                    index += 1;

                    if (info != null) {
                        info.setMailBody(content.mailBody());
                        info.setMessage(content.message());
                        // The server's message ID overwrites the row's, so a row matched by
                        // position takes the ID from its content.
                        info.setMessageID(content.messageId());
                        info.setLoaded(true);

                        List<AbstractPart> attachments = content.attachments();
                        if (attachments != null && !attachments.isEmpty()) {
                            info.setHasAttachment(true);

                            // 存储同名的附件来使用
                            List<MailFile> mailFiles = info.isLocal() ? mailFileDao.queryBuilder().where(MailFileDao.Properties.MessageId.eq(info.getMessageID()), MailFileDao.Properties.OwnerEmail.eq(accountEmail)).build().list() : Collections.<MailFile>emptyList();
                            // Without stored rows (a row that is not local has none to reuse), new
                            // ones are built. Stored attachment rows are reused pairwise by
                            // position only when the counts match. Each reused row keeps its id
                            // and file path, so a file already cached is not fetched again. On any
                            // other count mismatch no MailFile rows are written for this message.
                            if (mailFiles.isEmpty()) {
                                for (AbstractPart attachment : attachments) {
                                    MailFile mailFile = new MailFile(accountEmail, folder, info, (IMAPPart) attachment);
                                    files.add(mailFile);
                                }
                            } else if (mailFiles.size() == attachments.size()) {
                                for (int i = 0; i < mailFiles.size(); i++) {
                                    MailFile mailFile = new MailFile(accountEmail, folder, info, (IMAPPart) attachments.get(i));
                                    MailFile oldMailFile = mailFiles.get(i);
                                    if (oldMailFile != null) {
                                        mailFile.setId(oldMailFile.getId());
                                        mailFile.setFilePath(oldMailFile.getFilePath());
                                    }
                                    files.add(mailFile);
                                }
                            }
                        }

                        // Clearing the local flag after loading lets getUnloadedUidsByFolder
                        // include the row without the six-minute wait.
                        info.setLocal(false);

                        // 更新元
                        MessageMeta meta = meta_map.get(info.getTitleKey());
                        // The preview is copied only when this message is the one the meta already
                        // shows, judged by equal received dates.
                        if (meta != null && meta.getReceivedDate().equals(info.getReceivedDate())) {
                            copyPreview(info, meta);
                            value.add(meta);
                        }
                    }
                }

                // All passed rows are written back, including rows that were already loaded or
                // received no content.
                messageInfoDao.updateInTx(messages);

                if (!files.isEmpty()) {
                    mailFileDao.insertOrReplaceInTx(files);
                }

                if (!value.isEmpty()) {
                    messageMetaDao.updateInTx(value);
                }
            }
        }

        return messageUids;
    }

    // Folder related

    private List<MailFolderInfo> syncFolders(String accountEmail, Date addedDate, MailSyncResult result) {
        // Server folders are keyed by name and compared with stored ones. Folders gone from the
        // server are deleted with their mail, and new or changed folders are saved. Only the saved
        // folders are returned.
        Map<String, MailFolderInfo> remoteFolders = fetchServerFolders(accountEmail);
        List<MailFolderInfo> localFolders = folderInfoDao.queryBuilder().where(MailFolderInfoDao.Properties.OwnerEmail.eq(accountEmail)).build().list();

        List<MailFolderInfo> removeFolders = new ArrayList<>();

        for (MailFolderInfo localFolder : localFolders) {
            MailFolderInfo remoteFolder = remoteFolders.get(localFolder.getName());
            // A changed folder takes the stored id so insertOrReplace overwrites the old row and
            // does not add a second one.
            if (remoteFolder == null) {
                removeFolders.add(localFolder);
            } else if (remoteFolder.hasCountChanged(localFolder)) {
                remoteFolder.setId(localFolder.getId());
            } else {
                // After the first load, unchanged folders are neither saved nor returned. Before
                // it, every server folder is saved and returned with its stored id.
                if (account.isFinishLoad()) {
                    // 已完成加载且未变化的文件夹不再保存
                    remoteFolders.remove(localFolder.getName());
                } else {
                    // 保留本地ID
                    remoteFolder.setId(localFolder.getId());
                }
            }
        }

        // 计算更改项的数量
        if (result != null) {
            // Every new folder (one with no id) and every removed folder adds one. For example,
            // two new and one removed give failedCount 3.
            for (MailFolderInfo info : remoteFolders.values()) {
                if (info.getId() == null) {
                    result.failedCount++;
                }
            }
            result.failedCount += removeFolders.size();
        }

        // 刷新列表
        ArrayList<MailFolderInfo> mailFolders = new ArrayList<>(remoteFolders.values());
        // Inserting or replacing in one transaction means new folders get ids and changed ones
        // overwrite their rows.
        if (!remoteFolders.isEmpty()) {
            // 插入新的文件夹
            folderInfoDao.insertOrReplaceInTx(mailFolders);
        }

        // 删除无效的文件夹
        if (!removeFolders.isEmpty() && removeFolders.size() > 0) {
            deleteFolders(accountEmail, addedDate, removeFolders);
        }

        return mailFolders;
    }

    private void deleteFolders(String ownerEmail, Date addedDate, List<MailFolderInfo> removeFolders) {
        // For each removed folder, its attachment rows and then its messages and metas are
        // deleted. The folder rows go last, in one transaction.
        for (MailFolderInfo folderInfo : removeFolders) {
            // 删除附件
            List<MailFile> mailFiles = mailFileDao.queryBuilder().where(MailFileDao.Properties.OwnerEmail.eq(ownerEmail), MailFileDao.Properties.FolderName.eq(folderInfo.getName())).list();
            if (!mailFiles.isEmpty()) {
                mailFileDao.deleteInTx(mailFiles);
            }

            // 删除邮件
            List<MailMessageInfo> mailMessageInfos = messageInfoDao.queryBuilder().where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail), MailMessageInfoDao.Properties.FolderName.eq(folderInfo.getName())).list();
            deleteMessagesAndMeta(ownerEmail, addedDate, mailMessageInfos);
        }

        // 删除无效的文件夹
        folderInfoDao.deleteInTx(removeFolders);
    }

    private Map<String, MailFolderInfo> fetchServerFolders(String accountEmail) {
        // A LinkedHashMap keeps the server's folder order. Folders with no name are skipped, and a
        // repeated name keeps its first folder.
        Map<String, MailFolderInfo> remoteFolders = new LinkedHashMap<>();

        for (MailFolder folder : mailer.fetchFolders()) {
            if (folder.name() != null && remoteFolders.get(folder.name()) == null) {
                MailFolderInfo remoteFolder = new MailFolderInfo(accountEmail, folder);
                remoteFolders.put(folder.name(), remoteFolder);
            }
        }

        return remoteFolders;
    }

    /**
     * A null or empty input gives an empty list. Otherwise each comma-separated entry becomes one
     * Address.
     */
    private List<Address> parseAddresses(String addresses) {
        List<Address> result;

        if (TextUtils.isEmpty(addresses)) {
            result = new ArrayList<Address>();
        } else {
            result = new ArrayList<Address>();
            for (String addr : addresses.split(",")) {
                String displayName;

                // For an entry of the form name <local@domain>, the display name is the text
                // before "<", untrimmed, so its trailing space stays. The address is the text
                // inside the brackets. A blank name, or a bare address with no brackets, falls
                // back to the part before "@".
                if (addr.contains("<")) {
                    displayName = addr.split("<")[0];

                    addr = addr.split("<")[1].toString().replace("<", "").replace(">", "");

                    if (TextUtils.isEmpty(displayName.trim())) {
                        displayName = addr.split("@")[0];
                    }

                    if (displayName.contains("@")) {
                        displayName = displayName.split("@")[0];
                    }
                } else {
                    displayName = addr.split("@")[0];
                }
                result.add(Address.addressWithDisplayName(displayName, addr));
            }
        }

        return result;
    }

    /**
     * True when givenTime is later than cutoff minus 365 days. The first test is already covered
     * by the second, so any time after the cutoff also passes.
     */
    public static boolean isBeforeCutoff(Date givenTime, Date cutoff) {
        return givenTime.after(cutoff) || givenTime.after(minusOneYear(cutoff));
    }

    /**
     * Steps back exactly 365 days through Calendar, which rolls over months and years. Across a
     * leap day the result is one calendar day off the same date a year earlier.
     */
    public static Date minusOneYear(Date givenTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(givenTime);
        cal.add(Calendar.DAY_OF_MONTH, -365);
        return cal.getTime();
    }

}
