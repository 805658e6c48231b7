/*
 * Singleton greenDAO store for MailFolderInfo rows. Rows are looked up by owner email alone or
 * together with an integer folder type, and deleted in batches inside one transaction.
 */
package com.lannoro.sigma.mail.store;

import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.dao.MailFolderInfoDao;
import com.lannoro.sigma.mail.model.MailFolderInfo;

import java.util.List;

public class MailFolderStore {

    private static MailFolderStore instance;

    private MailFolderInfoDao mailFolderInfoDao;

    private MailFolderStore() {
    }

    /**
     * The first call binds the DAO from GreenDaoManager; later calls return the same store.
     */
    public static MailFolderStore getInstance() {
        if (instance == null) {
            instance = new MailFolderStore();
            instance.mailFolderInfoDao = GreenDaoManager.getInstance().getSession().getMailFolderInfoDao();
        }
        return instance;
    }

    public List<MailFolderInfo> queryByOwner(String owner){
        return mailFolderInfoDao.queryBuilder().where(MailFolderInfoDao.Properties.OwnerEmail.eq(owner)).build().list();
    }

    public List<MailFolderInfo> queryByOwnerAndType(String email, int type){
        // The email parameter is matched against OwnerEmail.
        return mailFolderInfoDao.queryBuilder().where(MailFolderInfoDao.Properties.OwnerEmail.eq(email)
        , MailFolderInfoDao.Properties.FolderType.eq(type)).build().list();
    }

    public void deleteAll(List<MailFolderInfo> deleteFolderList){
        mailFolderInfoDao.deleteInTx(deleteFolderList);
    }
}
