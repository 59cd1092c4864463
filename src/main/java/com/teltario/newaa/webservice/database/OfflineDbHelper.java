/*
 * Caches web service content for offline use in a one-table SQLite database, with one row per
 * service name holding its text content. A single shared helper from getDb opens the database when
 * it is built, and releaseDb closes it. update writes or replaces a service's content, and getData
 * reads it back by name.
 */
package com.teltario.newaa.webservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltario.newaa.util.Util;

public class OfflineDbHelper extends SQLiteOpenHelper
{

  public static final String TABLE_NAME = "offline_web_service";
  public static final String ID_FIELD = "_id";
  public static final String WS_FIELD = "web_service_name";
  public static final String CONTENT = "content";

  private SQLiteDatabase mDb;
  private static final int DATABASE_VERSION = 1;
  private static OfflineDbHelper sDbHelper;

  public OfflineDbHelper(Context context)
  {
    // The file name adds _offline_ws to Util's default name, keeping this data in a separate
    // database file.
    super(context, Util.getDefaultTableName(context) + "_offline_ws", null, DATABASE_VERSION);
    mDb = getWritableDatabase();
  }

  public static synchronized OfflineDbHelper getDb(Context context)
  {

    if (sDbHelper == null)
    {
      sDbHelper = new OfflineDbHelper(context);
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
    String sql = "create table " + TABLE_NAME + "(" + ID_FIELD + " integer primary key autoincrement," + WS_FIELD
        + " text," + CONTENT + " text" + ")";

    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {

  }

  public long update(String wsName, String content, String id)
  {

    ContentValues cv = new ContentValues();
    if (wsName != null)
    {
      cv.put(WS_FIELD, wsName);
    }
    if (content != null)
    {
      cv.put(CONTENT, content);
    }

    // Rows are matched by service name, with id bound as the name, not by _id. If none match, the
    // values are inserted, so the result is either a row count or a new row id.
    long rc = mDb.update(TABLE_NAME, cv, WS_FIELD + " = ?", new String[] { id });
    if (rc == 0)
    {
      rc = mDb.insert(TABLE_NAME, null, cv);
    }

    return rc;
  }

  public Cursor getData(String wsName, String orderBy)
  {
    String[] columns = new String[] { ID_FIELD, WS_FIELD, CONTENT };
    // Returns every row whose service name equals wsName, in the order given by orderBy.
    return mDb.query(TABLE_NAME, columns, WS_FIELD + " = ?", new String[] { wsName }, null, null, orderBy);
  }

}
