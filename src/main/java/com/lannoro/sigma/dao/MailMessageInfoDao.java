/*
 * Maps MailMessageInfo objects to rows of the SQLite table MAIL_MESSAGE_INFO through greenDAO's
 * AbstractDao, with the Long id as the key. Four places must agree on the same 30 positions: the
 * Properties ordinals, the column order in createTable, the bind indexes in both bindValues
 * overloads, and the cursor offsets in both readEntity overloads. Adding, removing or reordering a
 * field means changing all of them together. Dates are stored as epoch milliseconds, booleans as 1
 * or 0, and null fields as NULL. On insert, the base class binds the values, and
 * updateKeyAfterInsert then copies the new rowid back into the entity.
 */
package com.lannoro.sigma.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lannoro.sigma.mail.model.MailMessageInfo;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MAIL_MESSAGE_INFO".
 */
public class MailMessageInfoDao extends AbstractDao<MailMessageInfo, Long> {

    /**
     * The same literal is repeated in createTable and dropTable, so renaming the table means
     * changing all three places.
     */
    public static final String TABLENAME = "MAIL_MESSAGE_INFO";

    /**
     * Properties of entity MailMessageInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset that readEntity uses for the field and is one less
         * than its bind index in bindValues. For example, Subject at ordinal 6 is bound as
         * parameter 7 and read at offset + 6. Only this entry has the primary-key flag set to
         * true, and it maps to the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerEmail = new Property(1, String.class, "ownerEmail", false, "OWNER_EMAIL");
        /**
         * Primitive types here (long, int, boolean) are always bound and match NOT NULL columns.
         * Boxed types such as Long and Boolean may be NULL in the table.
         */
        public final static Property MailUid = new Property(2, long.class, "mailUid", false, "MAIL_UID");
        public final static Property FolderName = new Property(3, String.class, "folderName", false, "FOLDER_NAME");
        public final static Property FolderType = new Property(4, int.class, "folderType", false, "FOLDER_TYPE");
        public final static Property SigmaId = new Property(5, String.class, "sigmaId", false, "SIGMA_ID");
        public final static Property Subject = new Property(6, String.class, "subject", false, "SUBJECT");
        public final static Property MailBody = new Property(7, String.class, "mailBody", false, "MAIL_BODY");
        /**
         * Date properties are stored as INTEGER epoch milliseconds: getTime() on write and new
         * Date(long) on read.
         */
        public final static Property ReceivedDate = new Property(8, java.util.Date.class, "receivedDate", false, "RECEIVED_DATE");
        public final static Property Title = new Property(9, String.class, "title", false, "TITLE");
        public final static Property Message = new Property(10, String.class, "message", false, "MESSAGE");
        public final static Property MessageID = new Property(11, String.class, "messageID", false, "MESSAGE_ID");
        public final static Property TrackId = new Property(12, String.class, "trackId", false, "TRACK_ID");
        public final static Property From = new Property(13, String.class, "from", false, "FROM");
        public final static Property RecipientTO = new Property(14, String.class, "recipientTO", false, "RECIPIENT_TO");
        public final static Property RecipientCC = new Property(15, String.class, "recipientCC", false, "RECIPIENT_CC");
        public final static Property RecipientBCC = new Property(16, String.class, "recipientBCC", false, "RECIPIENT_BCC");
        public final static Property Loaded = new Property(17, boolean.class, "loaded", false, "LOADED");
        public final static Property HasAttachment = new Property(18, boolean.class, "hasAttachment", false, "HAS_ATTACHMENT");
        public final static Property Expunged = new Property(19, boolean.class, "expunged", false, "EXPUNGED");
        public final static Property IsLocal = new Property(20, boolean.class, "isLocal", false, "IS_LOCAL");
        public final static Property SendFailed = new Property(21, boolean.class, "sendFailed", false, "SEND_FAILED");
        public final static Property HasCollect = new Property(22, boolean.class, "hasCollect", false, "HAS_COLLECT");
        public final static Property Unread = new Property(23, boolean.class, "unread", false, "HAS_READ");
        /**
         * This is the only column that createTable declares UNIQUE. SQLite rejects a second row
         * with the same non-null value, but it allows any number of NULLs.
         */
        public final static Property UidForderName = new Property(24, String.class, "uidForderName", false, "UID_FORDER_NAME");
        public final static Property DelaySendTime = new Property(25, java.util.Date.class, "delaySendTime", false, "DELAY_SEND_TIME");
        public final static Property RemindTime = new Property(26, java.util.Date.class, "remindTime", false, "REMIND_TIME");
        /**
         * This is the only boolean declared boxed. It has three states (true, false, null) backed
         * by a nullable INTEGER column, unlike the other flags, which default to 0 or 1.
         */
        public final static Property HasDescription = new Property(27, Boolean.class, "hasDescription", false, "HAS_DESCRIPTION");
        public final static Property ReplyForderName = new Property(28, String.class, "replyForderName", false, "REPLY_FORDER_NAME");
        public final static Property ReplyMailUid = new Property(29, Long.class, "replyMailUid", false, "REPLY_MAIL_UID");
    }


    public MailMessageInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Both constructors only pass their arguments to AbstractDao; this one also hands over the
     * DaoSession. Neither adds any state of its own.
     */
    public MailMessageInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS
        // "MAIL_MESSAGE_INFO" (...). Calling it against an existing table is then a no-op instead
        // of an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns must appear in ordinal order. "_id" INTEGER PRIMARY KEY AUTOINCREMENT makes
        // SQLite assign the key when none is bound, and AUTOINCREMENT stops it from reusing ids of
        // deleted rows. Double-quoting every identifier lets the SQL keyword FROM be used as a
        // column name.
        db.execSQL("CREATE TABLE " + constraint + "\"MAIL_MESSAGE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWNER_EMAIL\" TEXT," + // 1: ownerEmail
                "\"MAIL_UID\" INTEGER NOT NULL ," + // 2: mailUid
                "\"FOLDER_NAME\" TEXT," + // 3: folderName
                "\"FOLDER_TYPE\" INTEGER NOT NULL ," + // 4: folderType
                "\"SIGMA_ID\" TEXT," + // 5: sigmaId
                "\"SUBJECT\" TEXT," + // 6: subject
                "\"MAIL_BODY\" TEXT," + // 7: mailBody
                "\"RECEIVED_DATE\" INTEGER," + // 8: receivedDate
                "\"TITLE\" TEXT," + // 9: title
                "\"MESSAGE\" TEXT," + // 10: message
                "\"MESSAGE_ID\" TEXT," + // 11: messageID
                "\"TRACK_ID\" TEXT," + // 12: trackId
                "\"FROM\" TEXT," + // 13: from
                "\"RECIPIENT_TO\" TEXT," + // 14: recipientTO
                "\"RECIPIENT_CC\" TEXT," + // 15: recipientCC
                "\"RECIPIENT_BCC\" TEXT," + // 16: recipientBCC
                "\"LOADED\" INTEGER NOT NULL ," + // 17: loaded
                "\"HAS_ATTACHMENT\" INTEGER NOT NULL ," + // 18: hasAttachment
                "\"EXPUNGED\" INTEGER NOT NULL ," + // 19: expunged
                "\"IS_LOCAL\" INTEGER NOT NULL ," + // 20: isLocal
                "\"SEND_FAILED\" INTEGER NOT NULL ," + // 21: sendFailed
                "\"HAS_COLLECT\" INTEGER NOT NULL ," + // 22: hasCollect
                "\"HAS_READ\" INTEGER NOT NULL ," + // 23: unread
                "\"UID_FORDER_NAME\" TEXT UNIQUE ," + // 24: uidForderName
                "\"DELAY_SEND_TIME\" INTEGER," + // 25: delaySendTime
                "\"REMIND_TIME\" INTEGER," + // 26: remindTime
                "\"HAS_DESCRIPTION\" INTEGER," + // 27: hasDescription
                "\"REPLY_FORDER_NAME\" TEXT," + // 28: replyForderName
                "\"REPLY_MAIL_UID\" INTEGER);"); // 29: replyMailUid
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false this is DROP TABLE "MAIL_MESSAGE_INFO", which fails when the table
        // is absent; true turns that case into a no-op. Either way, all stored rows are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAIL_MESSAGE_INFO\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MailMessageInfo entity) {
        // After clearBindings every parameter is NULL. Null fields below are skipped rather than
        // bound, so they end up stored as NULL. Without this call, a statement reused for another
        // entity would keep that entity's old value in every skipped slot.
        stmt.clearBindings();

        // Leaving parameter 1 unbound for a null id lets SQLite choose the key on insert;
        // updateKeyAfterInsert later writes that key back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(2, ownerEmail);
        }
        // mailUid and folderType are primitives, so they are bound without a null check, which
        // satisfies their NOT NULL columns.
        stmt.bindLong(3, entity.getMailUid());

        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(4, folderName);
        }
        stmt.bindLong(5, entity.getFolderType());

        String sigmaId = entity.getSigmaId();
        if (sigmaId != null) {
            stmt.bindString(6, sigmaId);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(7, subject);
        }

        String mailBody = entity.getMailBody();
        if (mailBody != null) {
            stmt.bindString(8, mailBody);
        }

        // The date is bound as epoch milliseconds. For example, a Date 1.5 seconds after the epoch
        // binds 1500.
        java.util.Date receivedDate = entity.getReceivedDate();
        if (receivedDate != null) {
            stmt.bindLong(9, receivedDate.getTime());
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(11, message);
        }

        String messageID = entity.getMessageID();
        if (messageID != null) {
            stmt.bindString(12, messageID);
        }

        String trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindString(13, trackId);
        }

        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(14, from);
        }

        String recipientTO = entity.getRecipientTO();
        if (recipientTO != null) {
            stmt.bindString(15, recipientTO);
        }

        String recipientCC = entity.getRecipientCC();
        if (recipientCC != null) {
            stmt.bindString(16, recipientCC);
        }

        String recipientBCC = entity.getRecipientBCC();
        if (recipientBCC != null) {
            stmt.bindString(17, recipientBCC);
        }
        // Parameters 18 to 24 are the seven primitive flags, each always written as 1L or 0L. For
        // example, loaded == true stores 1 in LOADED, and readEntity turns it back into true with
        // getShort != 0.
        stmt.bindLong(18, entity.isLoaded() ? 1L : 0L);
        stmt.bindLong(19, entity.isHasAttachment() ? 1L : 0L);
        stmt.bindLong(20, entity.isExpunged() ? 1L : 0L);
        stmt.bindLong(21, entity.isLocal() ? 1L : 0L);
        stmt.bindLong(22, entity.isSendFailed() ? 1L : 0L);
        stmt.bindLong(23, entity.isHasCollect() ? 1L : 0L);
        stmt.bindLong(24, entity.isUnread() ? 1L : 0L);

        // If two entities carry the same non-null value here, the UNIQUE constraint makes the
        // second insert fail.
        String uidForderName = entity.getUidForderName();
        if (uidForderName != null) {
            stmt.bindString(25, uidForderName);
        }

        java.util.Date delaySendTime = entity.getDelaySendTime();
        if (delaySendTime != null) {
            stmt.bindLong(26, delaySendTime.getTime());
        }

        java.util.Date remindTime = entity.getRemindTime();
        if (remindTime != null) {
            stmt.bindLong(27, remindTime.getTime());
        }

        // A null hasDescription leaves parameter 28 NULL, which is stored distinctly from false
        // (0) and read back as null.
        Boolean hasDescription = entity.getHasDescription();
        if (hasDescription != null) {
            stmt.bindLong(28, hasDescription ? 1L : 0L);
        }

        String replyForderName = entity.getReplyForderName();
        if (replyForderName != null) {
            stmt.bindString(29, replyForderName);
        }

        // Parameter 30 is the last one and maps to ordinal 29, REPLY_MAIL_UID. The statement fills
        // all 30 placeholders by position.
        Long replyMailUid = entity.getReplyMailUid();
        if (replyMailUid != null) {
            stmt.bindLong(30, replyMailUid);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MailMessageInfo entity) {
        // This overload does the same work for Android's SQLiteStatement as the DatabaseStatement
        // version above, with identical indexes and null handling. Any change to one must be made
        // to the other, or rows will be written differently depending on which statement type the
        // base class uses.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(2, ownerEmail);
        }
        stmt.bindLong(3, entity.getMailUid());

        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(4, folderName);
        }
        stmt.bindLong(5, entity.getFolderType());

        String sigmaId = entity.getSigmaId();
        if (sigmaId != null) {
            stmt.bindString(6, sigmaId);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(7, subject);
        }

        String mailBody = entity.getMailBody();
        if (mailBody != null) {
            stmt.bindString(8, mailBody);
        }

        java.util.Date receivedDate = entity.getReceivedDate();
        if (receivedDate != null) {
            stmt.bindLong(9, receivedDate.getTime());
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(11, message);
        }

        String messageID = entity.getMessageID();
        if (messageID != null) {
            stmt.bindString(12, messageID);
        }

        String trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindString(13, trackId);
        }

        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(14, from);
        }

        String recipientTO = entity.getRecipientTO();
        if (recipientTO != null) {
            stmt.bindString(15, recipientTO);
        }

        String recipientCC = entity.getRecipientCC();
        if (recipientCC != null) {
            stmt.bindString(16, recipientCC);
        }

        String recipientBCC = entity.getRecipientBCC();
        if (recipientBCC != null) {
            stmt.bindString(17, recipientBCC);
        }
        // The flags are bound at the same indexes as in the other overload, so the
        // primitive-to-NOT NULL mapping stays the same for both statement types.
        stmt.bindLong(18, entity.isLoaded() ? 1L : 0L);
        stmt.bindLong(19, entity.isHasAttachment() ? 1L : 0L);
        stmt.bindLong(20, entity.isExpunged() ? 1L : 0L);
        stmt.bindLong(21, entity.isLocal() ? 1L : 0L);
        stmt.bindLong(22, entity.isSendFailed() ? 1L : 0L);
        stmt.bindLong(23, entity.isHasCollect() ? 1L : 0L);
        stmt.bindLong(24, entity.isUnread() ? 1L : 0L);

        String uidForderName = entity.getUidForderName();
        if (uidForderName != null) {
            stmt.bindString(25, uidForderName);
        }

        java.util.Date delaySendTime = entity.getDelaySendTime();
        if (delaySendTime != null) {
            stmt.bindLong(26, delaySendTime.getTime());
        }

        java.util.Date remindTime = entity.getRemindTime();
        if (remindTime != null) {
            stmt.bindLong(27, remindTime.getTime());
        }

        Boolean hasDescription = entity.getHasDescription();
        if (hasDescription != null) {
            stmt.bindLong(28, hasDescription ? 1L : 0L);
        }

        String replyForderName = entity.getReplyForderName();
        if (replyForderName != null) {
            stmt.bindString(29, replyForderName);
        }

        Long replyMailUid = entity.getReplyMailUid();
        if (replyMailUid != null) {
            stmt.bindLong(30, replyMailUid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0, the first of this entity's columns. The isNull check returns
        // null for a NULL _id instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public MailMessageInfo readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. It is nonzero when these
        // columns follow another table's columns in a joined query, and field k is read at offset
        // + k. Values are passed to the constructor by position in ordinal order, so the
        // constructor's parameter order must match. Nullable columns are checked with isNull
        // first, while the NOT NULL columns at 2, 4 and 17–23 are read directly.
        MailMessageInfo entity = new MailMessageInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownerEmail
                cursor.getLong(offset + 2), // mailUid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // folderName
                cursor.getInt(offset + 4), // folderType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sigmaId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // subject
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mailBody
                cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // receivedDate
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // title
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // message
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // messageID
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // trackId
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // from
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // recipientTO
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // recipientCC
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // recipientBCC
                cursor.getShort(offset + 17) != 0, // loaded
                cursor.getShort(offset + 18) != 0, // hasAttachment
                cursor.getShort(offset + 19) != 0, // expunged
                cursor.getShort(offset + 20) != 0, // isLocal
                cursor.getShort(offset + 21) != 0, // sendFailed
                cursor.getShort(offset + 22) != 0, // hasCollect
                cursor.getShort(offset + 23) != 0, // unread
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // uidForderName
                cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)), // delaySendTime
                cursor.isNull(offset + 26) ? null : new java.util.Date(cursor.getLong(offset + 26)), // remindTime
                cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0, // hasDescription
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // replyForderName
                cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29) // replyMailUid
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, MailMessageInfo entity, int offset) {
        // This fills an existing instance using the same mapping as the constructor form. Every
        // field is overwritten, including with null, so no value from the instance's previous
        // state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMailUid(cursor.getLong(offset + 2));
        entity.setFolderName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFolderType(cursor.getInt(offset + 4));
        entity.setSigmaId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSubject(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMailBody(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReceivedDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMessage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMessageID(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTrackId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFrom(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRecipientTO(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRecipientCC(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRecipientBCC(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLoaded(cursor.getShort(offset + 17) != 0);
        entity.setHasAttachment(cursor.getShort(offset + 18) != 0);
        entity.setExpunged(cursor.getShort(offset + 19) != 0);
        entity.setLocal(cursor.getShort(offset + 20) != 0);
        entity.setSendFailed(cursor.getShort(offset + 21) != 0);
        entity.setHasCollect(cursor.getShort(offset + 22) != 0);
        entity.setUnread(cursor.getShort(offset + 23) != 0);
        entity.setUidForderName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setDelaySendTime(cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)));
        entity.setRemindTime(cursor.isNull(offset + 26) ? null : new java.util.Date(cursor.getLong(offset + 26)));
        // The three-state mapping is kept here: NULL gives null, 0 gives false, and any other
        // value gives true. A stored 1, for example, becomes Boolean.TRUE.
        entity.setHasDescription(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        entity.setReplyForderName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setReplyMailUid(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(MailMessageInfo entity, long rowId) {
        // The rowid returned by the insert becomes the entity's id, so later updates or deletes by
        // key find the row. For example, in a table whose largest id ever used is 41,
        // AUTOINCREMENT returns 42, and that value is both set on the entity and returned.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(MailMessageInfo entity) {
        // This accepts a null entity and returns null instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(MailMessageInfo entity) {
        // Unlike getKey, this dereferences the entity without a check, so the entity must be
        // non-null. It returns false whenever the id is null, as for an entity that has not yet
        // been inserted.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true reports to the base class that entities of this type can be changed in
        // place. The setter-based readEntity and updateKeyAfterInsert both depend on that.
        return true;
    }

}
