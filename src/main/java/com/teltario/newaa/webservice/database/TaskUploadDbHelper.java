/*
 * Keeps a local SQLite table of pending task uploads, one row per photo or comment, with its date,
 * task number, transaction id and batch data. Callers get one shared helper through getDb, which
 * opens a writable connection when it is built; opening the connection runs onCreate on a fresh
 * install or onUpgrade on an older file. Upgrading from version 1 first creates desc_upload. The
 * version 3 step then adds batch columns, gives each existing row a batch id, moves the
 * desc_upload rows into task_upload and drops desc_upload. All inserts, deletes and queries go
 * through the one connection held in mDb.
 */
package com.teltario.newaa.webservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltario.newaa.util.Util;

import java.util.HashMap;

public class TaskUploadDbHelper extends SQLiteOpenHelper {
    public static final String ID_FIELD = "_id";
    public static final String TABLE_NAME = "task_upload";
    public static final String DATE = "date";
    public static final String TASK_NO = "task_no";
    public static final String PHOTO = "photo";
    public static final String TX_ID = "tx_id";
    public static final String BATCH_ID = "batch_id";
    public static final String BATCH_SIZE = "batch_size";
    public static final String BATCH_COMMENT = "batch_comment";
    public static final String COMMENT = "comment";
    public static final String DESC_TABLE_NAME = "desc_upload";
    /**
     * Writable connection opened once in the constructor and reused by every read and write until
     * releaseDb closes it.
     */
    private SQLiteDatabase mDb;
    /**
     * Shared instance handed out by getDb; null before first use and again after releaseDb.
     */
    private static TaskUploadDbHelper sDbHelper = null;

    /**
     * Raising this number makes the framework call onUpgrade on the next open, with the stored
     * version as oldVersion.
     */
    private static final int DATABASE_VERSION = 3;

    public TaskUploadDbHelper(Context context) {
        super(context, Util.getTaskDbName(context), null, DATABASE_VERSION);
        // Opening here runs any pending onCreate or onUpgrade at once, so the schema is current
        // before any other method runs.
        mDb = getWritableDatabase();
    }

    public static TaskUploadDbHelper getDb(Context context){
        // Built only on the first call; later calls reuse it and ignore their context argument.
        if(sDbHelper == null){
            sDbHelper = new TaskUploadDbHelper(context);
        }
        return sDbHelper;
    }

    public void releaseDb(){
        mDb.close();
        // Clearing the reference makes the next getDb build a new helper with a new connection
        // instead of returning one whose connection is closed.
        sDbHelper = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets the version 3 shape of task_upload directly, batch columns
        // included, so no upgrade step runs for it.
        String photoTable = "create table " + TABLE_NAME + "(" + ID_FIELD + " integer primary key autoincrement,"
                + DATE + " text,"
                + TASK_NO + " text,"
                + PHOTO + " text,"
                + TX_ID + " text,"
                + BATCH_ID + " text,"
                + BATCH_SIZE + " integer,"
                + BATCH_COMMENT + " text)";
        db.execSQL(photoTable);
    }

    void createPhotoDb(SQLiteDatabase db) {
        String photoTable = "create table " + TABLE_NAME + "(" + ID_FIELD + " integer primary key autoincrement,"
                + DATE + " text,"
                + TASK_NO + " text,"
                + PHOTO + " text,"
                + TX_ID + " text)";
        db.execSQL(photoTable);
    }

