/*
 * Wraps the greenDAO MessageMetaDao in one shared instance and serves its record lookups, keyword
 * search and writes. Queries AND their conditions, and most sort newest first by ReceivedDate. The
 * HasRecycle and HasDelay flags choose which records a query returns. The DAO is fetched from the
 * GreenDaoManager session on the first getInstance call and reused afterwards, and write methods
 * pass entities straight to it.
 */
package com.lannoro.sigma.mail.store;

import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.dao.MessageMetaDao;
import com.lannoro.sigma.mail.model.MessageMeta;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 邮件主题信息查询
 *
 */
public class MessageMetaQuery {

    /**
     * Lazily created shared instance; it is null until getInstance first runs.
     */
    private static MessageMetaQuery messageMetaQuery = null;
    private MessageMetaDao messageMetaDao = null;

    private MessageMetaQuery() {}

    public static MessageMetaQuery getInstance() {
        if (messageMetaQuery == null) {
            messageMetaQuery = new MessageMetaQuery();
            // The DAO is fetched once here; later calls return the same instance without touching
            // the session.
            messageMetaQuery.messageMetaDao = GreenDaoManager.getInstance().getSession().getMessageMetaDao();
        }
        return messageMetaQuery;
    }

    /**
     * 查询指定邮箱下未归档的主题
     * @return 邮件列表
     */
    public List<MessageMeta> listNotRecycled(String ownerEmail,
                                             String trackId, String title) {
        // in() takes varargs, so the single ownerEmail becomes a one-value IN that acts like eq.
        // Rows flagged HasRecycle are excluded.
        QueryBuilder<MessageMeta> qb = messageMetaDao.queryBuilder()
                .orderDesc(MessageMetaDao.Properties.ReceivedDate)
                .where(MessageMetaDao.Properties.OwnerEmail.in(ownerEmail),
                        MessageMetaDao.Properties.TrackId.eq(trackId),
                        MessageMetaDao.Properties.Title.eq(title),
                        MessageMetaDao.Properties.HasRecycle.eq(false));
        return qb.build().list();
    }

    /**
     * 按主题查询，限制条数
     * @return 邮件列表
     */
    @SuppressWarnings("unused")
    public List<MessageMeta> listFirstByTrackTitle(List<String> emails,
                                                   String trackId, String title,
                                                   int limit) {
        // Returns at most limit rows, newest first; with limit 1, only the latest matching record
        // comes back. There is no HasRecycle condition.
        QueryBuilder<MessageMeta> qb = messageMetaDao.queryBuilder()
                .orderDesc(MessageMetaDao.Properties.ReceivedDate)
                .where(MessageMetaDao.Properties.OwnerEmail.in(emails),
                        MessageMetaDao.Properties.TrackId.eq(trackId),
                        MessageMetaDao.Properties.Title.eq(title))
                .limit(limit);
        return qb.build().list();
    }

    /**
     * 按主题查询
     * @return 邮件列表
     */
    public List<MessageMeta> listByTrackTitle(List<String> emails,
                                              String trackId, String title) {
        // Same as listFirstByTrackTitle without the limit, so recycled and non-recycled records
        // both come back.
        QueryBuilder<MessageMeta> qb = messageMetaDao.queryBuilder()
                .orderDesc(MessageMetaDao.Properties.ReceivedDate)
                .where(MessageMetaDao.Properties.OwnerEmail.in(emails),
                        MessageMetaDao.Properties.TrackId.eq(trackId),
                        MessageMetaDao.Properties.Title.eq(title));
        return qb.build().list();
    }

    /**
     * 查询所有来源于指定邮箱的未归档主题列表
     * @param ownerEmails 邮箱账号
     * @return 邮件列表
     */
    public List<MessageMeta> listNotRecycledByOwners(List<String> ownerEmails) {
        List<MessageMeta> collect = new ArrayList<>();
        // Returns every non-recycled record of the listed owners, newest first.
        QueryBuilder<MessageMeta> qb = messageMetaDao.queryBuilder()
                .orderDesc(MessageMetaDao.Properties.ReceivedDate)
                .where(MessageMetaDao.Properties.OwnerEmail.in(ownerEmails),
                        MessageMetaDao.Properties.HasRecycle.eq(false));
        return qb.build().list();
    }

