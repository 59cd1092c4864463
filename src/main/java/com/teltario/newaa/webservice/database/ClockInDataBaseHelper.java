/*
 * Stores clock-in records in a local SQLite table, one row per event with shop, type, time,
 * distance, coordinates, transaction id, status, memo and an is_send flag. A single shared helper
 * comes from getDb and opens the writable database when it is built, so creating or upgrading the
 * schema happens at that point. releaseDb closes the handle and clears the shared instance, so the
 * next getDb opens it again. add and update build ContentValues from the arguments that are set,
 * and getData returns cursors over every column for a filter the caller supplies.
 */
package com.teltario.newaa.webservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltario.newaa.util.Util;

import java.io.UnsupportedEncodingException;

public class ClockInDataBaseHelper extends SQLiteOpenHelper
{

  public static final String IS_SEND                 = "is_send";
  public static final String TX_ID                   = "tx_id";
  public static final String TABLE_NAME              = "clockin";
  public static final String ID_FIELD                = "_id";
  public static final String SHOP_ID_FIELD           = "shop_id";
  public static final String STATUS_FIELD            = "status";
  public static final String TIME_FIELD              = "time";
  public static final String DISTANCE_FIELD          = "distance";
  public static final String LATITUDE_FIELD          = "latitude";
  public static final String LONGITUDE_FIELD         = "longitude";
  public static final String TYPE_FIELD              = "type";
  public static final String MEMO_FIELD              = "memo";
  /**
   * Raising this makes onUpgrade run on existing databases. onCreate already builds the latest
   * schema, so new installs never run the upgrade steps.
   */
  private static final int DATABASE_VERSION = 3;
  /**
   * Writable handle opened once in the constructor and shared by every query and write until
   * releaseDb closes it.
   */
  private SQLiteDatabase mDb;
  /**
   * Instance handed out by getDb. It is null until first use and becomes null again after
   * releaseDb.
   */
  private static ClockInDataBaseHelper sDbHelper;

  public ClockInDataBaseHelper(Context context)
  {
    // The file name comes from Util, while the table inside is always clockin. Opening the
    // writable database on the next line makes onCreate or onUpgrade run here rather than on the
    // first query.
    super(context, Util.getClockInTableName(context), null, DATABASE_VERSION);

    mDb = getWritableDatabase();
  }

  public static ClockInDataBaseHelper getDb(Context context)
  {

    // Later calls return the cached helper and ignore their context argument.
    if (sDbHelper == null)
    {
      sDbHelper = new ClockInDataBaseHelper(context);
    }
    return sDbHelper;
  }

  public void releaseDb()
  {
    // The old object's handle stays closed after this, so callers need a fresh helper from getDb
    // instead of keeping one they already held.
    mDb.close();
    sDbHelper = null;
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Builds the full current schema including is_send, so a fresh database matches one upgraded
    // from any older version. is_send is 0 for rows inserted without it.
    String sql = "create table " + TABLE_NAME + "(" + ID_FIELD + " integer primary key autoincrement," + SHOP_ID_FIELD
        + " text," + TYPE_FIELD + " text," + TIME_FIELD + " text," + DISTANCE_FIELD + " text," + LATITUDE_FIELD
        + " text," + LONGITUDE_FIELD + " text," + TX_ID + " text," + STATUS_FIELD + " text," + MEMO_FIELD + " text,"
        + IS_SEND + " " + "INTEGER DEFAULT 0)";

    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // The steps add up rather than exclude each other. A database at version 1 gets the is_send
    // column and then the default-value pass, while one at version 2 gets only the pass.
    if (oldVersion < 2)
    {
      addIsSendColume(db);

    }
    if (oldVersion < 3)
    {
      initDefaultValue(db);
    }

  }

  // shop_id text,type text,time text,distance text,latitude text,longitude
  // text,tx_id text,status text,memo text,is_send
  public long add(String shop_id, String type, String time, String distance, String latitude, String longitude,
      String tx_id, String status, int isSend, String memo)
  {
    // Only non-null strings and an isSend other than -1 are written. Omitted columns stay NULL,
    // except is_send, which falls back to its default of 0. The result is the new row id, or -1 if
    // the insert fails.
    ContentValues cv = new ContentValues();

    if (shop_id != null)
    {
      cv.put(SHOP_ID_FIELD, shop_id);
    }

    if (type != null)
    {
      cv.put(TYPE_FIELD, type);
    }
    if (time != null)
    {
      cv.put(TIME_FIELD, time);
    }
    if (distance != null)
    {
      cv.put(DISTANCE_FIELD, distance);
    }

    if (latitude != null)
    {
      cv.put(LATITUDE_FIELD, latitude);
    }
    if (longitude != null)
    {
      cv.put(LONGITUDE_FIELD, longitude);
    }
    if (tx_id != null)
    {
      cv.put(TX_ID, tx_id);
    }
    if (status != null)
    {
      cv.put(STATUS_FIELD, status);
    }
    if (isSend != -1)
    {
      cv.put(IS_SEND, isSend);
    }

    if (memo != null)
    {
      cv.put(MEMO_FIELD, memo);
    }
    long rc = mDb.insert(TABLE_NAME, null, cv);
    return rc;

  }