    void createDesDb(SQLiteDatabase db) {
        String desDbTable = "create table " + DESC_TABLE_NAME + "(" + ID_FIELD + " integer primary key autoincrement,"
                + DATE + " text,"
                + TASK_NO + " text,"
                + COMMENT + " text,"
                + TX_ID + " text)";
        db.execSQL(desDbTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps add up: a version 1 file runs both blocks in order, so desc_upload exists
        // before the version 3 step reads and drops it, and a version 2 file runs only the second
        // block.
        if(oldVersion < 2){
            createDesDb(db);
        }

        if(oldVersion < 3){
            //add batch columns
            UpgradeToV3(db);
        }
    }

    private void UpgradeToV3(SQLiteDatabase db) {

        //task_upload
        // Version 3 : Add column "batch_id", "batch_size" and "batch_comment".
        String ALTERTASKBATCHIDCOLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                BATCH_ID + " TEXT" +
                " DEFAULT 0" ;
        String ALTERTASKBATCHSIZECOLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                BATCH_SIZE + " INTEGER" +
                " DEFAULT 1" ;
        String ALTERTASKBATCHCOMMENTCOLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                +  BATCH_COMMENT + " TEXT";

        // Rows already in the table take the defaults at once: batch_id 0, batch_size 1 and a null
        // batch_comment.
        db.execSQL(ALTERTASKBATCHIDCOLUMN);
        db.execSQL(ALTERTASKBATCHSIZECOLUMN);
        db.execSQL(ALTERTASKBATCHCOMMENTCOLUMN);

        String[] columns = new String[] {ID_FIELD};
        // batch_id has text affinity, so the literal 0 is compared as '0' and matches every row
        // that just took the default, which is every row present before the upgrade.
        String where = BATCH_ID + " = 0";

        // moveToFirst below is false when no row matches, and then no row is updated.
        Cursor cursor = db.query(TABLE_NAME, columns, where, null, null, null, null);
        // Traversal each record.
        if (cursor.moveToFirst()) {

            // Walks the cursor by its count and steps with moveToNext at the end of each pass.
            for( int i = 0 ; i < cursor.getCount() ; i++) {

                SQLiteDatabase sdb = db;

                int _id = cursor.getInt(cursor.getColumnIndex(ID_FIELD));

                String whereClause = ID_FIELD + " =? " ;

                ContentValues cv = new ContentValues();

                // Util.getTxId() is called once per row, and its value is written as that row's
                // batch_id, keyed by the row's _id.
                cv.put(BATCH_ID, Util.getTxId());

                sdb.update(TABLE_NAME, cv, whereClause , new String[]{String.valueOf(_id)});

                cursor.moveToNext();
            }

        }

        cursor.close();

        // Runs after the batch_id pass; merged rows get their batch_id directly from
        // Util.getTxId() rather than through the column default.
        mergeDb(db);


    }

    // Moves the description records into the task table, then drops the description table.
    private void mergeDb(SQLiteDatabase db){

        String [] colunms = new String[] {ID_FIELD, DATE, TASK_NO, COMMENT, TX_ID};
        // Reads every desc_upload row; on an empty table moveToFirst is false and only the drop
        // below runs.
        Cursor cursor = db.query(DESC_TABLE_NAME, colunms, null,null, null, null, null);
        if(cursor.moveToFirst()){
            for( int i = 0; i < cursor.getCount(); i++){
                String date = cursor.getString(cursor.getColumnIndex(DATE));
                String comment = cursor.getString(cursor.getColumnIndex(COMMENT));
                String job_number = cursor.getString(cursor.getColumnIndex(TASK_NO));
                String tx_id = cursor.getString(cursor.getColumnIndex(TX_ID));

                // Only comments of 250 UTF-8 bytes or more are cut, to their first 70 chars. A
                // Java char takes at most three UTF-8 bytes, so such a comment has at least 84
                // chars and the cut always has enough characters. A 100-char ASCII comment is 100
                // bytes and is kept whole.
                if (comment != null) {
                    try {
                        if (comment.getBytes("UTF-8").length >= 250)
                            comment = comment.substring(0, 70);
                    } catch (Exception e2) {
                        // Reached only if getBytes rejects the charset name; the comment is then
                        // stored uncut.
                        e2.printStackTrace();
                    }
                }
                ContentValues map = new ContentValues();
                if (date != null) {
                    map.put(DATE, date);
                }

                if (job_number != null) {
                    map.put(TASK_NO, job_number);
                }

                if (tx_id != null) {
                    map.put(TX_ID, tx_id);
                }

                // Each description row becomes a task_upload row with no photo, batch_size 0 and
                // its comment in batch_comment; date, task number and tx id are copied only when
                // they are not null.
                map.put(BATCH_ID,Util.getTxId());
                map.put(BATCH_SIZE,0);
                if (comment != null) {
                    map.put(BATCH_COMMENT, comment);
                }

                // The old _id is not carried over; the insert assigns a new one.
                db.insert(TABLE_NAME, null, map);
                cursor.moveToNext();
            }
        }

        cursor.close();

        // Runs only after every row has been copied, within the same upgrade call.
        String deletetable = "DROP TABLE IF EXISTS " + DESC_TABLE_NAME;

        db.execSQL(deletetable);

    }

    /**
     * Null text arguments are left out of the insert, so those columns stay null; batch_size is
     * always written, even when it is 0. Returns the new row id, or -1 if the insert fails.
     */
    public long add(String date, String task_no, String photo, String tx_id, String batch_id, String batch_comment, int batch_size) {
        ContentValues map = new ContentValues();
        if (date != null)
            map.put(DATE, date);
        if (task_no != null)
            map.put(TASK_NO, task_no);
        if (photo != null)
            map.put(PHOTO, photo);
        if (tx_id != null)
            map.put(TX_ID, tx_id);
        if (batch_id != null)
            map.put(BATCH_ID,batch_id);
        if (batch_comment != null)
            map.put(BATCH_COMMENT,batch_comment);

        map.put(BATCH_SIZE,batch_size);

        return mDb.insert(TABLE_NAME, null, map);

    }

    /**
     * Writes to desc_upload with the same rule of skipping nulls; the comment goes to the comment
     * column, not to batch_comment.
     */
    public long addDescRecord(String date, String task_no, String comment, String tx_id) {
        ContentValues map = new ContentValues();
        if (date != null)
            map.put(DATE, date);
        if (task_no != null)
            map.put(TASK_NO, task_no);
        if (comment != null)
            map.put(COMMENT, comment);
        if (tx_id != null)
            map.put(TX_ID, tx_id);

        return mDb.insert(DESC_TABLE_NAME, null, map);

    }

    /**
     * Each map key is used as a column name of tableName, and entries whose value is null are left
     * out of the row.
     */
    public long add(String tableName, HashMap<String, String> params) {
        ContentValues map = new ContentValues();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value != null)
                map.put(key, value);
        }
        return mDb.insert(tableName, null, map);
    }

    public int delete(String tableName, String id) {
        // A null id becomes the text "null" through String.valueOf; the method returns the number
        // of rows removed.
        return mDb.delete(tableName, ID_FIELD + " =?", new String[]{String.valueOf((Object) id)});
    }

    public int delete(String tableName, String column, int value) {
        // The int is written into the clause as a quoted literal: column batch_size with value 0
        // gives batch_size='0'. Returns the number of rows removed.
        return mDb.delete(tableName, column + "='" + value + "'", null);
    }

    public int getCount(String tableName) {
        String[] columns = new String[] {ID_FIELD};
        // Fetches only _id, just to count rows; the cursor is closed here before returning.
        Cursor cursor = mDb.query(tableName, columns, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public Cursor getData() {
        // The caller owns the returned cursor over every task_upload row and must close it.
        String[] columns = new String[] {ID_FIELD, DATE, TASK_NO, PHOTO, TX_ID, BATCH_ID, BATCH_COMMENT, BATCH_SIZE};
        return mDb.query(TABLE_NAME, columns, null, null, null, null, null);
    }

    public Cursor getData(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        // Passes the arguments straight to a query on task_upload; null columns selects all
        // columns, and a null sortOrder leaves the order to SQLite.
        return mDb.query(TABLE_NAME, columns, selection, selectionArgs, null, null, sortOrder);
    }
}
