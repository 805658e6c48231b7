/*
 * Wraps the greenDAO MailMessageInfoDao in one shared instance and answers the mail-record
 * lookups, searches, counts and writes through it. The list, search and count methods each build a
 * fresh QueryBuilder, AND together the conditions passed to where, and run the query at once;
 * about half of them sort newest first by ReceivedDate. Write methods pass entities straight to
 * the DAO, so updates and deletes match rows by the entity's key. The DAO is taken from the
 * GreenDaoManager session on the first getInstance call and kept for the life of the instance.
 */
package com.lannoro.sigma.mail.store;

import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.dao.MailMessageInfoDao;
import com.lannoro.sigma.mail.model.MailMessageInfo;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 核心业务类：邮件信息存储
 *
 */
public class MailMessageInfoQuery {

    /**
     * Lazily created shared instance; it stays null until the first getInstance call.
     */
    private static MailMessageInfoQuery query = null;
    /**
     * Set only inside getInstance right after construction, so every method reads the DAO of the
     * session that existed at that first call.
     */
    private MailMessageInfoDao mailMessageInfoDao = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private MailMessageInfoQuery() {}

    public static MailMessageInfoQuery getInstance() {
        if (query == null) {
            query = new MailMessageInfoQuery();
            // The DAO is assigned once here; later calls skip this block and reuse both the
            // instance and its DAO.
            query.mailMessageInfoDao = GreenDaoManager.getInstance().getSession().getMailMessageInfoDao();
        }
        return query;
    }

    /**
     * 根据行号查询邮件
     * @param rowId 行号
     * @return 邮件记录
     */
    public MailMessageInfo findByRowId(Long rowId) {
        // Looks the record up by its SQLite rowid; greenDAO returns null when no row has that
        // rowid.
        return mailMessageInfoDao.loadByRowId(rowId);
    }

    /**
     * 查询已被收藏的邮件列表
     *
     * @return 邮件列表
     */
    public List<MailMessageInfo> listCollected(List<String> ownerEmails) {
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder();
        qb.orderDesc(MailMessageInfoDao.Properties.ReceivedDate);
        // A row is kept only when its owner is in ownerEmails and it is marked collected.
        qb.where(
            MailMessageInfoDao.Properties.OwnerEmail.in(ownerEmails),
            MailMessageInfoDao.Properties.HasCollect.eq(true)
        );
        // qb.list() runs the query directly, and the rows come back in ReceivedDate descending
        // order.
        return qb.list();
    }

    /**
     * 查询已被收藏的邮件列表
     *
     * @param ownerEmails 邮箱账号
     * @return 邮件列表
     */
    public List<MailMessageInfo> listCollectedByTrackTitle(List<String> ownerEmails, String trackId, String title) {
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder();
        qb.orderDesc(MailMessageInfoDao.Properties.ReceivedDate);
        // All four conditions are required: owner in the list, exact title, exact trackId and the
        // collected flag. Unlike listByOwnerTrackTitle, there is no FolderType condition.
        qb.where(
            MailMessageInfoDao.Properties.OwnerEmail.in(ownerEmails),
            MailMessageInfoDao.Properties.Title.eq(title),
            MailMessageInfoDao.Properties.TrackId.eq(trackId),
            MailMessageInfoDao.Properties.HasCollect.eq(true)
        );
        return qb.list();
    }

