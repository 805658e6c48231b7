/*
 * Maps MailAccountInfo objects to rows of the MAIL_ACCOUNT_INFO table and back for greenDAO, keyed
 * by the Long id. Each of the eighteen fields has a fixed ordinal: Property n reads cursor column
 * offset+n and binds to statement index n+1. createTable, both bindValues methods and both
 * readEntity methods keep that same order. Dates travel as millisecond longs and booleans as 1 or
 * 0. Text and date columns may be NULL, while the flag, type, port and SSL columns are NOT NULL.
 */
package com.lannoro.sigma.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lannoro.sigma.mail.model.MailAccountInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MAIL_ACCOUNT_INFO".
 */
public class MailAccountInfoDao extends AbstractDao<MailAccountInfo, Long> {

    /**
     * createTable, dropTable and the statements below spell this same table name, so a rename has
     * to change all of them together.
     */
    public static final String TABLENAME = "MAIL_ACCOUNT_INFO";

    /**
     * Properties of entity MailAccountInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key and maps to the _id column. Its ordinal 0
         * matches the first column in createTable and cursor position offset+0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerAccount = new Property(1, String.class, "ownerAccount", false, "OWNER_ACCOUNT");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property AddedDate = new Property(3, java.util.Date.class, "addedDate", false, "ADDED_DATE");
        public final static Property FirstMailDate = new Property(4, java.util.Date.class, "firstMailDate", false, "FIRST_MAIL_DATE");
        /**
         * Stored as INTEGER NOT NULL. bindValues writes 1 or 0, and readEntity treats any non-zero
         * value as true.
         */
        public final static Property IsFinshLoad = new Property(5, boolean.class, "isFinshLoad", false, "IS_FINSH_LOAD");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        public final static Property Password = new Property(7, String.class, "password", false, "PASSWORD");
        public final static Property AccessToken = new Property(8, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property RefreshToken = new Property(9, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public final static Property RefreshId = new Property(10, String.class, "refreshId", false, "REFRESH_ID");
        public final static Property Type = new Property(11, int.class, "type", false, "TYPE");
        public final static Property ImapWeb = new Property(12, String.class, "imapWeb", false, "IMAP_WEB");
        /**
         * Ports are plain ints, written with bindLong and read back with getInt, so any int value
         * round-trips unchanged.
         */
        public final static Property ImapPort = new Property(13, int.class, "imapPort", false, "IMAP_PORT");
        public final static Property ImapSSL = new Property(14, boolean.class, "imapSSL", false, "IMAP_SSL");
        public final static Property SmtpWeb = new Property(15, String.class, "smtpWeb", false, "SMTP_WEB");
        public final static Property SmtpPort = new Property(16, int.class, "smtpPort", false, "SMTP_PORT");
        public final static Property SmtpSSL = new Property(17, boolean.class, "smtpSSL", false, "SMTP_SSL");
    }

    /**
     * This constructor takes no session. DaoSession uses the two-argument form below.
     */
    public MailAccountInfoDao(DaoConfig config) {
        super(config);
    }

    public MailAccountInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS and an existing
        // table is left as it is. DaoMaster's OpenHelper passes false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the Property ordinals, because readEntity reads columns by
        // position rather than by name. INTEGER PRIMARY KEY AUTOINCREMENT lets SQLite assign _id
        // whenever none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"MAIL_ACCOUNT_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWNER_ACCOUNT\" TEXT," + // 1: ownerAccount
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"ADDED_DATE\" INTEGER," + // 3: addedDate
                "\"FIRST_MAIL_DATE\" INTEGER," + // 4: firstMailDate
                "\"IS_FINSH_LOAD\" INTEGER NOT NULL ," + // 5: isFinshLoad
                "\"EMAIL\" TEXT," + // 6: email
                "\"PASSWORD\" TEXT," + // 7: password
                "\"ACCESS_TOKEN\" TEXT," + // 8: accessToken
                "\"REFRESH_TOKEN\" TEXT," + // 9: refreshToken
                "\"REFRESH_ID\" TEXT," + // 10: refreshId
                "\"TYPE\" INTEGER NOT NULL ," + // 11: type
                "\"IMAP_WEB\" TEXT," + // 12: imapWeb
                "\"IMAP_PORT\" INTEGER NOT NULL ," + // 13: imapPort
                "\"IMAP_SSL\" INTEGER NOT NULL ," + // 14: imapSSL
                "\"SMTP_WEB\" TEXT," + // 15: smtpWeb
                "\"SMTP_PORT\" INTEGER NOT NULL ," + // 16: smtpPort
                "\"SMTP_SSL\" INTEGER NOT NULL);"); // 17: smtpSSL
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, this yields DROP TABLE IF EXISTS, so dropping a table that is absent
        // is not an error. With false, SQLite reports the missing table as an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAIL_ACCOUNT_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity. The statement index is the Property
     * ordinal plus one, because SQL bind indexes start at 1 while ordinals start at 0; for
     * example, email has ordinal 6 and binds at index 7.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MailAccountInfo entity) {
        // A statement may run again for another entity, and SQLite keeps bindings until they are
        // cleared. Clearing first makes each skipped null field bind as NULL instead of keeping
        // the previous entity's value.
        stmt.clearBindings();
        // A null id leaves index 1 unbound, so on insert SQLite assigns the next _id and
        // updateKeyAfterInsert copies it back. An id that is set is written as it is.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String ownerAccount = entity.getOwnerAccount();
        if (ownerAccount != null) {
            stmt.bindString(2, ownerAccount);
        }
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
        // Dates are stored as epoch milliseconds: a Date 1500 ms after the epoch binds as 1500,
        // and readEntity rebuilds it as new Date(1500).
        java.util.Date addedDate = entity.getAddedDate();
        if (addedDate != null) {
            stmt.bindLong(4, addedDate.getTime());
        }
        java.util.Date firstMailDate = entity.getFirstMailDate();
        if (firstMailDate != null) {
            stmt.bindLong(5, firstMailDate.getTime());
        }
        // Booleans always bind 1 or 0 and never NULL, which matches the NOT NULL column:
        // isFinishLoad() true gives 1.
        stmt.bindLong(6, entity.isFinishLoad() ? 1L : 0L);
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(8, password);
        }
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(9, accessToken);
        }
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(10, refreshToken);
        }
        String refreshId = entity.getRefreshId();
        if (refreshId != null) {
            stmt.bindString(11, refreshId);
        }
        // Primitive ints have no null case, so type and both ports are bound without a check into
        // their NOT NULL columns.
        stmt.bindLong(12, entity.getType());
        String imapWeb = entity.getImapWeb();
        if (imapWeb != null) {
            stmt.bindString(13, imapWeb);
        }
        stmt.bindLong(14, entity.getImapPort());
        stmt.bindLong(15, entity.isImapSSL() ? 1L : 0L);
        String smtpWeb = entity.getSmtpWeb();
        if (smtpWeb != null) {
            stmt.bindString(16, smtpWeb);
        }
        stmt.bindLong(17, entity.getSmtpPort());
        stmt.bindLong(18, entity.isSmtpSSL() ? 1L : 0L);
    }

    /**
     * Does the same binding as the DatabaseStatement overload, for callers that hold an Android
     * SQLiteStatement. A column change has to be made in both methods in the same way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MailAccountInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String ownerAccount = entity.getOwnerAccount();
        if (ownerAccount != null) {
            stmt.bindString(2, ownerAccount);
        }
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
        java.util.Date addedDate = entity.getAddedDate();
        if (addedDate != null) {
            stmt.bindLong(4, addedDate.getTime());
        }
        java.util.Date firstMailDate = entity.getFirstMailDate();
        if (firstMailDate != null) {
            stmt.bindLong(5, firstMailDate.getTime());
        }
        stmt.bindLong(6, entity.isFinishLoad() ? 1L : 0L);
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(8, password);
        }
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(9, accessToken);
        }
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(10, refreshToken);
        }
        String refreshId = entity.getRefreshId();
        if (refreshId != null) {
            stmt.bindString(11, refreshId);
        }
        stmt.bindLong(12, entity.getType());
        String imapWeb = entity.getImapWeb();
        if (imapWeb != null) {
            stmt.bindString(13, imapWeb);
        }
        stmt.bindLong(14, entity.getImapPort());
        stmt.bindLong(15, entity.isImapSSL() ? 1L : 0L);
        String smtpWeb = entity.getSmtpWeb();
        if (smtpWeb != null) {
            stmt.bindString(16, smtpWeb);
        }
        stmt.bindLong(17, entity.getSmtpPort());
        stmt.bindLong(18, entity.isSmtpSSL() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, from column offset+0. The isNull check keeps a NULL _id as null
        // instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MailAccountInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity through its all-fields constructor, whose argument order follows the
        // column order. The offset lets the same code read this table's columns when they start
        // further along a row: with offset 3, email comes from column 9.
        MailAccountInfo entity = new MailAccountInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownerAccount
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
                cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // addedDate
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // firstMailDate
                cursor.getShort(offset + 5) != 0, // isFinshLoad
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // email
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // password
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // accessToken
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // refreshToken
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // refreshId
                cursor.getInt(offset + 11), // type
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // imapWeb
                cursor.getInt(offset + 13), // imapPort
                cursor.getShort(offset + 14) != 0, // imapSSL
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // smtpWeb
                cursor.getInt(offset + 16), // smtpPort
                cursor.getShort(offset + 17) != 0 // smtpSSL
        );
        return entity;
    }

    /**
     * Refreshes an existing entity in place instead of creating a new one, using the same
     * positions and null rules as the constructor form above.
     */
    @Override
    public void readEntity(Cursor cursor, MailAccountInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAddedDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setFirstMailDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        // Boolean columns are read with getShort, and any non-zero value counts as true, so 1 and
        // 2 both give true.
        entity.setFinishLoad(cursor.getShort(offset + 5) != 0);
        entity.setEmail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPassword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAccessToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRefreshToken(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRefreshId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setType(cursor.getInt(offset + 11));
        entity.setImapWeb(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setImapPort(cursor.getInt(offset + 13));
        entity.setImapSSL(cursor.getShort(offset + 14) != 0);
        entity.setSmtpWeb(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSmtpPort(cursor.getInt(offset + 16));
        entity.setSmtpSSL(cursor.getShort(offset + 17) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MailAccountInfo entity, long rowId) {
        // Called after an insert with SQLite's new row id. Storing that id on the entity makes
        // hasKey true, so later key-based calls address this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MailAccountInfo entity) {
        // A null entity gives a null key here. hasKey below dereferences its argument, so it needs
        // an entity that is not null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MailAccountInfo entity) {
        // Only the presence of an id counts, so an id of 0 still reports true.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on these entities.
        return true;
    }

}
