/*
 * Maps MailContactInfo objects to the MAIL_CONTACT_INFO table for greenDAO, keyed by the Long id.
 * Its eight fields keep one order everywhere: Property n is cursor column offset+n and statement
 * index n+1, from createTable through both bindValues methods and both readEntity methods. Text
 * columns may be NULL. status, userPhotoColor and isTop are NOT NULL and bound from primitives,
 * with isTop stored as 1 or 0.
 */
package com.lannoro.sigma.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lannoro.sigma.mail.model.MailContactInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MAIL_CONTACT_INFO".
 */
public class MailContactInfoDao extends AbstractDao<MailContactInfo, Long> {

    /**
     * createTable, dropTable and this constant all spell the same name, so a rename has to touch
     * each of them.
     */
    public static final String TABLENAME = "MAIL_CONTACT_INFO";

    /**
     * Properties of entity MailContactInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property. It maps to _id at ordinal 0, which is cursor
         * position offset+0 and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerEmail = new Property(1, String.class, "ownerEmail", false, "OWNER_EMAIL");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        /**
         * status and userPhotoColor are primitive ints, so a row always carries a number for them,
         * never NULL.
         */
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property UserPhotoColor = new Property(5, int.class, "userPhotoColor", false, "USER_PHOTO_COLOR");
        public final static Property FirstSpell = new Property(6, String.class, "firstSpell", false, "FIRST_SPELL");
        /**
         * isTop is kept as INTEGER NOT NULL: 1 for true and 0 for false on write, and any non-zero
         * value means true on read.
         */
        public final static Property IsTop = new Property(7, boolean.class, "isTop", false, "IS_TOP");
    }

    public MailContactInfoDao(DaoConfig config) {
        super(config);
    }

    public MailContactInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept. With false, as DaoMaster's OpenHelper
        // passes, an existing table makes the statement fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns are listed in ordinal order because readEntity reads them by position.
        // AUTOINCREMENT lets SQLite pick _id when the insert leaves it unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"MAIL_CONTACT_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWNER_EMAIL\" TEXT," + // 1: ownerEmail
                "\"EMAIL\" TEXT," + // 2: email
                "\"NAME\" TEXT," + // 3: name
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"USER_PHOTO_COLOR\" INTEGER NOT NULL ," + // 5: userPhotoColor
                "\"FIRST_SPELL\" TEXT," + // 6: firstSpell
                "\"IS_TOP\" INTEGER NOT NULL);"); // 7: isTop
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists decides whether a missing table is silently ignored or reported as an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAIL_CONTACT_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Writes the entity into a statement at index ordinal+1: ownerEmail has ordinal 1 and binds at
     * index 2, and isTop has ordinal 7 and binds at index 8.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MailContactInfo entity) {
        // Clearing first means every null text field that is skipped below binds as NULL, instead
        // of keeping a value from the entity bound before.
        stmt.clearBindings();
        // Leaving index 1 unbound for a null id lets SQLite assign _id on insert.
        // updateKeyAfterInsert then stores the new id on the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(2, ownerEmail);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        // Primitive int fields are bound unconditionally, so 0 is stored as 0 rather than NULL.
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getUserPhotoColor());
        String firstSpell = entity.getFirstSpell();
        if (firstSpell != null) {
            stmt.bindString(7, firstSpell);
        }
        stmt.bindLong(8, entity.isTop() ? 1L : 0L);
    }

    /**
     * Performs the same binding for an Android SQLiteStatement. Both overloads have to change
     * together if a column is added or reordered.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MailContactInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(2, ownerEmail);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getUserPhotoColor());
        String firstSpell = entity.getFirstSpell();
        if (firstSpell != null) {
            stmt.bindString(7, firstSpell);
        }
        stmt.bindLong(8, entity.isTop() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. A NULL _id yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MailContactInfo readEntity(Cursor cursor, int offset) {
        // Constructs the entity from columns offset+0 through offset+7, in constructor argument
        // order. With offset 2, for example, name comes from column 5 and isTop from column 9.
        MailContactInfo entity = new MailContactInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownerEmail
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.getInt(offset + 4), // status
                cursor.getInt(offset + 5), // userPhotoColor
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // firstSpell
                cursor.getShort(offset + 7) != 0 // isTop
        );
        return entity;
    }

    /**
     * Overwrites an existing object's fields from the row instead of allocating a new entity,
     * applying the same positions and null checks as above.
     */
    @Override
    public void readEntity(Cursor cursor, MailContactInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setUserPhotoColor(cursor.getInt(offset + 5));
        entity.setFirstSpell(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any non-zero stored value gives true, so both 1 and 5 read as isTop true.
        entity.setTop(cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MailContactInfo entity, long rowId) {
        // Called with the row id SQLite assigned on insert. Setting it on the entity makes hasKey
        // true from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MailContactInfo entity) {
        // A null entity gives a null key. hasKey below requires an entity that is not null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MailContactInfo entity) {
        // An entity counts as keyed once its id is set, whatever the value.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update stored contacts.
        return true;
    }

}
