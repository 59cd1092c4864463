/*
 * Keeps a local list of product records keyed by an IMEI or serial number, with check number,
 * model, location, date and time, points, an upload flag, transaction id, status code, type and
 * coordinates. One shared instance from getDb opens the writable database in its constructor, and
 * releaseDb closes it and clears that instance. add caps each IMEI/SN at five rows, update falls
 * back to an insert when no row matches, and setUploaded flags rows as uploaded. Upgrades add
 * columns step by step, and the pass from version 1 prunes rows and fills in transaction ids.
 */
package com.teltario.newaa.webservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltario.newaa.util.Util;

public class DataBaseHelper extends SQLiteOpenHelper
{

  public static final String TABLE_NAME = "productlist";
  public static final String ID_FIELD = "_id";
  public static final String IMEI_SN_FIELD = "imei_sn";
  public static final String CHECK_NUMBER_FIELD = "check_number";
  public static final String MODEL_FIELD = "model";
  public static final String LOCATION_FIELD = "location";
  public static final String DATE_FIELD = "date";
  public static final String TIME_FIELD = "time";
  public static final String POINT_FIELD = "point";
  public static final String UPLOAD_FIELD = "upload";
  public static final String TW_TIME_FIELD = "tw_time";
  public static final String TX_ID = "tx_id";
  public static final String SN_STATUS_CODE = "sn_status_code";
  public static final String TYPE = "type";
  public static final String LATITUDE = "latitude";
  public static final String LONGITUDE = "longitude";

  /**
   * Each upgrade constant adds one nullable column with no default, so existing rows read NULL for
   * it.
   */
  public static final String DB_UPGRADE_2_TO_3 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SN_STATUS_CODE + " "
                                                   + "TEXT ";

  public static final String DB_UPGRADE_3_TO_4 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TYPE + " " + "INTEGER ";

  public static final String DB_UPGRADE_4_TO_5_1 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LATITUDE + " "
                                                   + "TEXT ";

  public static final String DB_UPGRADE_4_TO_5_2 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LONGITUDE + " "
                                                   + "TEXT ";

  private SQLiteDatabase mDb;
  /**
   * Version 5 is the schema onCreate builds, and onUpgrade brings versions 1 to 4 up to it.
   */
  private static final int DATABASE_VERSION = 5;
  private static DataBaseHelper sDbHelper;

  public DataBaseHelper(Context context)
  {
    // Opening the writable database here runs onCreate or onUpgrade at once, so schema errors show
    // up when the helper is first built.
    super(context, Util.getTableName(context), null, DATABASE_VERSION);
    mDb = getWritableDatabase();
  }

  public static DataBaseHelper getDb(Context context)
  {

    // Later calls return the cached helper and ignore their context.
    if (sDbHelper == null)
    {
      sDbHelper = new DataBaseHelper(context);
    }
    return sDbHelper;
  }

  public void releaseDb()
  {
    // The old object's handle stays closed, so callers need a new helper from getDb.
    mDb.close();
    sDbHelper = null;
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Includes every column up to version 5, so new installs never run the ALTER steps.
    String sql = "create table " + TABLE_NAME + "(" + ID_FIELD + " integer primary key autoincrement," + IMEI_SN_FIELD
        + " text," + CHECK_NUMBER_FIELD + " text," + MODEL_FIELD + " text," + LOCATION_FIELD + " text," + DATE_FIELD
        + " text," + TIME_FIELD + " text," + POINT_FIELD + " integer," + UPLOAD_FIELD + " boolean," + TW_TIME_FIELD
        + " text," + TX_ID + " text," + SN_STATUS_CODE + " text," + TYPE + " integer," + LATITUDE + " text," + LONGITUDE
        + " text" + ")";

    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Only a version-1 database runs the cleanup pass. For version 1, the switch below then runs
    // the same steps as for version 2.
    if (oldVersion < 2)
    {
      initDefaultValue(db);
    }

    // Apart from version 1 sharing the version 2 case, no case falls through, so each case repeats
    // every later step itself. From version 1 or 2 it runs
    // four ALTERs adding sn_status_code, type, latitude and longitude; from 3 it runs three, and
    // from 4 it runs two. A new version's step has to be appended to every case.
    switch (oldVersion)
    {
    case 4:
      db.execSQL(DB_UPGRADE_4_TO_5_1);
      db.execSQL(DB_UPGRADE_4_TO_5_2);
      break;

    case 3:
      db.execSQL(DB_UPGRADE_3_TO_4);
      db.execSQL(DB_UPGRADE_4_TO_5_1);
      db.execSQL(DB_UPGRADE_4_TO_5_2);
      break;

    case 1:
    case 2:
      db.execSQL(DB_UPGRADE_2_TO_3);
      db.execSQL(DB_UPGRADE_3_TO_4);
      db.execSQL(DB_UPGRADE_4_TO_5_1);
      db.execSQL(DB_UPGRADE_4_TO_5_2);
      break;

    default:
      break;
    }
  }

