/*
 * Maps BuyingProfile objects to and from the BUYING_PROFILE table for greenDAO's AbstractDao,
 * which supplies the generic insert, load, update and query work. The Properties ordinals, the
 * column order in createTable, the 1-based parameter numbers in both bindValues overloads and the
 * cursor offsets in readEntity all follow one numbering, so a column must be added or moved in
 * every place at once. On insert the database assigns _id, and updateKeyAfterInsert copies that
 * rowid back so getKey and hasKey see it.
 */
package com.teltario.newaa.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.teltario.newaa.greendao.gen.entity.BuyingProfile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BuyingProfileDao extends AbstractDao<BuyingProfile, Long> {

    /**
     * The same table name is quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "BUYING_PROFILE";

    /**
     * Properties of entity BuyingProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag true marks id as the key, stored in the _id column.
         * Each ordinal equals the column's cursor offset in readEntity and is one less than its
         * bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PromoterAccount = new Property(1, String.class, "PromoterAccount", false, "PROMOTER_ACCOUNT");
        public final static Property ProductTxId = new Property(2, String.class, "ProductTxId", false, "PRODUCT_TX_ID");
        public final static Property Imei = new Property(3, String.class, "Imei", false, "IMEI");
        public final static Property SerialNo = new Property(4, String.class, "SerialNo", false, "SERIAL_NO");
        public final static Property CheckNo = new Property(5, String.class, "CheckNo", false, "CHECK_NO");
        public final static Property Latitude = new Property(6, String.class, "Latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(7, String.class, "Longitude", false, "LONGITUDE");
        /**
         * BuyerGender and BuyerAge are primitive ints, matching the NOT NULL columns.
         */
        public final static Property BuyerGender = new Property(8, int.class, "BuyerGender", false, "BUYER_GENDER");
        public final static Property BuyerAge = new Property(9, int.class, "BuyerAge", false, "BUYER_AGE");
        public final static Property ProductInfoMedias = new Property(10, String.class, "ProductInfoMedias", false, "PRODUCT_INFO_MEDIAS");
        public final static Property PurchaseIntentions = new Property(11, String.class, "PurchaseIntentions", false, "PURCHASE_INTENTIONS");
        public final static Property PurchaseOtherReason = new Property(12, String.class, "PurchaseOtherReason", false, "PURCHASE_OTHER_REASON");
    }


    public BuyingProfileDao(DaoConfig config) {
        super(config);
    }

    /**
     * This constructor also gives the DAO a reference to the session that created it, and it is
     * the one DaoSession uses.
     */
    public BuyingProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with a NULL id gets a fresh
        // rowid that is never reused. Only the two int columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BUYING_PROFILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PROMOTER_ACCOUNT\" TEXT," + // 1: PromoterAccount
                "\"PRODUCT_TX_ID\" TEXT," + // 2: ProductTxId
                "\"IMEI\" TEXT," + // 3: Imei
                "\"SERIAL_NO\" TEXT," + // 4: SerialNo
                "\"CHECK_NO\" TEXT," + // 5: CheckNo
                "\"LATITUDE\" TEXT," + // 6: Latitude
                "\"LONGITUDE\" TEXT," + // 7: Longitude
                "\"BUYER_GENDER\" INTEGER NOT NULL ," + // 8: BuyerGender
                "\"BUYER_AGE\" INTEGER NOT NULL ," + // 9: BuyerAge
                "\"PRODUCT_INFO_MEDIAS\" TEXT," + // 10: ProductInfoMedias
                "\"PURCHASE_INTENTIONS\" TEXT," + // 11: PurchaseIntentions
                "\"PURCHASE_OTHER_REASON\" TEXT);"); // 12: PurchaseOtherReason
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false this is a plain DROP TABLE, which SQLite rejects when the table is
        // missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BUYING_PROFILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BuyingProfile entity) {
        // Null fields are skipped rather than bound, so this clearing matters: without it a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so it is NULL and the database assigns the key on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String PromoterAccount = entity.getPromoterAccount();
        if (PromoterAccount != null) {
            stmt.bindString(2, PromoterAccount);
        }

        String ProductTxId = entity.getProductTxId();
        if (ProductTxId != null) {
            stmt.bindString(3, ProductTxId);
        }

        String Imei = entity.getImei();
        if (Imei != null) {
            stmt.bindString(4, Imei);
        }

        String SerialNo = entity.getSerialNo();
        if (SerialNo != null) {
            stmt.bindString(5, SerialNo);
        }

        String CheckNo = entity.getCheckNo();
        if (CheckNo != null) {
            stmt.bindString(6, CheckNo);
        }

        String Latitude = entity.getLatitude();
        if (Latitude != null) {
            stmt.bindString(7, Latitude);
        }

        String Longitude = entity.getLongitude();
        if (Longitude != null) {
            stmt.bindString(8, Longitude);
        }
        // Primitive fields are always bound: index 9 is property ordinal 8 and index 10 is ordinal
        // 9.
        stmt.bindLong(9, entity.getBuyerGender());
        stmt.bindLong(10, entity.getBuyerAge());

        String ProductInfoMedias = entity.getProductInfoMedias();
        if (ProductInfoMedias != null) {
            stmt.bindString(11, ProductInfoMedias);
        }

        String PurchaseIntentions = entity.getPurchaseIntentions();
        if (PurchaseIntentions != null) {
            stmt.bindString(12, PurchaseIntentions);
        }

        String PurchaseOtherReason = entity.getPurchaseOtherReason();
        if (PurchaseOtherReason != null) {
            stmt.bindString(13, PurchaseOtherReason);
        }
    }

    /**
     * This overload binds the same way for the platform SQLiteStatement, and the two must be kept
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BuyingProfile entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String PromoterAccount = entity.getPromoterAccount();
        if (PromoterAccount != null) {
            stmt.bindString(2, PromoterAccount);
        }

        String ProductTxId = entity.getProductTxId();
        if (ProductTxId != null) {
            stmt.bindString(3, ProductTxId);
        }

        String Imei = entity.getImei();
        if (Imei != null) {
            stmt.bindString(4, Imei);
        }

        String SerialNo = entity.getSerialNo();
        if (SerialNo != null) {
            stmt.bindString(5, SerialNo);
        }

        String CheckNo = entity.getCheckNo();
        if (CheckNo != null) {
            stmt.bindString(6, CheckNo);
        }

        String Latitude = entity.getLatitude();
        if (Latitude != null) {
            stmt.bindString(7, Latitude);
        }

        String Longitude = entity.getLongitude();
        if (Longitude != null) {
            stmt.bindString(8, Longitude);
        }
        stmt.bindLong(9, entity.getBuyerGender());
        stmt.bindLong(10, entity.getBuyerAge());

        String ProductInfoMedias = entity.getProductInfoMedias();
        if (ProductInfoMedias != null) {
            stmt.bindString(11, ProductInfoMedias);
        }

        String PurchaseIntentions = entity.getPurchaseIntentions();
        if (PurchaseIntentions != null) {
            stmt.bindString(12, PurchaseIntentions);
        }

        String PurchaseOtherReason = entity.getPurchaseOtherReason();
        if (PurchaseOtherReason != null) {
            stmt.bindString(13, PurchaseOtherReason);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, read as null when that column is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public BuyingProfile readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 3 the id is
        // read from column 3 and BuyerGender from column 11. The int columns are read without a
        // null check because the schema forbids NULL there.
        BuyingProfile entity = new BuyingProfile( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // PromoterAccount
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ProductTxId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Imei
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // SerialNo
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // CheckNo
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Latitude
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Longitude
                cursor.getInt(offset + 8), // BuyerGender
                cursor.getInt(offset + 9), // BuyerAge
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ProductInfoMedias
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // PurchaseIntentions
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // PurchaseOtherReason
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, BuyingProfile entity, int offset) {
        // Fills every field of an existing instance instead of creating one, using the same
        // offsets as the constructor-based version.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPromoterAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProductTxId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImei(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSerialNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCheckNo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLatitude(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLongitude(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBuyerGender(cursor.getInt(offset + 8));
        entity.setBuyerAge(cursor.getInt(offset + 9));
        entity.setProductInfoMedias(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPurchaseIntentions(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPurchaseOtherReason(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(BuyingProfile entity, long rowId) {
        // rowId is the id SQLite returned for the insert. Storing it on the entity makes hasKey
        // true afterwards, and it is also returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BuyingProfile entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BuyingProfile entity) {
        // Unlike getKey, this dereferences the entity, so it expects a non-null argument; a null
        // id means the entity has no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on these entities.
        return true;
    }

}
