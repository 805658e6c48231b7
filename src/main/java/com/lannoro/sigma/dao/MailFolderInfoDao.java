/*
 * Maps MailFolderInfo objects to rows of the MAIL_FOLDER_INFO table through greenDAO's
 * AbstractDao, and creates or drops that table. bindValues writes an entity's nine fields into a
 * statement, readEntity and readKey read them back from a cursor, and updateKeyAfterInsert stores
 * the row id SQLite assigns on insert. Properties, createTable and every bind and read method
 * share the nine-column order, so any column change must be made in all of them.
 */
package com.lannoro.sigma.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lannoro.sigma.mail.model.MailFolderInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MAIL_FOLDER_INFO".
 */
public class MailFolderInfoDao extends AbstractDao<MailFolderInfo, Long> {

    public static final String TABLENAME = "MAIL_FOLDER_INFO";

    /**
     * Properties of entity MailFolderInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the 0-based column position, one less than the bind index used in
         * bindValues. For example, FolderType at ordinal 8 is bound at index 9 and read at offset
         * + 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerEmail = new Property(1, String.class, "ownerEmail", false, "OWNER_EMAIL");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ShortName = new Property(3, String.class, "shortName", false, "SHORT_NAME");
        public final static Property FullName = new Property(4, String.class, "fullName", false, "FULL_NAME");
        public final static Property MessageCount = new Property(5, int.class, "messageCount", false, "MESSAGE_COUNT");
        public final static Property NewMessageCount = new Property(6, int.class, "newMessageCount", false, "NEW_MESSAGE_COUNT");
        public final static Property UnreadMessageCount = new Property(7, int.class, "unreadMessageCount", false, "UNREAD_MESSAGE_COUNT");
        public final static Property FolderType = new Property(8, int.class, "folderType", false, "FOLDER_TYPE");
    }

    public MailFolderInfoDao(DaoConfig config) {
        super(config);
    }

    public MailFolderInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // True adds IF NOT EXISTS, so an existing table is left alone instead of causing an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The three count columns and the folder type come from Java ints and are NOT NULL. The
        // text columns and _id may be NULL, and a NULL _id on insert lets SQLite assign the next
        // key.
        db.execSQL("CREATE TABLE " + constraint + "\"MAIL_FOLDER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWNER_EMAIL\" TEXT," + // 1: ownerEmail
                "\"NAME\" TEXT," + // 2: name
                "\"SHORT_NAME\" TEXT," + // 3: shortName
                "\"FULL_NAME\" TEXT," + // 4: fullName
                "\"MESSAGE_COUNT\" INTEGER NOT NULL ," + // 5: messageCount
                "\"NEW_MESSAGE_COUNT\" INTEGER NOT NULL ," + // 6: newMessageCount
                "\"UNREAD_MESSAGE_COUNT\" INTEGER NOT NULL ," + // 7: unreadMessageCount
                "\"FOLDER_TYPE\" INTEGER NOT NULL);"); // 8: folderType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAIL_FOLDER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MailFolderInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(2, ownerEmail);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(4, shortName);
        }
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(5, fullName);
        }
        // The int counts and folder type are bound directly, with no null case, as their NOT NULL
        // columns require.
        stmt.bindLong(6, entity.getMessageCount());
        stmt.bindLong(7, entity.getNewMessageCount());
        stmt.bindLong(8, entity.getUnreadMessageCount());
        stmt.bindLong(9, entity.getFolderType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MailFolderInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(2, ownerEmail);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(4, shortName);
        }
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(5, fullName);
        }
        stmt.bindLong(6, entity.getMessageCount());
        stmt.bindLong(7, entity.getNewMessageCount());
        stmt.bindLong(8, entity.getUnreadMessageCount());
        stmt.bindLong(9, entity.getFolderType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at offset, returning null for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MailFolderInfo readEntity(Cursor cursor, int offset) {
        MailFolderInfo entity = new MailFolderInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownerEmail
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // shortName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fullName
                cursor.getInt(offset + 5), // messageCount
                cursor.getInt(offset + 6), // newMessageCount
                cursor.getInt(offset + 7), // unreadMessageCount
                cursor.getInt(offset + 8) // folderType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MailFolderInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShortName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFullName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMessageCount(cursor.getInt(offset + 5));
        entity.setNewMessageCount(cursor.getInt(offset + 6));
        entity.setUnreadMessageCount(cursor.getInt(offset + 7));
        entity.setFolderType(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(MailFolderInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MailFolderInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MailFolderInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
