/*
 * Sets up the greenDAO schema at version 1. It registers the seven entity DAOs, creates their
 * tables, and hands out DaoSession objects that share its database and DAO configurations.
 * OpenHelper opens the database file and builds the tables when that file is first created.
 */
package com.lannoro.sigma.dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's schema: knows every DAO of the database and makes the sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates the underlying database tables. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO runs its own CREATE TABLE. With ifNotExists false, a table that already exists
        // makes the SQL statement fail.
        MailAccountInfoDao.createTable(db, ifNotExists);
        MailContactInfoDao.createTable(db, ifNotExists);
        MailDelayInfoDao.createTable(db, ifNotExists);
        MailFileDao.createTable(db, ifNotExists);
        MailFolderInfoDao.createTable(db, ifNotExists);
        MailMessageInfoDao.createTable(db, ifNotExists);
        MessageMetaDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds that DAO's DaoConfig to daoConfigMap. DaoSession clones its
        // configs from this map, so a DAO not registered here has no entry to clone.
        registerDaoClass(MailAccountInfoDao.class);
        registerDaoClass(MailContactInfoDao.class);
        registerDaoClass(MailDelayInfoDao.class);
        registerDaoClass(MailFileDao.class);
        registerDaoClass(MailFolderInfoDao.class);
        registerDaoClass(MailMessageInfoDao.class);
        registerDaoClass(MessageMetaDao.class);
    }

    public DaoSession newSession() {
        // The no-argument form uses the Session identity scope, so within one session repeated
        // loads of the same key give the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database file and creates the tables the first time it is made.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passing false is enough here because onCreate runs only for a database file that did
            // not exist before.
            createAllTables(db, false);
        }
    }
}