  public long add(String imei_sn, String check_number, String model, String location, String date, String time,
      int point, String twTime, String tx_id, String snStatusCode, int type, String lat, String lon)
  {

    // A null string, or -1 for point or type, leaves that column NULL. sn_status_code, latitude
    // and longitude are always written, even as NULL.
    ContentValues cv = new ContentValues();
    if (imei_sn != null)
    {
      cv.put(IMEI_SN_FIELD, imei_sn);
    }
    if (check_number != null)
    {
      cv.put(CHECK_NUMBER_FIELD, check_number);
    }
    if (model != null)
    {
      cv.put(MODEL_FIELD, model);
    }
    if (location != null)
    {
      cv.put(LOCATION_FIELD, location);
    }
    if (date != null)
    {
      cv.put(DATE_FIELD, date);
    }
    if (time != null)
    {
      cv.put(TIME_FIELD, time);
    }
    if (point != -1)
    {
      cv.put(POINT_FIELD, point);
    }
    if (twTime != null)
    {
      cv.put(TW_TIME_FIELD, twTime);
    }
    if (tx_id != null)
    {
      cv.put(TX_ID, tx_id);
    }
    if (type != -1)
    {
      cv.put(TYPE, type);
    }

    // Every row added here starts as not uploaded.
    cv.put(UPLOAD_FIELD, false);
    cv.put(SN_STATUS_CODE, snStatusCode);
    cv.put(LATITUDE, lat);
    cv.put(LONGITUDE, lon);

    // at most five records per IMEI/SN; -2 means the limit is reached
    int count = getCount(imei_sn);
    // The count includes rows that are already uploaded, so with five stored rows a sixth is
    // refused and the table is not touched. Otherwise the result is the new row id, or -1 on
    // failure.
    if (count >= 5)
    {
      return -2;
    }
    else
    {

      long rc = mDb.insert(TABLE_NAME, null, cv);

      return rc;
    }
  }

  public int getCount(String imei_sn)
  {
    // A null IMEI/SN returns 0 without querying the database.
    if (imei_sn == null)
    {
      return 0;
    }
    else
    {
      Cursor cursor = getData(IMEI_SN_FIELD + " = ?", new String[] { imei_sn }, null);
      // The count comes from the full-column query, so it is the number of rows stored for this
      // value.
      try
      {
        return cursor.getCount();
      }
      finally
      {
        cursor.close();
      }
    }
  }

  public long update(String imei_sn, String check_number, String model, String location, String date, String time,
      int point, String twTime, String tx_id, String id)
  {

    // Uses the same null and -1 rules as add, but never touches sn_status_code, type or the
    // coordinates.
    ContentValues cv = new ContentValues();
    if (imei_sn != null)
    {
      cv.put(IMEI_SN_FIELD, imei_sn);
    }
    if (check_number != null)
    {
      cv.put(CHECK_NUMBER_FIELD, check_number);
    }
    if (model != null)
    {
      cv.put(MODEL_FIELD, model);
    }
    if (location != null)
    {
      cv.put(LOCATION_FIELD, location);
    }
    if (date != null)
    {
      cv.put(DATE_FIELD, date);
    }
    if (time != null)
    {
      cv.put(TIME_FIELD, time);
    }
    if (point != -1)
    {
      cv.put(POINT_FIELD, point);
    }
    if (twTime != null)
    {
      cv.put(TW_TIME_FIELD, twTime);
    }
    if (tx_id != null)
    {
      cv.put(TX_ID, tx_id);
    }

    // Any update clears the upload flag, so the row reads as not uploaded again.
    cv.put(UPLOAD_FIELD, false);

    // id is the WHERE clause and imei_sn is bound to its placeholder, so id should hold exactly
    // one "?". For example, "imei_sn = ?" with "A123" updates every row holding A123. If nothing
    // matches (a null imei_sn is bound as nothing, so "imei_sn = ?" matches no row), the same
    // values are inserted, so the result is either a row count or a new row id.
    long rc = mDb.update(TABLE_NAME, cv, id, imei_sn == null ? null : new String[] { imei_sn });
    if (rc == 0)
    {
      // This insert does not apply the five-row limit that add enforces.
      rc = mDb.insert(TABLE_NAME, null, cv);
    }

    return rc;
  }