    /**
     * 查询所有来源于指定邮箱的分类主题列表
     * @param ownerEmail 邮箱账号
     * @return 邮件列表
     */
    public List<MessageMeta> listByOwner(String ownerEmail) {
        // No recycle or delay condition applies, so every record of that owner is returned.
        QueryBuilder<MessageMeta> qb = messageMetaDao.queryBuilder()
                .orderDesc(MessageMetaDao.Properties.ReceivedDate)
                .where(MessageMetaDao.Properties.OwnerEmail.eq(ownerEmail));
        return qb.build().list();
    }

    /**
     * 获取所有设置定时新增标识的主题
     * @return 所有设置定时新增标识的主题
     */
    public List<MessageMeta> listDelayed() {
        // No owner filter and no sort: the delayed records of all owners come back in SQLite's
        // order.
        QueryBuilder<MessageMeta> qb = messageMetaDao.queryBuilder()
                .where(MessageMetaDao.Properties.HasDelay.eq(true));
        return qb.build().list();
    }

    /**
     * 查询所有来源于指定邮箱的设置定时新增标识的主题
     * @param ownerEmails 邮箱账号
     * @return 邮件列表
     */
    public List<MessageMeta> listDelayedByOwners(List<String> ownerEmails) {
        // Sorted by DelayTime descending rather than ReceivedDate, so the largest delay time comes
        // first.
        QueryBuilder<MessageMeta> qb = messageMetaDao.queryBuilder()
                .orderDesc(MessageMetaDao.Properties.DelayTime)
                .where(MessageMetaDao.Properties.OwnerEmail.in(ownerEmails),
                        MessageMetaDao.Properties.HasDelay.eq(true));
        return qb.build().list();
    }

    /**
     * 查询所有来源于指定邮箱的已归档主题列表
     * @param ownerEmails 邮箱账号
     * @return 邮件列表
     */
    public List<MessageMeta> listRecycledByOwners(List<String> ownerEmails) {
        List<MessageMeta> collect = new ArrayList<>();
        // Mirror of listNotRecycledByOwners with HasRecycle required to be true.
        QueryBuilder<MessageMeta> qb = messageMetaDao.queryBuilder()
                .orderDesc(MessageMetaDao.Properties.ReceivedDate)
                .where(MessageMetaDao.Properties.OwnerEmail.in(ownerEmails),
                        MessageMetaDao.Properties.HasRecycle.eq(true));
        return qb.build().list();
    }

    /**
     * 插入主题信息
     *
     * @param meta 主题信息
     */
    public void insertMeta(MessageMeta meta) {
        // A plain insert, so a record whose key matches an existing row makes it fail.
        messageMetaDao.insert(meta);
    }

    /**
     * 更新主题信息
     *
     * @param meta 主题信息
     */
    public void updateMeta(MessageMeta meta) {
        // Updates the row whose key matches the record's key.
        messageMetaDao.update(meta);
    }

    /**
     * 删除多个主题
     * @param delayList 主题列表
     */
    public void deleteAllMeta(List<MessageMeta> delayList) {
        // deleteInTx removes all listed records inside one transaction.
        messageMetaDao.deleteInTx(delayList);
    }

    /**
     * 删除主题
     * @param meta 主题
     */
    public void deleteMeta(MessageMeta meta) {
        // Removes the row matching the record's key.
        messageMetaDao.delete(meta);
    }

    /**
     * 查询所有匹配关键字的设置定时新增标识的主题
     * @param ownerEmails 账号集合
     * @param keyword 关键字
     * @return 主题列表
     */
    public List<MessageMeta> searchDelayed(List<String> ownerEmails, String keyword) {
        QueryBuilder<MessageMeta> qb = messageMetaDao.queryBuilder();
        // Owner and HasDelay are both required, and the OR group needs the keyword as a substring
        // of Title or NewMessage. For "abc", both fields are tested with "%abc%", and a % or _ in
        // the keyword acts as a wildcard.
        qb.where(
            MessageMetaDao.Properties.OwnerEmail.in(ownerEmails),
            MessageMetaDao.Properties.HasDelay.eq(true),
            qb.or(
                MessageMetaDao.Properties.Title.like("%" + keyword + "%"),
                MessageMetaDao.Properties.NewMessage.like("%" + keyword + "%")
            )
        );
        // Results are unsorted.
        return qb.list();
    }

}
