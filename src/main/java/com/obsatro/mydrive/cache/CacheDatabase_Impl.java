/*
 * Backs the cache database with four SQLite tables, Categories, Routes, NewRoutes and RoadTrips,
 * and hands out three lazily built DAOs. createOpenHelper wires a Room open-helper delegate whose
 * callbacks create, drop and validate those tables and forward lifecycle events to registered
 * callbacks. The invalidation tracker watches the same four tables. The CREATE statements, the
 * validation checks, the tracker list and clearAllTables must therefore name the same tables. A
 * schema change needs the version, the identity hash and each of these places updated together.
 */
package com.obsatro.mydrive.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obsatro.mydrive.cache.categories.CategoryDao;
import com.obsatro.mydrive.cache.categories.CategoryDao_Impl;
import com.obsatro.mydrive.cache.roadtrips.RoadTripDao;
import com.obsatro.mydrive.cache.roadtrips.RoadTripDao_Impl;
import com.obsatro.mydrive.cache.routes.RouteDao;
import com.obsatro.mydrive.cache.routes.RouteDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CacheDatabase_Impl extends CacheDatabase {
  /**
   * Volatile so that a DAO built inside the synchronized block is fully visible to threads that
   * read the field without taking the lock.
   */
  private volatile CategoryDao _categoryDao;

  private volatile RouteDao _routeDao;

  private volatile RoadTripDao _roadTripDao;

  /**
   * Returns a helper that opens the file named in configuration and runs the delegate below when
   * the database is created, opened or migrated.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The identity hash given after the delegate must equal the one written into
    // room_master_table, because Room compares the stored hash with these values when it opens an
    // existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each table has a single TEXT primary key and every column is NOT NULL, which is exactly
        // what onValidateSchema expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Categories` (`name` TEXT NOT NULL, `localizedName` TEXT NOT NULL, `cover` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Routes` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `length` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `costModel` TEXT NOT NULL, `cover` TEXT NOT NULL, `published` INTEGER NOT NULL, `isNew` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NewRoutes` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RoadTrips` (`id` TEXT NOT NULL, `category` TEXT NOT NULL, `name` TEXT NOT NULL, `length` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `costModel` TEXT NOT NULL, `cover` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room's bookkeeping table. Row 42 holds the identity hash that later opens read back for
        // comparison.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6e435a8b4a80ca44b2cbc20b7919623c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Categories`");
        _db.execSQL("DROP TABLE IF EXISTS `Routes`");
        _db.execSQL("DROP TABLE IF EXISTS `NewRoutes`");
        _db.execSQL("DROP TABLE IF EXISTS `RoadTrips`");
        // The null check covers the case where no callback list was set.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened database and starts invalidation tracking before the registered onOpen
        // callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(4);
        // The Column arguments are the name, the SQL type, the not-null flag, the position in the
        // primary key, the default value and a source flag. For example, name has key position 1,
        // while localizedName has 0, meaning it is not part of the key.
        _columnsCategories.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
        _columnsCategories.put("localizedName", new TableInfo.Column("localizedName", "TEXT", true, 0, null, 1));
        _columnsCategories.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, 1));
        _columnsCategories.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("Categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        // TableInfo.read loads the live columns, foreign keys and indices from SQLite. Equality
        // then fails on any added, dropped or retyped column or on changed nullability.
        final TableInfo _existingCategories = TableInfo.read(_db, "Categories");
        if (!_infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "Categories(com.obsatro.mydrive.cache.categories.Category).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsRoutes = new HashMap<String, TableInfo.Column>(9);
        _columnsRoutes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsRoutes.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsRoutes.put("length", new TableInfo.Column("length", "INTEGER", true, 0, null, 1));
        _columnsRoutes.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsRoutes.put("costModel", new TableInfo.Column("costModel", "TEXT", true, 0, null, 1));
        _columnsRoutes.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, 1));
        _columnsRoutes.put("published", new TableInfo.Column("published", "INTEGER", true, 0, null, 1));
        _columnsRoutes.put("isNew", new TableInfo.Column("isNew", "INTEGER", true, 0, null, 1));
        _columnsRoutes.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoutes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoutes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoutes = new TableInfo("Routes", _columnsRoutes, _foreignKeysRoutes, _indicesRoutes);
        final TableInfo _existingRoutes = TableInfo.read(_db, "Routes");
        if (!_infoRoutes.equals(_existingRoutes)) {
          return new RoomOpenHelper.ValidationResult(false, "Routes(com.obsatro.mydrive.cache.routes.Route).\n"
                  + " Expected:\n" + _infoRoutes + "\n"
                  + " Found:\n" + _existingRoutes);
        }
        final HashMap<String, TableInfo.Column> _columnsNewRoutes = new HashMap<String, TableInfo.Column>(1);
        _columnsNewRoutes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewRoutes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewRoutes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewRoutes = new TableInfo("NewRoutes", _columnsNewRoutes, _foreignKeysNewRoutes, _indicesNewRoutes);
        final TableInfo _existingNewRoutes = TableInfo.read(_db, "NewRoutes");
        if (!_infoNewRoutes.equals(_existingNewRoutes)) {
          return new RoomOpenHelper.ValidationResult(false, "NewRoutes(com.obsatro.mydrive.cache.routes.NewRoute).\n"
                  + " Expected:\n" + _infoNewRoutes + "\n"
                  + " Found:\n" + _existingNewRoutes);
        }
        // RoadTrips adds a category TEXT column and, unlike Routes, has no published or isNew
        // column.
        final HashMap<String, TableInfo.Column> _columnsRoadTrips = new HashMap<String, TableInfo.Column>(8);
        _columnsRoadTrips.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsRoadTrips.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, 1));
        _columnsRoadTrips.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsRoadTrips.put("length", new TableInfo.Column("length", "INTEGER", true, 0, null, 1));
        _columnsRoadTrips.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsRoadTrips.put("costModel", new TableInfo.Column("costModel", "TEXT", true, 0, null, 1));
        _columnsRoadTrips.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, 1));
        _columnsRoadTrips.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadTrips = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoadTrips = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoadTrips = new TableInfo("RoadTrips", _columnsRoadTrips, _foreignKeysRoadTrips, _indicesRoadTrips);
        final TableInfo _existingRoadTrips = TableInfo.read(_db, "RoadTrips");
        if (!_infoRoadTrips.equals(_existingRoadTrips)) {
          return new RoomOpenHelper.ValidationResult(false, "RoadTrips(com.obsatro.mydrive.cache.roadtrips.RoadTrip).\n"
                  + " Expected:\n" + _infoRoadTrips + "\n"
                  + " Found:\n" + _existingRoadTrips);
        }
        // Reached only when all four tables match their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6e435a8b4a80ca44b2cbc20b7919623c", "4d06cde475e577ec40ac191880e51ef5");
    // The SQLite configuration carries the context, the database file name and the callback above.
    // The factory in configuration then builds the concrete helper from it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables or views, so invalidation is
    // tracked directly on the four listed table names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Categories","Routes","NewRoutes","RoadTrips");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed, since the
    // deletes and VACUUM block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes share one transaction. If a statement throws, endTransaction runs without
      // setTransactionSuccessful and rolls back, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Categories`");
      _db.execSQL("DELETE FROM `Routes`");
      _db.execSQL("DELETE FROM `NewRoutes`");
      _db.execSQL("DELETE FROM `RoadTrips`");
      super.setTransactionSuccessful();
    } finally {
      // The cleanup in finally runs even after a failed delete.
      super.endTransaction();
      // A full WAL checkpoint moves logged pages into the main file before VACUUM compacts it. The
      // cursor is closed at once because its rows are not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller still holds an
      // outer transaction that endTransaction did not close.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CategoryDao categoryDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check
    // inside the lock stops two threads from each building a CategoryDao_Impl.
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDao_Impl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public RouteDao routeDao() {
    // Uses the same lazy, single-instance pattern as categoryDao, locking on this database object.
    if (_routeDao != null) {
      return _routeDao;
    } else {
      synchronized(this) {
        if(_routeDao == null) {
          _routeDao = new RouteDao_Impl(this);
        }
        return _routeDao;
      }
    }
  }

  @Override
  public RoadTripDao roadTripDao() {
    // Uses the same lazy, single-instance pattern as categoryDao, so each database instance builds
    // at most one RoadTripDao_Impl.
    if (_roadTripDao != null) {
      return _roadTripDao;
    } else {
      synchronized(this) {
        if(_roadTripDao == null) {
          _roadTripDao = new RoadTripDao_Impl(this);
        }
        return _roadTripDao;
      }
    }
  }
}