  /**
   * Flags one row, found by _id, as uploaded. The result is the number of rows changed, which is 0
   * when the id does not exist.
   */
  public int setUploaded(int rowId)
  {
    ContentValues cv = new ContentValues();
    cv.put(UPLOAD_FIELD, true);

    return mDb.update(TABLE_NAME, cv, ID_FIELD + "=" + rowId, null);
  }

  /**
   * Matches on both imei_sn and date, so all of a device's rows for that date are flagged
   * together.
   */
  public int setUploaded(String imei_sn, String checknumber, String date)
  {
    ContentValues cv = new ContentValues();
    if (imei_sn != null)
    {
      cv.put(IMEI_SN_FIELD, imei_sn);
    }
    if (date != null)
    {
      cv.put(DATE_FIELD, date);
    }

    cv.put(UPLOAD_FIELD, true);

    // imei_sn and date are written back with the same values they are matched on, so in effect
    // only the upload flag changes.
    return mDb.update(TABLE_NAME, cv, IMEI_SN_FIELD + "=? AND " + DATE_FIELD + "=?", new String[] { imei_sn, date });
  }

  public int delete(String rowId)
  {
    // rowId is spliced into the clause as it is, for example "_id =7".
    int rc = mDb.delete(TABLE_NAME, ID_FIELD + " =" + rowId, null);
    return rc;

  }

  /**
   * where uses ? placeholders filled from selectionArgs. The cursor always has every column in
   * this order, starting with _id at index 0.
   */
  public Cursor getData(String where, String[] selectionArgs, String orderBy)
  {
    String[] columns = new String[] { ID_FIELD, IMEI_SN_FIELD, CHECK_NUMBER_FIELD, MODEL_FIELD, LOCATION_FIELD,
        DATE_FIELD, TIME_FIELD, POINT_FIELD, UPLOAD_FIELD, TW_TIME_FIELD, TX_ID, SN_STATUS_CODE, TYPE, LATITUDE,
        LONGITUDE };
    return mDb.query(TABLE_NAME, columns, where, selectionArgs, null, null, orderBy);
  }

  public Cursor getData(String[] columns, String selection, String[] selectionArgs, String orderBy)
  {
    // Lets callers choose which columns to read; a null columns array returns all of them.
    return mDb.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
  }

  public int delete(String field, String value)
  {
    // field goes into the SQL as a column name, while value is bound. For example, field imei_sn
    // with "A1" removes every row holding A1.
    return mDb.delete(TABLE_NAME, field + "=?", new String[] { String.valueOf(value) });
  }

  private void initDefaultValue(SQLiteDatabase db)
  {
    // Runs only when leaving version 1. Rows are handled in id order, and each one is either
    // deleted or repaired, never both.
    Cursor cursor = db.query(TABLE_NAME, new String[] { ID_FIELD, IMEI_SN_FIELD, TX_ID }, null, null, null, null,
        ID_FIELD + " ASC");
    try
    {
      while (cursor.moveToNext())
      {
        String id = cursor.getString(cursor.getColumnIndex(ID_FIELD));
        String imeiSn = cursor.getString(cursor.getColumnIndex(IMEI_SN_FIELD));
        String txId = cursor.getString(cursor.getColumnIndex(TX_ID));
        // A length under 10 counts as invalid, so a 9-character value is removed while a
        // 10-character one is kept.
        if (imeiSn == null || imeiSn.length() < 10)
        {// rows without a valid imei sn are removed
          db.delete(TABLE_NAME, ID_FIELD + " =" + id, null);
        }
        else if (txId == null || txId.length() < 20)
        {// missing or short Tx Id gets a new one
          ContentValues cv = new ContentValues();
          cv.put(TX_ID, Util.getTxId());
          db.update(TABLE_NAME, cv, ID_FIELD + " =" + id, null);
        }

      }
    }
    finally
    {
      // Closed in finally, so the cursor is released even when a delete or update throws.
      cursor.close();
    }
  }
}
