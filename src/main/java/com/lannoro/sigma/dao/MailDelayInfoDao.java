/*
 * Maps MailRecord objects to the MAIL_DELAY_INFO table for greenDAO, keyed by the Long id;
 * DaoSession registers this DAO for MailRecord. Its eight fields keep one order: Property n is
 * cursor column offset+n and bind index n+1. receivedDate is stored as epoch milliseconds and may
 * be NULL, as may the text columns, while type and sortIndex are NOT NULL ints. The message id
 * goes through getMessageId and setMessageId and lives in the MESSAGE_ID column under the property
 * name messageID.
 */
package com.lannoro.sigma.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lannoro.sigma.mail.model.MailRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MAIL_DELAY_INFO".
 */
public class MailDelayInfoDao extends AbstractDao<MailRecord, Long> {

    /**
     * createTable, dropTable and this constant name the same table, so all three have to change
     * together.
     */
    public static final String TABLENAME = "MAIL_DELAY_INFO";

    /**
     * Properties of entity MailRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property, at ordinal 0 on the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Email = new Property(1, String.class, "email", false, "EMAIL");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property TrackId = new Property(3, String.class, "trackId", false, "TRACK_ID");
        /** The receivedDate column; the stores order the records by it under this name. */
        public final static Property Data = new Property(4, java.util.Date.class, "receivedDate", false, "RECEIVED_DATE");
        /**
         * type and sortIndex are primitive ints stored in NOT NULL columns, so an unset field is
         * written as 0.
         */
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property SortIndex = new Property(6, int.class, "sortIndex", false, "SORT_INDEX");
        public final static Property MessageID = new Property(7, String.class, "messageID", false, "MESSAGE_ID");
    }

    public MailDelayInfoDao(DaoConfig config) {
        super(config);
    }

    public MailDelayInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone. With false, which DaoMaster's
        // OpenHelper passes, an existing table makes the statement fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns follow the Property ordinals because readEntity reads by position. AUTOINCREMENT
        // lets SQLite supply _id when the insert leaves it unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"MAIL_DELAY_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EMAIL\" TEXT," + // 1: email
                "\"TITLE\" TEXT," + // 2: title
                "\"TRACK_ID\" TEXT," + // 3: trackId
                "\"RECEIVED_DATE\" INTEGER," + // 4: receivedDate
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"SORT_INDEX\" INTEGER NOT NULL ," + // 6: sortIndex
                "\"MESSAGE_ID\" TEXT);"); // 7: messageID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true tolerates a missing table. With false, dropping an absent table is
        // reported as an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAIL_DELAY_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Binds each field at its ordinal plus one: receivedDate has ordinal 4 and goes to index 5,
     * and messageID has ordinal 7 and goes to index 8.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MailRecord entity) {
        // Clearing first makes each skipped null field bind as NULL rather than reuse the previous
        // entity's value on a statement that runs again.
        stmt.clearBindings();
        // A null id is left unbound, so SQLite assigns _id on insert and updateKeyAfterInsert
        // copies it onto the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(2, email);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindString(4, trackId);
        }
        // The date is written as epoch milliseconds: new Date(2000) binds as 2000, and readEntity
        // turns 2000 back into new Date(2000). A null date stays NULL.
        java.util.Date receivedDate = entity.getReceivedDate();
        if (receivedDate != null) {
            stmt.bindLong(5, receivedDate.getTime());
        }
        // Primitive ints are bound without a null check, matching their NOT NULL columns.
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getSortIndex());
        String messageID = entity.getMessageId();
        if (messageID != null) {
            stmt.bindString(8, messageID);
        }
    }

    /**
     * Performs the same binding for an Android SQLiteStatement. Any column change has to be
     * mirrored in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MailRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(2, email);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindString(4, trackId);
        }
        java.util.Date receivedDate = entity.getReceivedDate();
        if (receivedDate != null) {
            stmt.bindLong(5, receivedDate.getTime());
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getSortIndex());
        String messageID = entity.getMessageId();
        if (messageID != null) {
            stmt.bindString(8, messageID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key. A NULL _id becomes null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MailRecord readEntity(Cursor cursor, int offset) {
        // Builds a new MailRecord from columns offset+0 through offset+7, in constructor argument
        // order. With offset 4, receivedDate comes from column 8 and messageID from column 11.
        MailRecord entity = new MailRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // email
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // trackId
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // receivedDate
                cursor.getInt(offset + 5), // type
                cursor.getInt(offset + 6), // sortIndex
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // messageID
        );
        return entity;
    }

    /**
     * Refills an existing MailRecord in place from the row, using the same positions and null
     * handling as the constructor form.
     */
    @Override
    public void readEntity(Cursor cursor, MailRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTrackId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // A NULL column keeps receivedDate null. Otherwise the stored milliseconds are wrapped in
        // a new Date.
        entity.setReceivedDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setType(cursor.getInt(offset + 5));
        entity.setSortIndex(cursor.getInt(offset + 6));
        entity.setMessageId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(MailRecord entity, long rowId) {
        // Receives the row id from the insert and stores it on the record, which makes hasKey true
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MailRecord entity) {
        // A null record gives a null key. hasKey below needs a record that is not null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MailRecord entity) {
        // Any id that is set, including 0, counts as a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update stored records.
        return true;
    }

}
