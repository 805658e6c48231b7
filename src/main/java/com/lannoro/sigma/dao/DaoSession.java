/*
 * Builds one DAO for each of the seven entity types within a single session, and registers each
 * DAO under its entity class so the session's generic entity calls find the right one. Every DAO
 * gets its own copy of the master's DaoConfig, with an identity scope of the requested type. The
 * getters hand out those same DAO instances for the life of the session.
 */
package com.lannoro.sigma.dao;

import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailFolderInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MailRecord;
import com.lannoro.sigma.mail.model.MessageMeta;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity; with IdentityScopeType.Session a row is one object within the session.
 */
public class DaoSession extends AbstractDaoSession {

    private final MailAccountInfoDao mailAccountInfoDao;
    private final MailContactInfoDao mailContactInfoDao;
    private final MailDelayInfoDao mailDelayInfoDao;
    private final MailFileDao mailFileDao;
    private final MailFolderInfoDao mailFolderInfoDao;
    private final MailMessageInfoDao mailMessageInfoDao;
    private final MessageMetaDao messageMetaDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The DAOs are built before the registerDao calls because registration needs the
        // instances. Each DAO receives this session as its owner.
        mailAccountInfoDao = new MailAccountInfoDao(config(daoConfigMap, MailAccountInfoDao.class, type), this);
        mailContactInfoDao = new MailContactInfoDao(config(daoConfigMap, MailContactInfoDao.class, type), this);
        mailDelayInfoDao = new MailDelayInfoDao(config(daoConfigMap, MailDelayInfoDao.class, type), this);
        mailFileDao = new MailFileDao(config(daoConfigMap, MailFileDao.class, type), this);
        mailFolderInfoDao = new MailFolderInfoDao(config(daoConfigMap, MailFolderInfoDao.class, type), this);
        mailMessageInfoDao = new MailMessageInfoDao(config(daoConfigMap, MailMessageInfoDao.class, type), this);
        messageMetaDao = new MessageMetaDao(config(daoConfigMap, MessageMetaDao.class, type), this);

        registerDao(MailAccountInfo.class, mailAccountInfoDao);
        registerDao(MailContactInfo.class, mailContactInfoDao);
        // MailRecord entities are stored by the MAIL_DELAY_INFO DAO, so session calls on a
        // MailRecord go to mailDelayInfoDao.
        registerDao(MailRecord.class, mailDelayInfoDao);
        registerDao(MailFile.class, mailFileDao);
        registerDao(MailFolderInfo.class, mailFolderInfoDao);
        registerDao(MailMessageInfo.class, mailMessageInfoDao);
        registerDao(MessageMeta.class, messageMetaDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves the master's shared DaoConfig unchanged, and initIdentityScope then
        // builds the requested scope on the copy alone, so two sessions never share an identity
        // scope. If the map has no entry for a DAO class, get returns null and the clone call
        // throws a NullPointerException.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    /**
     * Each getter returns the instance built in the constructor rather than a new DAO, so every
     * caller shares the session's identity scope.
     */
    public MailAccountInfoDao getMailAccountInfoDao() {
        return mailAccountInfoDao;
    }

    public MailContactInfoDao getMailContactInfoDao() {
        return mailContactInfoDao;
    }

    public MailDelayInfoDao getMailDelayInfoDao() {
        return mailDelayInfoDao;
    }

    public MailFileDao getMailFileDao() {
        return mailFileDao;
    }

    public MailFolderInfoDao getMailFolderInfoDao() {
        return mailFolderInfoDao;
    }

    public MailMessageInfoDao getMailMessageInfoDao() {
        return mailMessageInfoDao;
    }

    public MessageMetaDao getMessageMetaDao() {
        return messageMetaDao;
    }
}
