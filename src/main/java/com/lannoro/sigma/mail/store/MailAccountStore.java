/*
 * Singleton wrapper over greenDAO's MailAccountInfoDao for reading and writing mail account rows.
 * The DAO is fetched from GreenDaoManager's session on the first getInstance call and kept from
 * then on. Each method forwards straight to a greenDAO query or write, with no caching.
 */
package com.lannoro.sigma.mail.store;

import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.dao.MailAccountInfoDao;
import com.lannoro.sigma.mail.model.MailAccountInfo;

import java.util.List;

public class MailAccountStore {

    private static MailAccountStore instance;

    private MailAccountInfoDao mailAccountInfoDao;

    private MailAccountStore() {
    }

    /**
     * The first call creates the store and binds its DAO; later calls reuse both.
     */
    public static MailAccountStore getInstance() {
        if (instance == null) {
            instance = new MailAccountStore();
            instance.mailAccountInfoDao = GreenDaoManager.getInstance().getSession().getMailAccountInfoDao();
        }
        return instance;
    }

    public List<MailAccountInfo> queryAll(){
        return mailAccountInfoDao.queryBuilder().build().list();
    }

    public List<MailAccountInfo> queryByOwner(String owner){
        return mailAccountInfoDao.queryBuilder().where(MailAccountInfoDao.Properties.OwnerAccount.eq(owner)).build().list();
    }

    public List<MailAccountInfo> queryFinishedByOwner(String owner){
        return mailAccountInfoDao.queryBuilder().where(MailAccountInfoDao.Properties.OwnerAccount.eq(owner)
        , MailAccountInfoDao.Properties.IsFinshLoad.eq(true)).build().list();
    }

    public List<MailAccountInfo> queryUnfinishedByOwner(String owner){
        return mailAccountInfoDao.queryBuilder().where(MailAccountInfoDao.Properties.OwnerAccount.eq(owner)
                , MailAccountInfoDao.Properties.IsFinshLoad.eq(false)).build().list();
    }

    /**
     * greenDAO's unique() returns null when no row matches and throws when more than one row
     * matches.
     */
    public MailAccountInfo queryByEmail(String email){
        return mailAccountInfoDao.queryBuilder().where(MailAccountInfoDao.Properties.Email.eq(email)).build().unique();
    }

    public void update(MailAccountInfo accountInfo){
        mailAccountInfoDao.update(accountInfo);
    }

    public void delete(MailAccountInfo accountInfo){
        mailAccountInfoDao.delete(accountInfo);
    }

    public void updateAll(List<MailAccountInfo> accountInfoList){
        // Updates every row in the list inside one transaction.
        mailAccountInfoDao.updateInTx(accountInfoList);
    }

    public void save(MailAccountInfo accountInfo){
        // insertOrReplace replaces an existing row with the same primary key instead of failing.
        mailAccountInfoDao.insertOrReplace(accountInfo);
    }
}
