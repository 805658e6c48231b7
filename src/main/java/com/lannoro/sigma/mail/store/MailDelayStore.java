/*
 * Singleton greenDAO store for MailRecord rows, reached through MailDelayInfoDao and queried by
 * account email, integer type and track id. Batches are deleted through deleteInTx and single
 * records through delete.
 */
package com.lannoro.sigma.mail.store;

import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.dao.MailDelayInfoDao;
import com.lannoro.sigma.mail.model.MailRecord;

import java.util.List;

public class MailDelayStore {

    private static MailDelayStore instance;

    private MailDelayInfoDao mailDelayInfoDao;

    private MailDelayStore() {
    }

    /**
     * The first call binds the DAO from GreenDaoManager; later calls reuse it.
     */
    public static MailDelayStore getInstance() {
        if (instance == null) {
            instance = new MailDelayStore();
            instance.mailDelayInfoDao = GreenDaoManager.getInstance().getSession().getMailDelayInfoDao();
        }
        return instance;
    }

    public List<MailRecord> queryOrderedByEmailAndType(String email, int type){
        // Rows come back sorted ascending by the Data property; queryByEmailAndType uses the same
        // filter with no order.
        return mailDelayInfoDao.queryBuilder().orderAsc(MailDelayInfoDao.Properties.Data).
                where(MailDelayInfoDao.Properties.Email.eq(email), MailDelayInfoDao.Properties.Type.eq(type)).build().list();
    }

    public List<MailRecord> queryByEmailAndType(String email, int type){
        return mailDelayInfoDao.queryBuilder().where(MailDelayInfoDao.Properties.Email.eq(email),
                MailDelayInfoDao.Properties.Type.eq(type)).build().list();
    }

    public List<MailRecord> queryByEmailTypeAndTrackId(String ownerEmail, int type, String trackId){
       // All three conditions must match.
       return mailDelayInfoDao.queryBuilder().where(MailDelayInfoDao.Properties.Email.eq(ownerEmail),
                MailDelayInfoDao.Properties.Type.eq(type), MailDelayInfoDao.Properties.TrackId.eq(trackId)).build().list();
    }

    public void deleteAll(List<MailRecord> deleteList){
        mailDelayInfoDao.deleteInTx(deleteList);
    }

    public void delete(MailRecord record){
        mailDelayInfoDao.delete(record);
    }
}