  // shop_id text,type text,time text,distance text,latitude text,longitude
  // text,tx_id text,status text,memo text
  public long update(String shop_id, String type, String time, String distance, String latitude, String longitude,
      String tx_id, String status, String memo, int isSend, String id)
  {
    // Uses the same skip rules as add, so a null string or an isSend of -1 leaves that column
    // unchanged instead of clearing it.
    ContentValues cv = new ContentValues();

    if (shop_id != null)
    {
      cv.put(SHOP_ID_FIELD, shop_id);
    }

    if (type != null)
    {
      cv.put(TYPE_FIELD, type);
    }
    if (time != null)
    {
      cv.put(TIME_FIELD, time);
    }
    if (distance != null)
    {
      cv.put(DISTANCE_FIELD, distance);
    }

    if (latitude != null)
    {
      cv.put(LATITUDE_FIELD, latitude);
    }
    if (longitude != null)
    {
      cv.put(LONGITUDE_FIELD, longitude);
    }
    if (tx_id != null)
    {
      cv.put(TX_ID, tx_id);
    }
    if (status != null)
    {
      cv.put(STATUS_FIELD, status);
    }
    if (isSend != -1)
    {
      cv.put(IS_SEND, isSend);
    }
    if (memo != null)
    {
      cv.put(MEMO_FIELD, memo);
    }

    // id is the whole WHERE clause with no bound arguments, for example "_id =5", and a null id
    // updates every row. The result is the number of rows changed.
    long rc = mDb.update(TABLE_NAME, cv, id, null);
    return rc;

  }

  public int delete(String rowId)
  {
    // rowId is appended to the clause as it is, so deleting row 12 builds "_id =12". The result is
    // the count of rows removed.
    int rc = mDb.delete(TABLE_NAME, ID_FIELD + " =" + rowId, null);
    return rc;

  }

  public Cursor getData(String where, String orderBy)
  {
    // This order fixes the cursor positions: _id is at index 0 and is_send at index 10.
    String[] columns = new String[] { ID_FIELD, SHOP_ID_FIELD, TYPE_FIELD, TIME_FIELD, DISTANCE_FIELD,
        LATITUDE_FIELD, LONGITUDE_FIELD, TX_ID, STATUS_FIELD, MEMO_FIELD, IS_SEND };

    // where is raw SQL with no bind arguments, and null returns every row.
    return mDb.query(TABLE_NAME, columns, where, null, null, null, orderBy);
  }

  private void addIsSendColume(SQLiteDatabase db)
  {
    // Existing rows take 0 from the column default, so records made before the column existed read
    // as not sent.
    db.execSQL("ALTER TABLE " + TABLE_NAME + " " + "ADD COLUMN " + IS_SEND + " " + "INTEGER DEFAULT 0");
  }

  private void initDefaultValue(SQLiteDatabase db)
  {
    // Walks every row in id order and repairs each one in place, with separate single-row updates
    // keyed by _id.
    Cursor cursor = db.query(TABLE_NAME, new String[] { ID_FIELD, TYPE_FIELD, TX_ID, MEMO_FIELD }, null, null, null,
        null, ID_FIELD + " ASC");
    try
    {
      while (cursor.moveToNext())
      {
        String id = cursor.getString(cursor.getColumnIndex(ID_FIELD));
        String type = cursor.getString(cursor.getColumnIndex(TYPE_FIELD));
        String txId = cursor.getString(cursor.getColumnIndex(TX_ID));
        String memo = cursor.getString(cursor.getColumnIndex(MEMO_FIELD));
        // An empty string is treated the same as NULL here.
        if (type == null || type.length() == 0)
        {// type default is Clock-in
          ContentValues cv = new ContentValues();
          cv.put(TYPE_FIELD, "I");
          db.update(TABLE_NAME, cv, ID_FIELD + " =" + id, null);
        }

        if (txId == null || txId.length() < 20)
        {// missing or short Tx Id gets a new one
          ContentValues cv = new ContentValues();
          cv.put(TX_ID, Util.getTxId());
          db.update(TABLE_NAME, cv, ID_FIELD + " =" + id, null);
        }

        // memos longer than 250 bytes are cut to 70 characters
        if (memo != null && memo.getBytes("UTF-8").length > 250)
        {
          ContentValues cv = new ContentValues();
          cv.put(MEMO_FIELD, memo.substring(0, 70));
          db.update(TABLE_NAME, cv, ID_FIELD + " =" + id, null);
        }

      }
    }
    catch (UnsupportedEncodingException e)
    {
      // getBytes declares this for an unsupported charset name. If it were thrown, the loop would
      // end and the remaining rows would stay as they were.
      e.printStackTrace();
    }
    finally
    {
      // Closed in finally, so the cursor is released even when an update throws.
      cursor.close();
    }
  }

}
