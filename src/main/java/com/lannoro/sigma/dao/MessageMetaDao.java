/*
 * Maps MessageMeta objects to rows of the MESSAGE_META table through greenDAO's AbstractDao, and
 * creates or drops that table. bindValues turns an entity's fourteen fields into statement
 * parameters, and readEntity and readKey turn a cursor row back into fields. After an insert,
 * updateKeyAfterInsert copies the SQLite-assigned row id into the entity. Properties, createTable
 * and all bind and read methods share one column order, so the layout must be edited in all of
 * them at once. The two Date fields are stored as epoch milliseconds and the three booleans as 1
 * or 0.
 */
package com.lannoro.sigma.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lannoro.sigma.mail.model.MessageMeta;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_META".
 */
public class MessageMetaDao extends AbstractDao<MessageMeta, Long> {

    public static final String TABLENAME = "MESSAGE_META";

    /**
     * Properties of entity MessageMeta.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A property with ordinal n is read from cursor column offset + n and bound at index n +
         * 1; DelayTime at ordinal 12, for instance, binds at 13.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerEmail = new Property(1, String.class, "ownerEmail", false, "OWNER_EMAIL");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property NewMessage = new Property(3, String.class, "newMessage", false, "NEW_MESSAGE");
        public final static Property TrackId = new Property(4, String.class, "trackId", false, "TRACK_ID");
        public final static Property MessageCount = new Property(5, int.class, "messageCount", false, "MESSAGE_COUNT");
        public final static Property UnreadMessageCount = new Property(6, int.class, "unreadMessageCount", false, "UNREAD_MESSAGE_COUNT");
        public final static Property ReceivedDate = new Property(7, java.util.Date.class, "receivedDate", false, "RECEIVED_DATE");
        /**
         * FROM is also an SQL keyword. createTable can use it as a column name only because it
         * wraps the name in double quotes, and any hand-written SQL touching this column needs the
         * same quoting.
         */
        public final static Property From = new Property(8, String.class, "from", false, "FROM");
        public final static Property UserPhotoColor = new Property(9, int.class, "userPhotoColor", false, "USER_PHOTO_COLOR");
        public final static Property HasAttachment = new Property(10, boolean.class, "hasAttachment", false, "HAS_ATTACHMENT");
        public final static Property HasDelay = new Property(11, boolean.class, "hasDelay", false, "HAS_DELAY");
        public final static Property DelayTime = new Property(12, java.util.Date.class, "delayTime", false, "DELAY_TIME");
        public final static Property HasRecycle = new Property(13, boolean.class, "hasRecycle", false, "HAS_RECYCLE");
    }

    public MessageMetaDao(DaoConfig config) {
        super(config);
    }

    public MessageMetaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // True adds IF NOT EXISTS, so an existing table is kept instead of raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The primitive-backed columns (the two counts, photo color and three flags) are NOT NULL.
        // The TEXT columns and the two date INTEGER columns allow NULL. A NULL _id makes SQLite
        // assign a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_META\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWNER_EMAIL\" TEXT," + // 1: ownerEmail
                "\"TITLE\" TEXT," + // 2: title
                "\"NEW_MESSAGE\" TEXT," + // 3: newMessage
                "\"TRACK_ID\" TEXT," + // 4: trackId
                "\"MESSAGE_COUNT\" INTEGER NOT NULL ," + // 5: messageCount
                "\"UNREAD_MESSAGE_COUNT\" INTEGER NOT NULL ," + // 6: unreadMessageCount
                "\"RECEIVED_DATE\" INTEGER," + // 7: receivedDate
                "\"FROM\" TEXT," + // 8: from
                "\"USER_PHOTO_COLOR\" INTEGER NOT NULL ," + // 9: userPhotoColor
                "\"HAS_ATTACHMENT\" INTEGER NOT NULL ," + // 10: hasAttachment
                "\"HAS_DELAY\" INTEGER NOT NULL ," + // 11: hasDelay
                "\"DELAY_TIME\" INTEGER," + // 12: delayTime
                "\"HAS_RECYCLE\" INTEGER NOT NULL);"); // 13: hasRecycle
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_META\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageMeta entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(2, ownerEmail);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String newMessage = entity.getNewMessage();
        if (newMessage != null) {
            stmt.bindString(4, newMessage);
        }
        String trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindString(5, trackId);
        }
        stmt.bindLong(6, entity.getMessageCount());
        stmt.bindLong(7, entity.getUnreadMessageCount());
        // receivedDate and delayTime are stored as getTime milliseconds; a Date built from 60000L
        // is stored as 60000. A null Date leaves the column NULL.
        java.util.Date receivedDate = entity.getReceivedDate();
        if (receivedDate != null) {
            stmt.bindLong(8, receivedDate.getTime());
        }
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(9, from);
        }
        stmt.bindLong(10, entity.getUserPhotoColor());
        // hasAttachment, hasDelay and hasRecycle are written as 1 for true and 0 for false.
        stmt.bindLong(11, entity.hasAttachment() ? 1L : 0L);
        stmt.bindLong(12, entity.hasDelay() ? 1L : 0L);
        java.util.Date delayTime = entity.getDelayTime();
        if (delayTime != null) {
            stmt.bindLong(13, delayTime.getTime());
        }
        stmt.bindLong(14, entity.hasRecycle() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageMeta entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(2, ownerEmail);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String newMessage = entity.getNewMessage();
        if (newMessage != null) {
            stmt.bindString(4, newMessage);
        }
        String trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindString(5, trackId);
        }
        stmt.bindLong(6, entity.getMessageCount());
        stmt.bindLong(7, entity.getUnreadMessageCount());
        java.util.Date receivedDate = entity.getReceivedDate();
        if (receivedDate != null) {
            stmt.bindLong(8, receivedDate.getTime());
        }
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(9, from);
        }
        stmt.bindLong(10, entity.getUserPhotoColor());
        stmt.bindLong(11, entity.hasAttachment() ? 1L : 0L);
        stmt.bindLong(12, entity.hasDelay() ? 1L : 0L);
        java.util.Date delayTime = entity.getDelayTime();
        if (delayTime != null) {
            stmt.bindLong(13, delayTime.getTime());
        }
        stmt.bindLong(14, entity.hasRecycle() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at offset; a NULL column yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageMeta readEntity(Cursor cursor, int offset) {
        MessageMeta entity = new MessageMeta( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownerEmail
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // newMessage
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // trackId
                cursor.getInt(offset + 5), // messageCount
                cursor.getInt(offset + 6), // unreadMessageCount
                cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // receivedDate
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // from
                cursor.getInt(offset + 9), // userPhotoColor
                cursor.getShort(offset + 10) != 0, // hasAttachment
                cursor.getShort(offset + 11) != 0, // hasDelay
                cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // delayTime
                cursor.getShort(offset + 13) != 0 // hasRecycle
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageMeta entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNewMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTrackId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMessageCount(cursor.getInt(offset + 5));
        entity.setUnreadMessageCount(cursor.getInt(offset + 6));
        entity.setReceivedDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setFrom(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserPhotoColor(cursor.getInt(offset + 9));
        entity.setHasAttachment(cursor.getShort(offset + 10) != 0);
        entity.setHasDelay(cursor.getShort(offset + 11) != 0);
        entity.setDelayTime(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setHasRecycle(cursor.getShort(offset + 13) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageMeta entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageMeta entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageMeta entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
