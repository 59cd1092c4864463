/*
 * Implements OfflineDao on a RoomDatabase. The constructor builds one insert, one delete and one
 * update adapter, each pairing an SQL statement with a binder that copies Offline fields into
 * numbered parameters. Each write method wraps its adapter call in a transaction, so a batch
 * commits together or not at all. Each read method acquires a pooled query, binds the name (or
 * NULL), reads at most the first matching row, and closes the cursor and releases the query in a
 * finally block.
 */
package com.teltario.newaa.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.teltario.newaa.database.entity.Offline;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineDao_Impl implements OfflineDao {
  // The adapters and queries all share this database, and every method first asserts it is not
  // inside a suspending transaction.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Offline> __insertionAdapterOfOffline;

  private final EntityDeletionOrUpdateAdapter<Offline> __deletionAdapterOfOffline;

  private final EntityDeletionOrUpdateAdapter<Offline> __updateAdapterOfOffline;

  public OfflineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOffline = new EntityInsertionAdapter<Offline>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an unsaved Offline with id 0 gets a new rowid from
        // SQLite, while a nonzero id such as 5 replaces the existing row with id 5.
        return "INSERT OR REPLACE INTO `offline_web_service` (`id`,`web_service_name`,`request_url`,`result`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Offline value) {
        stmt.bindLong(1, value.id);
        // Null strings are bound as NULL explicitly, and each nullable column repeats this
        // pattern, with parameter numbers in the INSERT's column order.
        if (value.webServiceName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.webServiceName);
        }
        if (value.requestUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.requestUrl);
        }
        if (value.result == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.result);
        }
      }
    };
    this.__deletionAdapterOfOffline = new EntityDeletionOrUpdateAdapter<Offline>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by primary key only, so the other fields of the passed entity are
        // ignored.
        return "DELETE FROM `offline_web_service` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Offline value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfOffline = new EntityDeletionOrUpdateAdapter<Offline>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice: parameter 1 sets it and parameter 5 selects the row, so the row
        // keeps the entity's own id. OR ABORT makes a constraint violation fail the statement.
        return "UPDATE OR ABORT `offline_web_service` SET `id` = ?,`web_service_name` = ?,`request_url` = ?,`result` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Offline value) {
        stmt.bindLong(1, value.id);
        if (value.webServiceName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.webServiceName);
        }
        if (value.requestUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.requestUrl);
        }
        if (value.result == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.result);
        }
        stmt.bindLong(5, value.id);
      }
    };
  }

  @Override
  public void insert(final Offline... offlines) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOffline.insert(offlines);
      // If the adapter throws, this call is skipped and endTransaction in the finally block rolls
      // the whole batch back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Offline... posts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the statement once for each entity inside the open transaction.
      __deletionAdapterOfOffline.handleMultiple(posts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Offline... posts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOffline.handleMultiple(posts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Offline getOfflinieByRequestUrl(final String requestUrl) {
    final String _sql = "SELECT * FROM offline_web_Service WHERE web_service_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and web_service_name = NULL is never true in SQL, so the query
    // then finds no row and the method returns null.
    if (requestUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, requestUrl);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the mapping does not depend on the table's column order;
      // a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWebServiceName = CursorUtil.getColumnIndexOrThrow(_cursor, "web_service_name");
      final int _cursorIndexOfRequestUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "request_url");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final Offline _result;
      // Only the first matching row is mapped, and with no match the result is null.
      if(_cursor.moveToFirst()) {
        _result = new Offline();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfWebServiceName)) {
          _result.webServiceName = null;
        } else {
          _result.webServiceName = _cursor.getString(_cursorIndexOfWebServiceName);
        }
        if (_cursor.isNull(_cursorIndexOfRequestUrl)) {
          _result.requestUrl = null;
        } else {
          _result.requestUrl = _cursor.getString(_cursorIndexOfRequestUrl);
        }
        if (_cursor.isNull(_cursorIndexOfResult)) {
          _result.result = null;
        } else {
          _result.result = _cursor.getString(_cursorIndexOfResult);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getOfflineDataId(final String webServiceName) {
    final String _sql = "SELECT id FROM offline_web_service WHERE web_service_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (webServiceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, webServiceName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // A name with no matching row yields 0, so callers must treat 0 as not found.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getOfflineData(final String webServiceName) {
    final String _sql = "SELECT result FROM offline_web_service WHERE web_service_name = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (webServiceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, webServiceName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // Null comes back both when no row matches and when the stored result is NULL, so callers
        // cannot tell the two apart.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every Offline column is a long or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
