/*
 * Maps MailFile objects to rows of the MAIL_FILE SQLite table through greenDAO's AbstractDao, and
 * creates or drops that table. Writes go through bindValues, which fills an insert or update
 * statement from the entity's getters. Reads go through readEntity, which rebuilds an entity from
 * a cursor row, and readKey, which reads only the primary key. The twenty columns keep one fixed
 * order shared by Properties, createTable, both bindValues overloads and both readEntity methods,
 * so a column that is added or moved must be changed in all of them together. After an insert,
 * updateKeyAfterInsert writes the new row id back into the entity.
 */
package com.lannoro.sigma.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lannoro.sigma.mail.model.MailFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MAIL_FILE".
 */
public class MailFileDao extends AbstractDao<MailFile, Long> {

    /**
     * createTable and dropTable spell out the same table name literally, so renaming the table
     * means changing all three places.
     */
    public static final String TABLENAME = "MAIL_FILE";

    /**
     * Properties of entity MailFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its 0-based ordinal, Java type, entity field name, primary-key flag
         * and column name. The ordinal is the column's position in the row, so it equals the
         * cursor offset used by readEntity and is one less than the bind index. For example,
         * receivedDate has ordinal 12, is read at offset + 12 and is bound at index 13. Only Id is
         * flagged as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MailUid = new Property(1, String.class, "mailUid", false, "MAIL_UID");
        public final static Property MessageId = new Property(2, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property Encoding = new Property(3, int.class, "encoding", false, "ENCODING");
        public final static Property ContentSize = new Property(4, long.class, "contentSize", false, "CONTENT_SIZE");
        public final static Property ContentType = new Property(5, String.class, "contentType", false, "CONTENT_TYPE");
        public final static Property FileName = new Property(6, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(7, String.class, "filePath", false, "FILE_PATH");
        public final static Property OwnerEmail = new Property(8, String.class, "ownerEmail", false, "OWNER_EMAIL");
        public final static Property FolderName = new Property(9, String.class, "folderName", false, "FOLDER_NAME");
        public final static Property SigmaId = new Property(10, String.class, "sigmaId", false, "SIGMA_ID");
        public final static Property HasCollect = new Property(11, boolean.class, "hasCollect", false, "HAS_COLLECT");
        /**
         * ReceivedDate is a Date in Java but an INTEGER column holding epoch milliseconds from
         * getTime.
         */
        public final static Property ReceivedDate = new Property(12, java.util.Date.class, "receivedDate", false, "RECEIVED_DATE");
        public final static Property PartID = new Property(13, String.class, "partID", false, "PART_ID");
        public final static Property MailTitle = new Property(14, String.class, "mailTitle", false, "MAIL_TITLE");
        public final static Property IsInline = new Property(15, boolean.class, "isInline", false, "IS_INLINE");
        public final static Property UniqueID = new Property(16, String.class, "uniqueID", false, "UNIQUE_ID");
        public final static Property ContentID = new Property(17, String.class, "contentID", false, "CONTENT_ID");
        public final static Property IsHistoricalAttachment = new Property(18, boolean.class, "isHistoricalAttachment", false, "IS_HISTORICAL_ATTACHMENT");
        public final static Property IsAttachment = new Property(19, boolean.class, "isAttachment", false, "IS_ATTACHMENT");
    }

    public MailFileDao(DaoConfig config) {
        super(config);
    }

    /**
     * This form passes the session to the base class along with the config.
     */
    public MailFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, SQLite leaves an existing table alone. With false, creating a
        // table that already exists raises an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every identifier is double-quoted so names are taken literally. Columns backed by Java
        // primitives (int, long, boolean) are NOT NULL, because those fields can never be null.
        // Object-typed fields (String, Date, the Long id) allow NULL. A NULL _id on insert makes
        // SQLite assign the next row id, and AUTOINCREMENT does not reuse ids from deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"MAIL_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAIL_UID\" TEXT," + // 1: mailUid
                "\"MESSAGE_ID\" TEXT," + // 2: messageId
                "\"ENCODING\" INTEGER NOT NULL ," + // 3: encoding
                "\"CONTENT_SIZE\" INTEGER NOT NULL ," + // 4: contentSize
                "\"CONTENT_TYPE\" TEXT," + // 5: contentType
                "\"FILE_NAME\" TEXT," + // 6: fileName
                "\"FILE_PATH\" TEXT," + // 7: filePath
                "\"OWNER_EMAIL\" TEXT," + // 8: ownerEmail
                "\"FOLDER_NAME\" TEXT," + // 9: folderName
                "\"SIGMA_ID\" TEXT," + // 10: sigmaId
                "\"HAS_COLLECT\" INTEGER NOT NULL ," + // 11: hasCollect
                "\"RECEIVED_DATE\" INTEGER," + // 12: receivedDate
                "\"PART_ID\" TEXT," + // 13: partID
                "\"MAIL_TITLE\" TEXT," + // 14: mailTitle
                "\"IS_INLINE\" INTEGER NOT NULL ," + // 15: isInline
                "\"UNIQUE_ID\" TEXT," + // 16: uniqueID
                "\"CONTENT_ID\" TEXT," + // 17: contentID
                "\"IS_HISTORICAL_ATTACHMENT\" INTEGER NOT NULL ," + // 18: isHistoricalAttachment
                "\"IS_ATTACHMENT\" INTEGER NOT NULL);"); // 19: isAttachment
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an error instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAIL_FILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MailFile entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves index 1 NULL, so the database picks the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String mailUid = entity.getMailUid();
        if (mailUid != null) {
            stmt.bindString(2, mailUid);
        }
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(3, messageId);
        }
        // Primitive fields are bound without a null check; the int encoding is widened to long for
        // bindLong.
        stmt.bindLong(4, entity.getEncoding());
        stmt.bindLong(5, entity.getContentSize());
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(6, contentType);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(7, fileName);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }
        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(9, ownerEmail);
        }
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(10, folderName);
        }
        String sigmaId = entity.getSigmaId();
        if (sigmaId != null) {
            stmt.bindString(11, sigmaId);
        }
        // Booleans are stored as 1 for true and 0 for false.
        stmt.bindLong(12, entity.isHasCollect() ? 1L : 0L);
        java.util.Date receivedDate = entity.getReceivedDate();
        if (receivedDate != null) {
            // The Date is stored as milliseconds since the epoch; a Date built from 1000L is
            // stored as 1000.
            stmt.bindLong(13, receivedDate.getTime());
        }
        String partID = entity.getPartID();
        if (partID != null) {
            stmt.bindString(14, partID);
        }
        String mailTitle = entity.getMailTitle();
        if (mailTitle != null) {
            stmt.bindString(15, mailTitle);
        }
        stmt.bindLong(16, entity.isInline() ? 1L : 0L);
        String uniqueID = entity.getUniqueID();
        if (uniqueID != null) {
            stmt.bindString(17, uniqueID);
        }
        String contentID = entity.getContentID();
        if (contentID != null) {
            stmt.bindString(18, contentID);
        }
        stmt.bindLong(19, entity.isHistoricalAttachment() ? 1L : 0L);
        stmt.bindLong(20, entity.isAttachment() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MailFile entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String mailUid = entity.getMailUid();
        if (mailUid != null) {
            stmt.bindString(2, mailUid);
        }
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(3, messageId);
        }
        stmt.bindLong(4, entity.getEncoding());
        stmt.bindLong(5, entity.getContentSize());
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(6, contentType);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(7, fileName);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }
        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(9, ownerEmail);
        }
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(10, folderName);
        }
        String sigmaId = entity.getSigmaId();
        if (sigmaId != null) {
            stmt.bindString(11, sigmaId);
        }
        stmt.bindLong(12, entity.isHasCollect() ? 1L : 0L);
        java.util.Date receivedDate = entity.getReceivedDate();
        if (receivedDate != null) {
            stmt.bindLong(13, receivedDate.getTime());
        }
        String partID = entity.getPartID();
        if (partID != null) {
            stmt.bindString(14, partID);
        }
        String mailTitle = entity.getMailTitle();
        if (mailTitle != null) {
            stmt.bindString(15, mailTitle);
        }
        stmt.bindLong(16, entity.isInline() ? 1L : 0L);
        String uniqueID = entity.getUniqueID();
        if (uniqueID != null) {
            stmt.bindString(17, uniqueID);
        }
        String contentID = entity.getContentID();
        if (contentID != null) {
            stmt.bindString(18, contentID);
        }
        stmt.bindLong(19, entity.isHistoricalAttachment() ? 1L : 0L);
        stmt.bindLong(20, entity.isAttachment() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, shifted by offset so it works when this table's columns start
        // partway through a wider cursor row. The isNull check returns null instead of reading a
        // number from a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MailFile readEntity(Cursor cursor, int offset) {
        MailFile entity = new MailFile( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mailUid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // messageId
                cursor.getInt(offset + 3), // encoding
                cursor.getLong(offset + 4), // contentSize
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // contentType
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileName
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // filePath
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ownerEmail
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // folderName
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sigmaId
                cursor.getShort(offset + 11) != 0, // hasCollect
                cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // receivedDate
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // partID
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // mailTitle
                cursor.getShort(offset + 15) != 0, // isInline
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // uniqueID
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // contentID
                cursor.getShort(offset + 18) != 0, // isHistoricalAttachment
                cursor.getShort(offset + 19) != 0 // isAttachment
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MailFile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMailUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEncoding(cursor.getInt(offset + 3));
        entity.setContentSize(cursor.getLong(offset + 4));
        entity.setContentType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFilePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOwnerEmail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFolderName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSigmaId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHasCollect(cursor.getShort(offset + 11) != 0);
        // Stored milliseconds are turned back into a Date; NULL becomes null rather than the
        // epoch.
        entity.setReceivedDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setPartID(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMailTitle(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setInline(cursor.getShort(offset + 15) != 0);
        entity.setUniqueID(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setContentID(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setHistoricalAttachment(cursor.getShort(offset + 18) != 0);
        entity.setAttachment(cursor.getShort(offset + 19) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MailFile entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MailFile entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MailFile entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