    /**
     * 主题关联模式查询指定邮箱对应的邮件
     * @param ownerEmail 邮箱账号
     * @param title 关联主题
     * @param trackId 唯一标识
     * @return 邮件列表
     */
    public List<MailMessageInfo> listByOwnerTrackTitle(String ownerEmail,
                                                       String trackId, String title) {
        // Matches one owner, trackId and title exactly, and keeps only rows whose FolderType is 1
        // or 2, so rows with any other folder type are left out.
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder()
                .orderDesc(MailMessageInfoDao.Properties.ReceivedDate)
                .where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail),
                        MailMessageInfoDao.Properties.TrackId.eq(trackId),
                        MailMessageInfoDao.Properties.Title.eq(title),
                        MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(
                                1, 2)));
        // build() compiles the query and list() executes it, giving the newest row first.
        return qb.build().list();
    }

    /**
     * 主题关联模式查询指定邮箱对应的邮件
     * @param ownerEmail 邮箱账号
     * @param title 关联主题
     * @param trackId 唯一标识
     * @return 邮件列表
     */
    public List<MailMessageInfo> findFirstByOwnerTrackTitle(String ownerEmail,
                                                       String trackId, String title) {
        // Uses the same filter and order as listByOwnerTrackTitle, but limit(1) cuts the result to
        // the newest matching row.
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder()
                .orderDesc(MailMessageInfoDao.Properties.ReceivedDate)
                .where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail),
                        MailMessageInfoDao.Properties.TrackId.eq(trackId),
                        MailMessageInfoDao.Properties.Title.eq(title),
                        MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(
                                1, 2)))
                .limit(1);
        // Returns a list of size 0 or 1 rather than a single entity, so callers test for an empty
        // list, not for null.
        return qb.build().list();
    }

    /**
     * 查询指定邮箱对应的邮件
     * @param ownerEmail 邮箱账号
     * @return 邮件列表
     */
    public List<MailMessageInfo> listByOwner(String ownerEmail) {
        // Filters on owner only; with no orderDesc, rows come back in whatever order SQLite
        // returns them.
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder()
                .where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail));
        return qb.build().list();
    }

    /**
     * 查询指定邮箱对应的未清除邮件
     * @param ownerEmail 邮箱账号
     * @return 邮件列表
     */
    @SuppressWarnings("WeakerAccess")
    public List<MailMessageInfo> listVisibleByOwnerTitleTrack(String ownerEmail,
                                                              String title, String trackId) {
        // Like listByOwnerTrackTitle, but rows whose Expunged flag is true are also dropped.
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder()
                .orderDesc(MailMessageInfoDao.Properties.ReceivedDate)
                .where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail),
                        MailMessageInfoDao.Properties.Expunged.eq(false),
                        MailMessageInfoDao.Properties.Title.eq(title),
                        MailMessageInfoDao.Properties.TrackId.eq(trackId),
                        MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(
                                1, 2)));
        return qb.build().list();
    }

    /**
     * 分页查询指定邮箱对应的未清除邮件
     * @param ownerEmail 邮箱账号
     * @param limit 查询个数
     * @param offset 查询起点
     * @return 邮件列表
     */
    public List<MailMessageInfo> listVisiblePage(String ownerEmail, String title, String trackId, int limit, int offset) {
        // Uses the same filter as listVisibleByOwnerTitleTrack, with paging applied after the
        // newest-first sort. For example, limit 20 and offset 40 return the 41st to 60th newest
        // matching rows.
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder()
            .orderDesc(MailMessageInfoDao.Properties.ReceivedDate)
            .where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail),
                MailMessageInfoDao.Properties.Expunged.eq(false),
                MailMessageInfoDao.Properties.Title.eq(title),
                MailMessageInfoDao.Properties.TrackId.eq(trackId),
                MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(
                    1, 2)))
            .limit(limit).offset(offset);
        // A page that starts past the last match comes back as an empty list.
        return qb.build().list();
    }

    /**
     * 查询指定邮箱下某文件夹下指定UID的邮件
     * @param ownerEmail 邮箱账号
     * @param folder 文件夹
     * @return 邮件列表
     */
    @SuppressWarnings("WeakerAccess")
    public List<MailMessageInfo> listByFolderAndUid(String ownerEmail, String folder, String uid) {
        // Matches owner, folder name and mail UID exactly, with no sort. Because the folder is
        // part of the match, the same UID under another folder of that owner is not returned.
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder()
                .where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail),
                        MailMessageInfoDao.Properties.FolderName.eq(folder),
                        MailMessageInfoDao.Properties.MailUid.eq(uid));
        return qb.build().list();
    }

    /**
     * 查询指定邮箱下某文件夹下指定MessageID的邮件
     * @param ownerEmail 邮箱账号
     * @param messageId MessageID
     * @param folder 文件夹
     * @return 邮件列表
     */
    public List<MailMessageInfo> listByMessageId(String ownerEmail, String messageId, String folder) {
        // Matches owner, MessageID and folder name exactly, with no sort applied.
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder()
                .where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail),
                        MailMessageInfoDao.Properties.MessageID.eq(messageId),
                        MailMessageInfoDao.Properties.FolderName.eq(folder));
        return qb.build().list();
    }

    /**
     * 查询指定邮箱下指定UID、主题与标识的邮件
     * @param ownerEmail 邮箱账号
     * @return 邮件记录列表
     */
    public List<MailMessageInfo> listByUidTitleTrack(String ownerEmail,
                                                     String uid,
                                                     String title,
                                                     String trackId) {
        // Matches owner, UID, title and trackId exactly, with no folder or FolderType condition
        // and no sort.
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder()
                .where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail),
                        MailMessageInfoDao.Properties.MailUid.eq(uid),
                        MailMessageInfoDao.Properties.Title.eq(title),
                        MailMessageInfoDao.Properties.TrackId.eq(trackId));
        return qb.build().list();
    }

    /**
     * 查询所有匹配关键字的邮件
     * @param ownerEmails 账号集合
     * @param keyword 关键字
     * @return 邮件列表
     */
    public List<MailMessageInfo> searchByKeyword(List<String> ownerEmails, String keyword) {
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder();
        // The OR group is one condition ANDed with the owner filter. A row matches when it belongs
        // to a listed owner and any one of Message, Title, Subject or MailBody contains the
        // keyword. For keyword "abc", each field is tested with LIKE "%abc%", and any % or _
        // inside the keyword also acts as a wildcard.
        qb.where(
            MailMessageInfoDao.Properties.OwnerEmail.in(ownerEmails),
            qb.or(
                MailMessageInfoDao.Properties.Message.like("%" + keyword + "%"),
                MailMessageInfoDao.Properties.Title.like("%" + keyword + "%"),
                MailMessageInfoDao.Properties.Subject.like("%" + keyword + "%"),
                MailMessageInfoDao.Properties.MailBody.like("%" + keyword + "%")
            )
        );
        // No ordering is applied, unlike the sorted list methods above.
        return qb.list();
    }

    /**
     * 查询所有匹配关键字的收藏邮件
     * @param ownerEmails 账号集合
     * @param keyword 关键字
     * @return 邮件列表
     */
    public List<MailMessageInfo> searchCollected(List<String> ownerEmails, String keyword) {
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder();
        // Uses the same four-field keyword match as searchByKeyword, with the collected flag also
        // required.
        qb.where(
            MailMessageInfoDao.Properties.OwnerEmail.in(ownerEmails),
            MailMessageInfoDao.Properties.HasCollect.eq(true),
            qb.or(
                MailMessageInfoDao.Properties.Message.like("%" + keyword + "%"),
                MailMessageInfoDao.Properties.Title.like("%" + keyword + "%"),
                MailMessageInfoDao.Properties.Subject.like("%" + keyword + "%"),
                MailMessageInfoDao.Properties.MailBody.like("%" + keyword + "%")
            )
        );
        return qb.list();
    }

    /**
     * 更新邮件列表
     * @param list 邮件列表
     */
    public void updateAll(List<MailMessageInfo> list) {
        // updateInTx writes the whole list inside one database transaction.
        mailMessageInfoDao.updateInTx(list);
    }

    /**
     * 更新信息表
     * @param messageInfo 邮件信息
     */
    @SuppressWarnings("unused")
    public void updateInfo(MailMessageInfo messageInfo) {
        // Updates the row whose key matches the entity's key.
        mailMessageInfoDao.update(messageInfo);
    }

    /**
     * 删除信息表
     * @param messageInfo 邮件信息
     */
    public void deleteInfo(MailMessageInfo messageInfo) {
        // Removes the row matching the entity's key.
        mailMessageInfoDao.delete(messageInfo);
    }

    /**
     * 删除多个邮件
     * @param list 邮件列表
     */
    public void deleteAll(List<MailMessageInfo> list) {
        // deleteInTx removes every listed entity inside one transaction.
        mailMessageInfoDao.deleteInTx(list);
    }

    /**
     * 新增信息表
     * @param messageInfo 邮件信息
     */
    public void insertInfo(MailMessageInfo messageInfo) {
        // A plain insert, not insertOrReplace, so an entity whose key matches an existing row
        // makes the insert fail.
        mailMessageInfoDao.insert(messageInfo);
    }

    /**
     * 查询指定邮箱未缓存到客户端的远程邮件总数量
     * @param owner 指定邮箱
     * @return 远程邮件总数量
     */
    public long countUnloaded(String owner) {
        QueryBuilder<MailMessageInfo> qb = mailMessageInfoDao.queryBuilder();
        // Counts one owner's rows where both IsLocal and Loaded are false; a row with either flag
        // true is not counted.
        qb.where(
            MailMessageInfoDao.Properties.OwnerEmail.eq(owner),
            MailMessageInfoDao.Properties.IsLocal.eq(false),
            MailMessageInfoDao.Properties.Loaded.eq(false)
        );
        // count() runs a COUNT query without loading entities, and returns 0 when nothing matches.
        return qb.count();
    }

}
