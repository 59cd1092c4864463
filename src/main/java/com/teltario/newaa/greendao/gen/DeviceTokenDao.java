/*
 * Maps DeviceToken objects to the DEVICE_TOKEN table for greenDAO's AbstractDao, which supplies
 * insert, load and query and calls back into these overrides. Writing goes through bindValues,
 * which copies the five getters into statement slots 1 to 5. Reading goes through readEntity,
 * which takes cursor columns offset+0 to offset+4 into the constructor or the setters. The
 * Properties indexes, the CREATE TABLE column order and these slot numbers must agree, since
 * columns are read and written by position, not by name.
 */
package com.teltario.newaa.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.teltario.newaa.greendao.gen.entity.DeviceToken;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DeviceTokenDao extends AbstractDao<DeviceToken, Long> {

    public static final String TABLENAME = "DEVICE_TOKEN";

    /**
     * Properties of entity DeviceToken.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the row, the fourth marks the primary
         * key, and the last is the SQL column name; the id column keeps the name _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceToken = new Property(1, String.class, "DeviceToken", false, "DEVICE_TOKEN");
        public final static Property DeviceType = new Property(2, String.class, "DeviceType", false, "DEVICE_TYPE");
        public final static Property CreateTime = new Property(3, String.class, "CreateTime", false, "CREATE_TIME");
        public final static Property StatusCode = new Property(4, String.class, "StatusCode", false, "STATUS_CODE");
    }


    public DeviceTokenDao(DaoConfig config) {
        super(config);
    }

    public DeviceTokenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false it
        // fails there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_TOKEN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_TOKEN\" TEXT," + // 1: DeviceToken
                "\"DEVICE_TYPE\" TEXT," + // 2: DeviceType
                "\"CREATE_TIME\" TEXT," + // 3: CreateTime
                "\"STATUS_CODE\" TEXT);"); // 4: StatusCode
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_TOKEN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceToken entity) {
        // Statements are reused between rows, so without this a null field would keep the previous
        // entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so it is NULL and SQLite's AUTOINCREMENT picks the next
        // id; an id that is set is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String DeviceToken = entity.getDeviceToken();
        if (DeviceToken != null) {
            stmt.bindString(2, DeviceToken);
        }

        String DeviceType = entity.getDeviceType();
        if (DeviceType != null) {
            stmt.bindString(3, DeviceType);
        }

        String CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindString(4, CreateTime);
        }

        String StatusCode = entity.getStatusCode();
        if (StatusCode != null) {
            stmt.bindString(5, StatusCode);
        }
    }

    /**
     * Same binding as the overload above, for the platform SQLiteStatement type, so a column
     * change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceToken entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String DeviceToken = entity.getDeviceToken();
        if (DeviceToken != null) {
            stmt.bindString(2, DeviceToken);
        }

        String DeviceType = entity.getDeviceType();
        if (DeviceType != null) {
            stmt.bindString(3, DeviceType);
        }

        String CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindString(4, CreateTime);
        }

        String StatusCode = entity.getStatusCode();
        if (StatusCode != null) {
            stmt.bindString(5, StatusCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor, 0 for a plain query, and
        // column offset+0 holds _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceToken readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, and a NULL column becomes a null
        // field rather than 0 or an empty string.
        DeviceToken entity = new DeviceToken( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // DeviceToken
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // DeviceType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // CreateTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // StatusCode
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceToken entity, int offset) {
        // Fills an existing object instead of creating one, and overwrites every field, with null
        // where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatusCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(DeviceToken entity, long rowId) {
        // The rowId comes from the insert; writing it into the entity lets the caller use the
        // object's id right away.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceToken entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceToken entity) {
        // A null id means the row is not stored yet, so AbstractDao.save inserts it instead of
        // updating.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because DeviceToken has setters, which the in-place readEntity and
        // updateKeyAfterInsert rely on.
        return true;
    }

}
