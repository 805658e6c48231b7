/*
 * Singleton greenDAO store for MailFile rows, each tied to a message id, folder and owner email.
 * Lookups filter on those keys and on the IsInline, IsAttachment and IsHistoricalAttachment flags.
 * The two search methods serve MailSearcher's file section: the capped one for the collapsed view
 * and the other for loadMore. Batch writes use greenDAO's transaction variants.
 */
package com.lannoro.sigma.mail.store;

import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.dao.MailFileDao;
import com.lannoro.sigma.mail.model.MailFile;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MailFileStore {

    private static MailFileStore instance;

    private MailFileDao mailFileDao;

    private MailFileStore() {
    }

    /**
     * The first call creates the store and binds its DAO; later calls reuse both.
     */
    public static MailFileStore getInstance() {
        if (instance == null) {
            instance = new MailFileStore();
            instance.mailFileDao = GreenDaoManager.getInstance().getSession().getMailFileDao();
        }
        return instance;
    }

    public List<MailFile> queryByOwners(List<String> owners) {
        // Newest first by ReceivedDate, across all listed owners together.
        return mailFileDao.queryBuilder().orderDesc(MailFileDao.Properties.ReceivedDate).where(MailFileDao.Properties.
                OwnerEmail.in(owners)).build().list();
    }

    public List<MailFile> queryByUidAndFolder(String owner, long uid, String foler) {
        return mailFileDao.queryBuilder().
                where(MailFileDao.Properties.MailUid.eq(uid), MailFileDao.Properties.FolderName.eq(foler),
                        MailFileDao.Properties.OwnerEmail.eq(owner)).build().list();
    }

    public List<MailFile> queryDuplicates(MailFile mailFile) {
        // Matches rows equal to mailFile on message id, folder, file name, encoding and owner, so
        // a file that is already stored comes back along with any copies.
        return mailFileDao.queryBuilder().
                where(MailFileDao.Properties.MessageId.eq(mailFile.getMessageId()), MailFileDao.Properties.FolderName.eq(mailFile.getFolderName()),
                        MailFileDao.Properties.FileName.eq(mailFile.getFileName()), MailFileDao.Properties.Encoding.eq(mailFile.getEncoding()),
                        MailFileDao.Properties.OwnerEmail.eq(mailFile.getOwnerEmail())).build().list();
    }

    public List<MailFile> queryInlineFiles(String owner, String messageId, String folder) {
        return mailFileDao.queryBuilder().where(MailFileDao.Properties.MessageId.eq(messageId), MailFileDao.Properties.FolderName.eq(folder),
                MailFileDao.Properties.IsInline.eq(true), MailFileDao.Properties.OwnerEmail.eq(owner)).build().list();
    }

    public List<MailFile> queryAttachments(String owner, String messageId, String folder) {
        return mailFileDao.queryBuilder().where(MailFileDao.Properties.MessageId.eq(messageId), MailFileDao.Properties.FolderName.eq(folder),
                MailFileDao.Properties.IsAttachment.eq(true), MailFileDao.Properties.OwnerEmail.eq(owner)).build().list();
    }

    /**
     * Same as queryInlineFiles, but also requires IsHistoricalAttachment to be true.
     */
    public List<MailFile> queryHistoricalInlineFiles(String owner, String messageId, String folder) {
        return mailFileDao.queryBuilder().where(MailFileDao.Properties.MessageId.eq(messageId), MailFileDao.Properties.FolderName.eq(folder),
                MailFileDao.Properties.IsHistoricalAttachment.eq(true), MailFileDao.Properties.IsInline.eq(true), MailFileDao.Properties.
                        OwnerEmail.eq(owner)).build().list();
    }

    public List<MailFile> queryInlineFilesInFolder(String owner, String messageId, String folder) {
        // Uses the same conditions as queryInlineFiles, so both return the same rows.
        return mailFileDao.queryBuilder().where(MailFileDao.Properties.MessageId.eq(messageId), MailFileDao.Properties.FolderName.eq(folder),
                MailFileDao.Properties.IsInline.eq(true), MailFileDao.Properties.OwnerEmail.eq(owner)).build().list();
    }

    public List<MailFile> queryById(long id) {
        // Returns a list even for a single id, empty when nothing matches.
        return mailFileDao.queryBuilder().where(MailFileDao.Properties.Id.eq(id)).build().list();
    }

    /**
     * Unlimited and unordered; the keyword goes into LIKE unescaped, as in the contact search.
     */
    public List<MailFile> searchByFileName(List<String> owners, String keyWord) {
        QueryBuilder<MailFile> qb = mailFileDao.queryBuilder();
        qb.where(MailFileDao.Properties.OwnerEmail.in(owners),
                MailFileDao.Properties.FileName.like("%" + keyWord + "%"));
        return qb.list();
    }

    public List<MailFile> searchByFileNameLimited(List<String> owners, String keyWord, int limitedSize) {
        QueryBuilder<MailFile> qb = mailFileDao.queryBuilder();
        qb.where(MailFileDao.Properties.OwnerEmail.in(owners),
                MailFileDao.Properties.FileName.like("%" + keyWord + "%"));
        // No order is set, so the database decides which matches fall within limitedSize.
        return qb.limit(limitedSize).list();
    }

    public void update(MailFile mailFile){
        mailFileDao.update(mailFile);
    }

    public void updateAll(List<MailFile> historicalInlineFiles) {
        mailFileDao.updateInTx(historicalInlineFiles);
    }

    public void insertAll(List<MailFile> mailNewFileList) {
        // All rows are inserted in one transaction.
        mailFileDao.insertInTx(mailNewFileList);
    }

    public void deleteAll(List<MailFile> deleteList) {
        mailFileDao.deleteInTx(deleteList);
    }
    
}
