/*
 * Maps PersonalPhoto objects to the PERSONAL_PHOTO table for greenDAO's AbstractDao, which calls
 * these overrides during inserts, loads and refreshes. Two fields are converted on the way. The
 * SendingStatus enum passes through SendingStatusConverter to and from text. The Date goes to a
 * long through getTime and comes back through new Date(long). The column order in createTable, the
 * Properties indexes, the bind slots 1 to 4 and the cursor offsets 0 to 3 must stay in step.
 */
package com.teltario.newaa.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.teltario.newaa.greendao.gen.entity.PersonalPhoto;
import com.teltario.newaa.greendao.gen.entity.PersonalPhoto.SendingStatus;
import com.teltario.newaa.greendao.gen.entity.PersonalPhoto.SendingStatusConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PersonalPhotoDao extends AbstractDao<PersonalPhoto, Long> {

    public static final String TABLENAME = "PERSONAL_PHOTO";

    /**
     * Properties of entity PersonalPhoto.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id column uses the name _id; the other column names match the DDL in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Photo = new Property(1, String.class, "Photo", false, "PHOTO");
        /**
         * Stored as the enum name, so SendingState.eq(SendingStatus) matches through the value's
         * toString.
         */
        public final static Property SendingState = new Property(2, String.class, "SendingState", false, "SENDING_STATE");
        /**
         * Stored as epoch milliseconds.
         */
        public final static Property SyncDate = new Property(3, java.util.Date.class, "SyncDate", false, "SYNC_DATE");
    }

    /**
     * One converter per DAO; it keeps no state, so a single instance serves every row.
     */
    private final SendingStatusConverter SendingStateConverter = new SendingStatusConverter();

    public PersonalPhotoDao(DaoConfig config) {
        super(config);
    }

    public PersonalPhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked for; DaoMaster's onCreate asks for a plain
        // CREATE.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SYNC_DATE is INTEGER, so the millisecond count from getTime is stored without loss.
        db.execSQL("CREATE TABLE " + constraint + "\"PERSONAL_PHOTO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PHOTO\" TEXT," + // 1: Photo
                "\"SENDING_STATE\" TEXT," + // 2: SendingState
                "\"SYNC_DATE\" INTEGER);"); // 3: SyncDate
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSONAL_PHOTO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonalPhoto entity) {
        // Clears the previous row's values so that a null field is stored as NULL, not left over.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String Photo = entity.getPhoto();
        if (Photo != null) {
            stmt.bindString(2, Photo);
        }

        SendingStatus SendingState = entity.getSendingState();
        // For example, SUCCESS is bound as the text "SUCCESS", and a null state leaves slot 3
        // NULL.
        if (SendingState != null) {
            stmt.bindString(3, SendingStateConverter.convertToDatabaseValue(SendingState));
        }

        java.util.Date SyncDate = entity.getSyncDate();
        if (SyncDate != null) {
            // A Date 1,500 ms after the epoch binds as 1500, with no time zone involved.
            stmt.bindLong(4, SyncDate.getTime());
        }
    }

    /**
     * Mirrors the overload above for the platform statement type, so change both together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonalPhoto entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String Photo = entity.getPhoto();
        if (Photo != null) {
            stmt.bindString(2, Photo);
        }

        SendingStatus SendingState = entity.getSendingState();
        if (SendingState != null) {
            stmt.bindString(3, SendingStateConverter.convertToDatabaseValue(SendingState));
        }

        java.util.Date SyncDate = entity.getSyncDate();
        if (SyncDate != null) {
            stmt.bindLong(4, SyncDate.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PersonalPhoto readEntity(Cursor cursor, int offset) {
        // Text that names no SendingStatus, such as "PENDING", reads back as a null state, just as
        // a NULL column does. The stored 1500 becomes the instant 1.5 s after the epoch again.
        PersonalPhoto entity = new PersonalPhoto( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Photo
                cursor.isNull(offset + 2) ? null : SendingStateConverter.convertToEntityProperty(cursor.getString(offset + 2)), // SendingState
                cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // SyncDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PersonalPhoto entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhoto(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Uses the same conversions as the constructor path, written into an existing object.
        entity.setSendingState(cursor.isNull(offset + 2) ? null : SendingStateConverter.convertToEntityProperty(cursor.getString(offset + 2)));
        entity.setSyncDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
    }

    @Override
    protected final Long updateKeyAfterInsert(PersonalPhoto entity, long rowId) {
        // Puts the id SQLite assigned into the entity, so a later update or delete of this object
        // targets the new row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PersonalPhoto entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PersonalPhoto entity) {
        // A null id means the photo is not stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
