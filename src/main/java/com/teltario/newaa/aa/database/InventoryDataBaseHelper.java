/*
 * Keeps inventory product rows in one SQLite table, inventory_list, inside a database file named
 * by Util.getInventoryTableName. Callers take the shared instance from getDb. Its constructor
 * opens one writable connection, and every insert, update, delete and query uses it until
 * releaseDb closes it and clears the instance. The status column ties the writers together: its
 * default 9999 applies to rows inserted without a status, updateStatusFailed sets 9999 by tx_id,
 * addQueryCache writes 0, and deleteUploaded removes every row at 0 or below. Writes over a list
 * run inside one transaction.
 */
package com.teltario.newaa.aa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltario.newaa.aa.inventory.InventoryProduct;
import com.teltario.newaa.util.Util;

import java.util.ArrayList;
import java.util.List;

public class InventoryDataBaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "inventory_list";

    public static final String IMEI_FIELD = "imei";
    public static final String SN_FIELD = "sn";
    public static final String CHECK_NUMBER_FIELD = "check_number";
    public static final String MODEL_FIELD = "model";
    public static final String LOCAL_REGISTER_DATE_FIELD = "local_register_date";
    public static final String HQ_REGISTER_DATE_FIELD = "hq_register_date";
    public static final String IS_MOBILE_FIELD = "is_mobile";
    public static final String SPEC_FIELD = "spec";
    public static final String NOTE_FIELD = "note";
    public static final String LOCAL_ACTIVATION_DATE_FIELD = "local_activation_date";
    public static final String STATUS_FIELD = "status";
    public static final String TX_ID = "tx_id";

    /**
     * Serves both as the status column default and as the value updateStatusFailed writes, so a
     * row inserted without a status reads the same as one marked failed.
     */
    public static final int STATUS_UPLOAD_FAILED = 9999;

    private static final int DATABASE_VERSION = 1;
    /**
     * Instance handed out by getDb; it is null until the first call and again after releaseDb.
     */
    private static InventoryDataBaseHelper sDbHelper;
    private SQLiteDatabase mDb;

    /**
     * The Context is used only when no instance exists; later calls return the existing helper and
     * ignore the argument.
     */
    public static InventoryDataBaseHelper getDb(Context sContext) {
        if (sDbHelper == null) {
            sDbHelper = new InventoryDataBaseHelper(sContext);
        }
        return sDbHelper;
    }

    public InventoryDataBaseHelper(Context context) {
        super(context, Util.getInventoryTableName(context), null, DATABASE_VERSION);
        // Opening here makes SQLiteOpenHelper run onCreate when the database file is first
        // created, so the table exists before any other method touches mDb.
        mDb = this.getWritableDatabase();
    }

    /**
     * After this the next getDb call builds a fresh helper with a new connection, while any
     * reference kept from before still holds the closed mDb.
     */
    public void releaseDb() {
        mDb.close();
        sDbHelper = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or unique constraint, so inserting the same IMEI or tx_id
        // twice adds a second row instead of failing.
        String CREATE_RS_TABLE = "create table " + TABLE_NAME + "(" +
                IMEI_FIELD + " text," +
                SN_FIELD + " text," +
                CHECK_NUMBER_FIELD + " text," +
                MODEL_FIELD + " text," +
                LOCAL_REGISTER_DATE_FIELD + " text," +
                HQ_REGISTER_DATE_FIELD + " text," +
                IS_MOBILE_FIELD + " text," +
                SPEC_FIELD + " text," +
                NOTE_FIELD + " text," +
                LOCAL_ACTIVATION_DATE_FIELD + " text," +
                STATUS_FIELD + " integer default " + STATUS_UPLOAD_FAILED + ",";

        // The first part ends with a comma so tx_id is appended as the last column, which also
        // makes it the last column in SELECT * results.
        String CREATE_HIT_TABLE = CREATE_RS_TABLE +
                TX_ID + " text" +
                ")";

        db.execSQL(CREATE_HIT_TABLE);
    }

    /**
     * Runs only if DATABASE_VERSION is raised above 1, and its empty body leaves the existing
     * table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Null arguments are skipped, so those columns stay SQL NULL; status is always written, so the
     * 9999 default never applies here. Returns the new row id, or -1 when SQLite rejects the
     * insert.
     */
    public long add(String imei, String sn, String checkNumberField, String model,
                    String localRegisterDate, String hqRegisterDate, String isMobile, String spec,
                    String note, String localActivationDate, int status, String txId) {
        // Keys here are literal column names that match the *_FIELD constants, so changing a
        // constant needs these strings changed too.
        ContentValues value = new ContentValues();
        if (imei != null) {
            value.put("imei", imei);
        }

        if (sn != null) {
            value.put("sn", sn);
        }

        if (checkNumberField != null) {
            value.put("check_number", checkNumberField);
        }

        if (model != null) {
            value.put("model", model);
        }

        if (localRegisterDate != null) {
            value.put("local_register_date", localRegisterDate);
        }

        if (hqRegisterDate != null) {
            value.put("hq_register_date", hqRegisterDate);
        }

        if (isMobile != null) {
            value.put("is_mobile", isMobile);
        }

        if (spec != null) {
            value.put("spec", spec);
        }

        if (note != null) {
            value.put("note", note);
        }

        if (localActivationDate != null) {
            value.put("local_activation_date", localActivationDate);
        }

        if (txId != null) {
            value.put("tx_id", txId);
        }

        value.put("status", status);

        return mDb.insert(TABLE_NAME, null, value);
    }

    /**
     * Stores only products whose getStatus() is 0 or below, each with status forced to 0; statuses
     * [0, 5, -1] insert two rows. Returns the last inserted row id, or 0 when the list is empty or
     * every product was skipped.
     */
    public long addQueryCache(List<InventoryProduct> productList) {
        mDb.beginTransaction();
        ContentValues value = new ContentValues();
        long rx = 0;
        for (InventoryProduct product : productList) {
            if (product.getStatus() <= 0) {
                // One ContentValues is reused across the loop, so clearing it keeps a null field
                // on this product from inheriting the previous product's value.
                value.clear();
                if (product.getImei() != null) {
                    value.put("imei", product.getImei());
                }

                if (product.getSn() != null) {
                    value.put("sn", product.getSn());
                }

                if (product.getCn() != null) {
                    value.put("check_number", product.getCn());
                }

                if (product.getModel() != null) {
                    value.put("model", product.getModel());
                }

                if (product.getDate() != null) {
                    value.put("local_register_date", product.getDate());
                }

                if (product.getHqDate() != null) {
                    value.put("hq_register_date", product.getHqDate());
                }

                if (product.getIsMobile() != null) {
                    value.put("is_mobile", product.getIsMobile());
                }

                if (product.getSpec() != null) {
                    value.put("spec", product.getSpec());
                }

                if (product.getNote() != null) {
                    value.put("note", product.getNote());
                }

                if (product.getActivateDate() != null) {
                    value.put("local_activation_date", product.getActivateDate());
                }

                if (product.getTxId() != null) {
                    value.put("tx_id", product.getTxId());
                }

                value.put("status", 0);

                rx = mDb.insert(TABLE_NAME, null, value);
            }
        }
        // Marking success before endTransaction commits the whole batch at once; without it
        // endTransaction rolls every insert back.
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return rx;
    }

    /**
     * Model, is_mobile, spec, note and activation date are stored as empty strings rather than
     * NULL, and status is left unset so the column default 9999 is stored.
     */
    public long addSNCheck(String imei, String sn, String checkNumberField,
                    String localRegisterDate, String hqRegisterDate, String txId) {
        ContentValues value = new ContentValues();
        if (imei != null) {
            value.put("imei", imei);
        }

        if (sn != null) {
            value.put("sn", sn);
        }

        if (checkNumberField != null) {
            value.put("check_number", checkNumberField);
        }

        if (localRegisterDate != null) {
            value.put("local_register_date", localRegisterDate);
        }

        if (hqRegisterDate != null) {
            value.put("hq_register_date", hqRegisterDate);
        }

        if (txId != null) {
            value.put("tx_id", txId);
        }

        value.put("model", "");
        value.put("is_mobile", "");
        value.put("spec", "");
        value.put("note", "");
        value.put("local_activation_date", "");

        return mDb.insert(TABLE_NAME, null, value);
    }

    /**
     * String.valueOf turns a null txId into the text "null", which matches only rows holding that
     * literal text, never SQL NULL. Returns the number of rows changed, 0 when no row has the
     * tx_id.
     */
    public long updateStatus(int status, String txId) {
        ContentValues value = new ContentValues();
        value.put("status", status);

        return mDb.update(TABLE_NAME, value,
                "tx_id " + "=?", new String[] {String.valueOf(txId)});
    }

    /**
     * Sets 9999 on the rows of each tx_id inside one transaction. The returned count comes from
     * the last tx_id only: ids matching 2 and then 1 rows return 1, and an empty list returns 0.
     */
    public long updateStatusFailed(List<String> txIds) {
        mDb.beginTransaction();
        int rx = 0;
        for (String txId : txIds) {
            ContentValues value = new ContentValues();
            value.put("status", STATUS_UPLOAD_FAILED);
            rx = mDb.update(TABLE_NAME, value,
                    "tx_id " + "=?", new String[] {String.valueOf(txId)});
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return rx;
    }

    /**
     * Works as an upsert: the non-null columns plus status go to every row matched by whereClause,
     * which runs as-is with no bound arguments.
     */
    public long update(String imei, String sn, String checkNumberField, String model,
                       String localRegisterDate, String hqRegisterDate, String isMobile, String spec,
                       String note, String localActivationDate, int status, String txId, String whereClause) {
        ContentValues value = new ContentValues();
        if (imei != null) {
            value.put("imei", imei);
        }

        if (sn != null) {
            value.put("sn", sn);
        }

        if (checkNumberField != null) {
            value.put("check_number", checkNumberField);
        }

        if (model != null) {
            value.put("model", model);
        }

        if (localRegisterDate != null) {
            value.put("local_register_date", localRegisterDate);
        }

        if (hqRegisterDate != null) {
            value.put("hq_register_date", hqRegisterDate);
        }

        if (isMobile != null) {
            value.put("is_mobile", isMobile);
        }

        if (spec != null) {
            value.put("spec", spec);
        }

        if (note != null) {
            value.put("note", note);
        }

        if (localActivationDate != null) {
            value.put("local_activation_date", localActivationDate);
        }

        if (txId != null) {
            value.put("tx_id", txId);
        }

        value.put("status", status);

        long rx =  mDb.update(TABLE_NAME, value, whereClause, null);
        // When nothing matched, the same values become a new row, so the result is either a count
        // of updated rows or a new row id (-1 on failure); a clause matching nothing might return
        // row id 7.
        if (rx == 0) {
            rx = mDb.insert(TABLE_NAME, null, value);
        }

        return rx;
    }

    /**
     * Deletes the rows of each tx_id in one transaction; the returned count covers only the last
     * tx_id.
     */
    public int delete(List<String> txIds) {
        mDb.beginTransaction();
        int rx = 0;
        for (String txId : txIds) {
            rx = mDb.delete(TABLE_NAME, "tx_id " + "=?", new String[] {String.valueOf(txId)});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return rx;
    }

    /**
     * Removes every row at status 0 or below, including all rows written by addQueryCache; rows at
     * 9999 or any other positive value stay.
     */
    public int deleteUploaded() {
        return mDb.delete(TABLE_NAME, "status <= 0", null);
    }

    /**
     * Empties the table but keeps its schema, returning the number of rows removed.
     */
    public int deleteAll() {
        return mDb.delete(TABLE_NAME, null, null);
    }

    /**
     * A null whereClause returns every row; the caller owns the Cursor and must close it.
     */
    public Cursor getData(String[] columns, String whereClause, String[] whereArgs, String sortOrder) {
        return mDb.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, sortOrder);
    }

    /**
     * Only value is bound as an argument; field goes into the SQL text, so it must be a column
     * name of this table.
     */
    public int delete(String field, String value) {
        return mDb.delete(TABLE_NAME, field + "=?", new String[] {String.valueOf(value)});
    }

    /**
     * Column order follows the CREATE statement, the same order getData(String, String) requests.
     */
    public Cursor getAll() {
        return mDb.rawQuery("SELECT * FROM " + TABLE_NAME, null);
    }

    /**
     * Returns the twelve columns in a fixed order, so index 0 is imei and index 11 is tx_id;
     * whereClause runs without bound arguments.
     */
    public Cursor getData(String whereClause, String sortOrder) {
        return mDb.query(TABLE_NAME, new String[] {
                        IMEI_FIELD,
                        SN_FIELD,
                        CHECK_NUMBER_FIELD,
                        MODEL_FIELD,
                        LOCAL_REGISTER_DATE_FIELD,
                        HQ_REGISTER_DATE_FIELD,
                        IS_MOBILE_FIELD,
                        SPEC_FIELD,
                        NOTE_FIELD,
                        LOCAL_ACTIVATION_DATE_FIELD,
                        STATUS_FIELD,
                        TX_ID},
                whereClause , null, null, null, sortOrder);
    }
}
