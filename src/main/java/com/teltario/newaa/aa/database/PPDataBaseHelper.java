/*
 * Keeps product rows in one SQLite table, pp_list, inside a database file named by
 * Util.getPPTableName, with the same columns and methods as the inventory helper above. getDb
 * hands out one shared instance whose constructor opens the writable connection that all other
 * methods use until releaseDb closes it. Rows are found by tx_id for status changes and deletes.
 * Status links the writers: rows inserted without one take the default 9999, addQueryCache stores
 * 0, and deleteUploaded drops everything at 0 or below. List operations each run in a single
 * transaction.
 */
package com.teltario.newaa.aa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltario.newaa.aa.pp.PPProduct;
import com.teltario.newaa.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PPDataBaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "pp_list";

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
     * Written by updateStatusFailed and also the status column default, so rows from addSNCheck
     * start in this state.
     */
    public static final int STATUS_UPLOAD_FAILED = 9999;

    private static final int DATABASE_VERSION = 1;
    /**
     * Set by the first getDb call and cleared by releaseDb; no other code assigns it.
     */
    private static PPDataBaseHelper sDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Creates the helper lazily on the first call; the Context passed on later calls is not used.
     */
    public static PPDataBaseHelper getDb(Context sContext) {
        if (sDbHelper == null) {
            sDbHelper = new PPDataBaseHelper(sContext);
        }
        return sDbHelper;
    }

    public PPDataBaseHelper(Context context) {
        super(context, Util.getPPTableName(context), null, DATABASE_VERSION);
        // getWritableDatabase creates the file and calls onCreate on first use, so the pp_list
        // table exists once construction returns.
        mDb = this.getWritableDatabase();
    }

    /**
     * Closing mDb and clearing the instance means the next getDb opens a new connection; a helper
     * reference held from earlier keeps the closed connection.
     */
    public void releaseDb() {
        mDb.close();
        sDbHelper = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or unique constraint is declared, so duplicate IMEIs, serials or tx_ids
        // are all accepted as separate rows.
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

        // Appending tx_id after the trailing comma makes it the final column, both in the schema
        // and in SELECT * output.
        String CREATE_HIT_TABLE = CREATE_RS_TABLE + TX_ID + " text" + ")";

        db.execSQL(CREATE_HIT_TABLE);
    }

    /**
     * Called only if DATABASE_VERSION grows past 1; with an empty body the table keeps its version
     * 1 layout.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Each non-null argument becomes a column value, and null ones stay SQL NULL. Status is
     * written every time, so the default is never used. Returns the new row id or -1 on failure.
     */
    public long add(String imei, String sn, String checkNumberField, String model,
                    String localRegisterDate, String hqRegisterDate, String isMobile, String spec,
                    String note, String localActivationDate, int status, String txId) {
        ContentValues value = new ContentValues();
        if (imei != null) {
            value.put(IMEI_FIELD, imei);
        }

        if (sn != null) {
            value.put(SN_FIELD, sn);
        }

        if (checkNumberField != null) {
            value.put(CHECK_NUMBER_FIELD, checkNumberField);
        }

        if (model != null) {
            value.put(MODEL_FIELD, model);
        }

        if (localRegisterDate != null) {
            value.put(LOCAL_REGISTER_DATE_FIELD, localRegisterDate);
        }

        if (hqRegisterDate != null) {
            value.put(HQ_REGISTER_DATE_FIELD, hqRegisterDate);
        }

        if (isMobile != null) {
            value.put(IS_MOBILE_FIELD, isMobile);
        }

        if (spec != null) {
            value.put(SPEC_FIELD, spec);
        }

        if (note != null) {
            value.put(NOTE_FIELD, note);
        }

        if (localActivationDate != null) {
            value.put(LOCAL_ACTIVATION_DATE_FIELD, localActivationDate);
        }

        if (txId != null) {
            value.put(TX_ID, txId);
        }

        // Keys come from the *_FIELD constants that onCreate uses, so the insert and schema names
        // stay in step.
        value.put(STATUS_FIELD, status);

        return mDb.insert(TABLE_NAME, null, value);
    }

    /**
     * Caches only products with getStatus() at 0 or below, writing status 0 for each; a list with
     * statuses [2, 0] adds one row. The return is the last row id inserted, or 0 if nothing
     * qualified.
     */
    public long addQueryCache(List<PPProduct> productList) {
        mDb.beginTransaction();
        ContentValues value = new ContentValues();
        long rx = 0;
        for (PPProduct product : productList) {
            if (product.getStatus() <= 0) {
                // Clearing the shared ContentValues keeps values from the previous product out of
                // this row when a getter returns null.
                value.clear();
                if (product.getImei() != null) {
                    value.put(IMEI_FIELD, product.getImei());
                }

                if (product.getSn() != null) {
                    value.put(SN_FIELD, product.getSn());
                }

                if (product.getCn() != null) {
                    value.put(CHECK_NUMBER_FIELD, product.getCn());
                }

                if (product.getModel() != null) {
                    value.put(MODEL_FIELD, product.getModel());
                }

                if (product.getDate() != null) {
                    value.put(LOCAL_REGISTER_DATE_FIELD, product.getDate());
                }

                if (product.getHqDate() != null) {
                    value.put(HQ_REGISTER_DATE_FIELD, product.getHqDate());
                }

                if (product.getIsMobile() != null) {
                    value.put(IS_MOBILE_FIELD, product.getIsMobile());
                }

                if (product.getSpec() != null) {
                    value.put(SPEC_FIELD, product.getSpec());
                }

                if (product.getNote() != null) {
                    value.put(NOTE_FIELD, product.getNote());
                }

                if (product.getActivateDate() != null) {
                    value.put(LOCAL_ACTIVATION_DATE_FIELD, product.getActivateDate());
                }

                if (product.getTxId() != null) {
                    value.put(TX_ID, product.getTxId());
                }

                value.put(STATUS_FIELD, 0);

                rx = mDb.insert(TABLE_NAME, null, value);
            }
        }
        // Without this call endTransaction would roll back every insert in the loop instead of
        // committing them together.
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return rx;
    }

    /**
     * Model, is_mobile, spec, note and activation date are set to empty strings rather than NULL,
     * and status is left unset so the stored value is the 9999 default.
     */
    public long addSNCheck(String imei, String sn, String checkNumberField,
                    String localRegisterDate, String hqRegisterDate, String txId) {
        ContentValues value = new ContentValues();
        if (imei != null) {
            value.put(IMEI_FIELD, imei);
        }

        if (sn != null) {
            value.put(SN_FIELD, sn);
        }

        if (checkNumberField != null) {
            value.put(CHECK_NUMBER_FIELD, checkNumberField);
        }

        if (localRegisterDate != null) {
            value.put(LOCAL_REGISTER_DATE_FIELD, localRegisterDate);
        }

        if (hqRegisterDate != null) {
            value.put(HQ_REGISTER_DATE_FIELD, hqRegisterDate);
        }

        if (txId != null) {
            value.put(TX_ID, txId);
        }

        // Stored as empty strings, these columns are not matched by IS NULL filters in queries.
        value.put(MODEL_FIELD, "");
        value.put(IS_MOBILE_FIELD, "");
        value.put(SPEC_FIELD, "");
        value.put(NOTE_FIELD, "");
        value.put(LOCAL_ACTIVATION_DATE_FIELD, "");

        return mDb.insert(TABLE_NAME, null, value);
    }

    /**
     * Sets status on every row with this tx_id and returns how many changed. A null txId becomes
     * the text "null" via String.valueOf and never matches SQL NULL.
     */
    public long updateStatus(int status, String txId) {
        ContentValues value = new ContentValues();
        value.put(STATUS_FIELD, status);

        return mDb.update(TABLE_NAME, value,
                TX_ID + " =?", new String[] {String.valueOf(txId)});
    }

    /**
     * Marks the rows of every listed tx_id with 9999 in one transaction. Only the last tx_id's
     * count is returned: matches of 3 and then 0 rows return 0.
     */
    public long updateStatusFailed(List<String> txIds) {
        mDb.beginTransaction();
        int rx = 0;
        for (String txId : txIds) {
            ContentValues value = new ContentValues();
            value.put(STATUS_FIELD, STATUS_UPLOAD_FAILED);
            rx = mDb.update(TABLE_NAME, value,
                    TX_ID + " =?", new String[] {String.valueOf(txId)});
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return rx;
    }

    /**
     * Updates every row matched by whereClause, which is used verbatim without bound arguments,
     * with the non-null columns and status.
     */
    public long update(String imei, String sn, String checkNumberField, String model,
                       String localRegisterDate, String hqRegisterDate, String isMobile, String spec,
                       String note, String localActivationDate, int status, String txId, String whereClause) {
        ContentValues value = new ContentValues();
        if (imei != null) {
            value.put(IMEI_FIELD, imei);
        }

        if (sn != null) {
            value.put(SN_FIELD, sn);
        }

        if (checkNumberField != null) {
            value.put(CHECK_NUMBER_FIELD, checkNumberField);
        }

        if (model != null) {
            value.put(MODEL_FIELD, model);
        }

        if (localRegisterDate != null) {
            value.put(LOCAL_REGISTER_DATE_FIELD, localRegisterDate);
        }

        if (hqRegisterDate != null) {
            value.put(HQ_REGISTER_DATE_FIELD, hqRegisterDate);
        }

        if (isMobile != null) {
            value.put(IS_MOBILE_FIELD, isMobile);
        }

        if (spec != null) {
            value.put(SPEC_FIELD, spec);
        }

        if (note != null) {
            value.put(NOTE_FIELD, note);
        }

        if (localActivationDate != null) {
            value.put(LOCAL_ACTIVATION_DATE_FIELD, localActivationDate);
        }

        if (txId != null) {
            value.put(TX_ID, txId);
        }

        value.put(STATUS_FIELD, status);

        long rx =  mDb.update(TABLE_NAME, value, whereClause, null);
        // Zero matched rows triggers an insert of the same values, so the result is an update
        // count or a new row id (-1 if the insert fails).
        if (rx == 0) {
            rx = mDb.insert(TABLE_NAME, null, value);
        }

        return rx;
    }

    /**
     * One transaction covers all tx_ids; the result is the delete count for the last one, and 0
     * for an empty list.
     */
    public int delete(List<String> txIds) {
        mDb.beginTransaction();
        int rx = 0;
        for (String txId : txIds) {
            rx = mDb.delete(TABLE_NAME, TX_ID + " =?", new String[] {String.valueOf(txId)});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return rx;
    }

    /**
     * Deletes every row whose status is 0 or less, which covers every row from addQueryCache;
     * positive statuses such as 9999 remain.
     */
    public int deleteUploaded() {
        return mDb.delete(TABLE_NAME, STATUS_FIELD
                + " <= 0", null);
    }

    /**
     * Removes all rows and returns how many were deleted; the table itself stays.
     */
    public int deleteAll() {
        return mDb.delete(TABLE_NAME, null, null);
    }

    /**
     * Passing null for whereClause returns every row; the returned Cursor belongs to the caller,
     * who must close it.
     */
    public Cursor getData(String[] columns, String whereClause, String[] whereArgs, String sortOrder) {
        return mDb.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, sortOrder);
    }

    /**
     * field is concatenated into the SQL and only value is bound, so field must name a column of
     * pp_list.
     */
    public int delete(String field, String value) {
        return mDb.delete(TABLE_NAME, field + "=?", new String[] {String.valueOf(value)});
    }

    /**
     * SELECT * yields columns in CREATE order, the same order getData(String, String) lists them.
     */
    public Cursor getAll() {
        return mDb.rawQuery("SELECT * FROM " + TABLE_NAME, null);
    }

    /**
     * The twelve columns come back in this order, imei at index 0 through tx_id at 11; whereClause
     * has no bound arguments and null selects all rows.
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
