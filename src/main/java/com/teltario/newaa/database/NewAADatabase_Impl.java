/*
 * Supplies Room with the open helper, the invalidation tracker and the DAO for NewAADatabase,
 * whose schema is the single offline_web_service table. When the database opens, RoomOpenHelper
 * compares the stored identity hash with IDENTITY_HASH. For a new file it creates the tables
 * through createAllTables, and it checks the table's layout through onValidateSchema. onOpen
 * stores the database and starts invalidation tracking, which createInvalidationTracker limits to
 * offline_web_service. getOfflineDao builds one OfflineDao_Impl on first use and returns that same
 * object afterwards.
 */
package com.teltario.newaa.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.teltario.newaa.database.dao.OfflineDao;
import com.teltario.newaa.database.dao.OfflineDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NewAADatabase_Impl extends NewAADatabase {
  /**
   * Stored in room_master_table and checked on every open; it changes only with the schema.
   */
  private static final String IDENTITY_HASH = "877c3f12b0bc5bfdd73e01e6bac3ddbe";

  // Volatile so that the unlocked fast path in getOfflineDao sees a fully built DAO.
  private volatile OfflineDao _offlineDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 1 matches the @Database version; no migrations or auto migrations are supplied.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows; the other three columns
        // accept null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `offline_web_service` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `web_service_name` TEXT, `request_url` TEXT, `result` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed key 42 keeps a single hash row no matter how often this
        // runs.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the entity table is dropped, and callbacks are told of the destructive migration
        // after it is gone.
        db.execSQL("DROP TABLE IF EXISTS `offline_web_service`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set and tracking is started before the user callbacks run, so their onOpen
        // can already query and observe tables.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The table found on disk must have exactly the columns, types and keys of the entity.
        final HashMap<String, TableInfo.Column> _columnsOfflineWebService = new HashMap<String, TableInfo.Column>(4);
        // For each column, the arguments give its type, whether it is not null, its position in
        // the primary key (1 for id, 0 for none) and no default value.
        _columnsOfflineWebService.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineWebService.put("web_service_name", new TableInfo.Column("web_service_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineWebService.put("request_url", new TableInfo.Column("request_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineWebService.put("result", new TableInfo.Column("result", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineWebService = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineWebService = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineWebService = new TableInfo("offline_web_service", _columnsOfflineWebService, _foreignKeysOfflineWebService, _indicesOfflineWebService);
        final TableInfo _existingOfflineWebService = TableInfo.read(db, "offline_web_service");
        // TableInfo.read returns the table as it is on disk; any difference in columns, keys or
        // indices makes the open fail with this expected-versus-found text.
        if (!_infoOfflineWebService.equals(_existingOfflineWebService)) {
          return new RoomOpenHelper.ValidationResult(false, "offline_web_service(com.teltario.newaa.database.entity.Offline).\n"
                  + " Expected:\n" + _infoOfflineWebService + "\n"
                  + " Found:\n" + _existingOfflineWebService);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only offline_web_service is observed; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "offline_web_service");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread. The delete runs in a transaction; then a full WAL
    // checkpoint runs, and VACUUM runs only when no enclosing transaction is open, because SQLite
    // does not allow VACUUM inside a transaction.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `offline_web_service`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(OfflineDao.class, OfflineDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, as is the list below: at version 1 there are no auto-migration specs and no auto
    // migrations.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public OfflineDao getOfflineDao() {
    // Fast path without a lock; the synchronized block checks again so that concurrent first calls
    // still build only one DAO.
    if (_offlineDao != null) {
      return _offlineDao;
    } else {
      synchronized(this) {
        if(_offlineDao == null) {
          _offlineDao = new OfflineDao_Impl(this);
        }
        return _offlineDao;
      }
    }
  }
}
