/*
 * Singleton access to contact rows through greenDAO's MailContactInfoDao, filtered by owner
 * account, contact email and the Status column. The keyword search methods combine an owner IN
 * list, status "0" and a LIKE match on email or name. MailSearcher uses the capped variant for its
 * collapsed contact section and the plain variant for full lists.
 */
package com.lannoro.sigma.mail.store;

import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.dao.MailContactInfoDao;
import com.lannoro.sigma.mail.model.MailContactInfo;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MailContactStore {

    private static MailContactStore instance;

    private MailContactInfoDao mailContactInfoDao;

    private MailContactStore() {
    }

    /**
     * The first call creates the store and binds the DAO from GreenDaoManager; later calls return
     * the same store.
     */
    public static MailContactStore getInstance() {
        if (instance == null) {
            instance = new MailContactStore();
            instance.mailContactInfoDao = GreenDaoManager.getInstance().getSession().getMailContactInfoDao();
        }
        return instance;
    }

    public List<MailContactInfo> queryByOwnerAndEmail(String owner, String email){
        return mailContactInfoDao.queryBuilder().where(MailContactInfoDao.Properties.OwnerEmail.eq(owner)
        , MailContactInfoDao.Properties.Email.eq(email)).build().list();
    }

    public List<MailContactInfo> queryByEmail(String email){
        return mailContactInfoDao.queryBuilder().where(MailContactInfoDao.Properties.Email.eq(email)).build().list();
    }

    public List<MailContactInfo> queryByOwner(String owner){
        return mailContactInfoDao.queryBuilder().where(MailContactInfoDao.Properties.OwnerEmail.eq(owner)).build().list();
    }

    public List<MailContactInfo> queryByOwnersAndEmail(List<String> owners, String email){
        // Matches the contact email under any of the listed owners, so one email can return one
        // row per owner.
        return mailContactInfoDao.queryBuilder().where(MailContactInfoDao.Properties.OwnerEmail.in(owners)
        , MailContactInfoDao.Properties.Email.eq(email)).build().list();
    }

    public List<MailContactInfo> queryActiveByOwner(String owner){
        return mailContactInfoDao.queryBuilder().where(MailContactInfoDao.Properties.OwnerEmail.eq(owner),
                MailContactInfoDao.Properties.Status.eq("0")).build().list();
    }

    /**
     * Active contacts of every owner whose email is not in emails.
     */
    public List<MailContactInfo> getContactsExcluding(List<String> emails){
        return mailContactInfoDao.queryBuilder().where(MailContactInfoDao.Properties.Status.eq("0")
                , MailContactInfoDao.Properties.Email.notIn(emails)).build().list();
    }

    public List<MailContactInfo> queryActiveByOwners(List<String> owners){
        return mailContactInfoDao.queryBuilder().where(MailContactInfoDao.Properties.OwnerEmail.in(owners)
                , MailContactInfoDao.Properties.Status.eq("0")).build().list();
    }

    /**
     * The keyword is wrapped as %keyword% without escaping, so % and _ in it act as LIKE
     * wildcards, and a null keyword becomes the text "null". where() ANDs the or() condition with
     * the owner and status conditions.
     */
    public List<MailContactInfo> searchContacts(List<String> owners, String keyWord) {
        QueryBuilder<MailContactInfo> qb = mailContactInfoDao.queryBuilder();
        qb.where(MailContactInfoDao.Properties.OwnerEmail.in(owners), MailContactInfoDao.Properties.Status.eq("0"), qb.or(MailContactInfoDao.Properties.Email.like("%" + keyWord + "%"),
                MailContactInfoDao.Properties.Name.like("%" + keyWord + "%")));
        return qb.list();
    }

    public List<MailContactInfo> searchContactsLimited(List<String> owners, String keyWord, int limitedSize){
        QueryBuilder<MailContactInfo> qb = mailContactInfoDao.queryBuilder();
        qb.where(MailContactInfoDao.Properties.OwnerEmail.in(owners), MailContactInfoDao.Properties.Status.eq("0"), qb.or(MailContactInfoDao.Properties.Email.like("%" + keyWord + "%"),
                MailContactInfoDao.Properties.Name.like("%" + keyWord + "%")));
        // No order is set, so the database decides which matches the limit keeps; limitedSize 3
        // returns at most three rows.
        return qb.limit(limitedSize).list();
    }

    public void update(MailContactInfo contactInfo){
        mailContactInfoDao.update(contactInfo);
    }

    public void insert(MailContactInfo contactInfo){
        mailContactInfoDao.insert(contactInfo);
    }

    public void deleteAll(List<MailContactInfo> deleteContactList) {
        // Deletes the whole list inside one transaction.
        mailContactInfoDao.deleteInTx(deleteContactList);
    }
}
