/*
 * Stores purchase records in a local SQLite table: user id, shop, device IMEI and SN, check
 * number, coordinates, buyer and receiver gender and age, purpose, a free-text reason, and a list
 * of integers kept as a JSON blob. One shared helper from getDb opens the writable database in its
 * constructor, and releaseDb closes it and clears that instance. add writes a row from whichever
 * arguments are set, getData reads rows back with a raw filter, and delete removes one row by id.
 * Upgrading from version 1 rebuilds the table in place with the current column types.
 */
package com.teltario.newaa.webservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.teltario.newaa.util.Util;
import com.google.gson.Gson;

import java.util.List;

public class DataSdkHelper extends SQLiteOpenHelper
{
  public static final String TABLE_NAME = "data_sdk";
  public static final String ID_FIELD = "_id";
  public static final String SERIAL_NUMBER_FIELD = "serial_number";
  public static final String USER_ID = "user_id";
  public static final String COMPANY_SHOP_ID = "company_shop_id";
  public static final String IMEI_FIELD = "imei";
  public static final String SN_FIELD = "sn";
  public static final String CHECK_NUMBER_FIELD = "check_number";
  public static final String LOCATION_LATITUDE_FIELD = "location_latitude";
  public static final String LOCATION_LONGITUDE_FIELD = "location_longitude";
  public static final String BUYER_GENDER_FIELD = "buyer_gender";
  public static final String BUYER_AGE_FIELD = "buyer_age";
  public static final String PURPOSE_FIELD = "purpose";
  public static final String RECEIVER_GENDER_FIELD = "receiver_gender";
  public static final String RECEIVER_AGE_FIELD = "receiver_age";
  public static final String PURCHASE_OTHER_REASON_FIELD = "purchase_other_reason";
  /**
   * Holds the Gson JSON of an integer list as bytes, so readers must decode the blob back from
   * JSON text.
   */
  public static final String PURCHASE_INTENTION_FIELD = "purchase_intention";

  private SQLiteDatabase mDb;
  /**
   * onCreate and ModifyCnType build the same columns and types for this version.
   */
  private static final int DATABASE_VERSION = 2;
  private static DataSdkHelper sDbHelper;

  public DataSdkHelper(Context context)
  {
    // Opening the writable database here runs onCreate or the version-1 rebuild when the helper is
    // built.
    super(context, Util.getDataSdkTableName(context), null, DATABASE_VERSION);
    mDb = getWritableDatabase();
  }

