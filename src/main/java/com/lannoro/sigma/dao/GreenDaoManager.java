package com.lannoro.sigma.dao;

import com.lannoro.sigma.application.CustomApplication;

/**
 * The app's one database and session, opened on the first getInstance() with the application's
 * context (CustomApplication.onCreate sets the instance before its first store query).
 */
public class GreenDaoManager {

    private static final String DB_NAME = "sigma-mail.db";

    private static GreenDaoManager instance;

    private final DaoSession session;

    private GreenDaoManager() {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(CustomApplication.getInstance(), DB_NAME);
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized GreenDaoManager getInstance() {
        if (instance == null) {
            instance = new GreenDaoManager();
        }
        return instance;
    }

    public DaoSession getSession() {
        return session;
    }
}