  public static synchronized DataSdkHelper getDb(Context context)
  {

    // Later calls return the cached helper and ignore their context.
    if (sDbHelper == null)
    {
      sDbHelper = new DataSdkHelper(context);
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
    // Must stay identical to the definition in ModifyCnType, so that new and upgraded databases
    // agree.
    String sql = "create table " + TABLE_NAME + "(" + ID_FIELD + " integer primary key autoincrement,"
        + SERIAL_NUMBER_FIELD + " integer," + USER_ID + " text," + COMPANY_SHOP_ID + " text," + IMEI_FIELD + " text,"
        + SN_FIELD + " text," + CHECK_NUMBER_FIELD + " text," + LOCATION_LATITUDE_FIELD + " text,"
        + LOCATION_LONGITUDE_FIELD + " text," + BUYER_GENDER_FIELD + " integer," + BUYER_AGE_FIELD + " integer,"
        + PURPOSE_FIELD + " integer," + RECEIVER_GENDER_FIELD + " integer," + RECEIVER_AGE_FIELD + " integer,"
        + PURCHASE_OTHER_REASON_FIELD + " text," + PURCHASE_INTENTION_FIELD + " " + "blob" + ")";

    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Only a version-1 database is rebuilt; later versions have nothing to migrate.
    if (oldVersion < 2)
    {
      ModifyCnType(db);
    }
  }

  public long add(int serialNumber, String userId, String companyShopId, String imei, String sn,
      String checkNumber, Location loc, String locationLatitude, String locationLongitude, int buyerGender, int buyerAge,
      int purpose, int receiverGender, int receiverAge, String purchaseOtherReason, List<Integer> integerList)
  {
    // A string is stored only when it is non-null, and an int only when it is not -1, so -1 means
    // "not given" and leaves the column NULL. 0 is a real value and is stored.
    ContentValues cv = new ContentValues();

    if (serialNumber != -1)
    {
      cv.put(SERIAL_NUMBER_FIELD, serialNumber);
    }

    if (userId != null)
    {
      cv.put(USER_ID, userId);
    }

    if (companyShopId != null)
    {
      cv.put(COMPANY_SHOP_ID, companyShopId);
    }

    if (imei != null)
    {
      cv.put(IMEI_FIELD, imei);
    }

    if (sn != null)
    {
      cv.put(SN_FIELD, sn);
    }

    if (checkNumber != null)
    {
      cv.put(CHECK_NUMBER_FIELD, checkNumber);
    }

    if (locationLatitude != null)
    {
      cv.put(LOCATION_LATITUDE_FIELD, locationLatitude);
    }

    if (locationLongitude != null)
    {
      cv.put(LOCATION_LONGITUDE_FIELD, locationLongitude);
    }

    if (buyerGender != -1)
    {
      cv.put(BUYER_GENDER_FIELD, buyerGender);
    }

    if (buyerAge != -1)
    {
      cv.put(BUYER_AGE_FIELD, buyerAge);
    }

    if (purpose != -1)
    {
      cv.put(PURPOSE_FIELD, purpose);
    }

    if (receiverGender != -1)
    {
      cv.put(RECEIVER_GENDER_FIELD, receiverGender);
    }

    if (receiverAge != -1)
    {
      cv.put(RECEIVER_AGE_FIELD, receiverAge);
    }

    if (purchaseOtherReason != null)
    {
      cv.put(PURCHASE_OTHER_REASON_FIELD, purchaseOtherReason);
    }

    if (integerList != null)
    {
      // For example, the list [2, 5] is stored as the five bytes of "[2,5]", and an empty list is
      // still written as "[]".
      cv.put(PURCHASE_INTENTION_FIELD, objectToBlob(integerList));
    }

    // The result is the new row id, or -1 if the insert fails.
    long rc = mDb.insert(TABLE_NAME, null, cv);

    return rc;
  }

  // stores the object as JSON bytes
  private byte[] objectToBlob(Object obj)
  {
    Gson gson = new Gson();
    // getBytes uses the platform default charset, and readers must use the same one when decoding.
    return gson.toJson(obj).getBytes();
  }

  public int delete(String rowId)
  {
    // rowId is spliced into the clause as it is, so "4" removes the row whose _id is 4.
    int rc = mDb.delete(TABLE_NAME, ID_FIELD + " =" + rowId, null);
    return rc;
  }

  public Cursor getData(String where, String orderBy)
  {
    // Cursor columns follow this order, with _id at index 0 and purchase_intention last at index
    // 15.
    String[] columns = new String[] { ID_FIELD, SERIAL_NUMBER_FIELD, USER_ID, COMPANY_SHOP_ID, IMEI_FIELD, SN_FIELD,
        CHECK_NUMBER_FIELD, LOCATION_LATITUDE_FIELD, LOCATION_LONGITUDE_FIELD, BUYER_GENDER_FIELD, BUYER_AGE_FIELD,
        PURPOSE_FIELD, RECEIVER_GENDER_FIELD, RECEIVER_AGE_FIELD, PURCHASE_OTHER_REASON_FIELD,
        PURCHASE_INTENTION_FIELD};

    // where is raw SQL without bind arguments, and null returns all rows.
    return mDb.query(TABLE_NAME, columns, where, null, null, null, orderBy);
  }

  private void ModifyCnType(SQLiteDatabase db)
  {
    // SQLite cannot change a column's type in place, so the table is renamed, recreated with the
    // current definition, filled by a copy and then dropped. This needs that no table named tmp
    // already exists.
    db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO tmp");
    String sql = "create table " + TABLE_NAME + "(" + ID_FIELD + " integer primary key autoincrement,"
        + SERIAL_NUMBER_FIELD + " integer," + USER_ID + " text," + COMPANY_SHOP_ID + " text," + IMEI_FIELD + " text,"
        + SN_FIELD + " text," + CHECK_NUMBER_FIELD + " text," + LOCATION_LATITUDE_FIELD + " text,"
        + LOCATION_LONGITUDE_FIELD + " text," + BUYER_GENDER_FIELD + " integer," + BUYER_AGE_FIELD + " integer,"
        + PURPOSE_FIELD + " integer," + RECEIVER_GENDER_FIELD + " integer," + RECEIVER_AGE_FIELD + " integer,"
        + PURCHASE_OTHER_REASON_FIELD + " text," + PURCHASE_INTENTION_FIELD + " " + "blob" + ")";
    db.execSQL(sql);
    // Copies by column name and keeps the _id values. Every listed column must exist in the old
    // table, or this statement fails.
    db.execSQL("INSERT INTO " + TABLE_NAME + "(" + ID_FIELD + ", " + SERIAL_NUMBER_FIELD + ", " + USER_ID + ", "
        + COMPANY_SHOP_ID + ", " + IMEI_FIELD + ", " + SN_FIELD + ", " + CHECK_NUMBER_FIELD + ", "
        + LOCATION_LATITUDE_FIELD + ", " + LOCATION_LONGITUDE_FIELD + ", " + BUYER_GENDER_FIELD + ", "
        + BUYER_AGE_FIELD + ", " + PURPOSE_FIELD + ", " + RECEIVER_GENDER_FIELD + ", " + RECEIVER_AGE_FIELD + ", "
        + PURCHASE_OTHER_REASON_FIELD + ", " + PURCHASE_INTENTION_FIELD + ") SELECT " + ID_FIELD + ", "
        + SERIAL_NUMBER_FIELD + ", " + USER_ID + ", " + COMPANY_SHOP_ID + ", " + IMEI_FIELD + ", " + SN_FIELD + ", "
        + CHECK_NUMBER_FIELD + ", " + LOCATION_LATITUDE_FIELD + ", " + LOCATION_LONGITUDE_FIELD + ", "
        + BUYER_GENDER_FIELD + ", " + BUYER_AGE_FIELD + ", " + PURPOSE_FIELD + ", " + RECEIVER_GENDER_FIELD + ", "
        + RECEIVER_AGE_FIELD + ", " + PURCHASE_OTHER_REASON_FIELD + ", " + PURCHASE_INTENTION_FIELD + " FROM tmp");
    // onUpgrade runs inside a transaction that SQLiteOpenHelper opens, so a failure in any step
    // also rolls back the rename.
    db.execSQL("DROP TABLE tmp");
  }
}
