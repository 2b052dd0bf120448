/*
 * Room implementation of NavigationDeviceDatabase. It creates, validates and migrates the SQLite
 * schema for three tables (NavigationDevice, PndFeature and NotificationGroup) and hands out one
 * DAO of each kind. createOpenHelper wires a RoomOpenHelper delegate that Room calls on create,
 * open and migration. createInvalidationTracker names the same tables so that observable queries
 * re-run when they change, and clearAllTables empties them in one transaction. Table names,
 * columns and the identity hash appear in several methods here and must change together.
 */
package com.obsatro.pnd.persistance;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obsatro.pnd.persistance.dao.DeviceDao;
import com.obsatro.pnd.persistance.dao.DeviceDao_Impl;
import com.obsatro.pnd.persistance.dao.PndFeatureDao;
import com.obsatro.pnd.persistance.dao.PndFeatureDao_Impl;
import com.obsatro.pnd.persistance.dao.PndNotificationDao;
import com.obsatro.pnd.persistance.dao.PndNotificationDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class NavigationDeviceDatabase_Impl extends NavigationDeviceDatabase {
  /**
   * The three DAO fields are volatile and filled lazily under the database lock, so each getter
   * returns the same instance on every call after the first.
   */
  private volatile DeviceDao _deviceDao;

  private volatile PndFeatureDao _pndFeatureDao;

  private volatile PndNotificationDao _pndNotificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 6 (NavigationDeviceDatabase). Enum columns hold the names written by
    // Converters; booleans are stored as 0/1.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // NavigationDevice is keyed by macAddress, so two devices with the same address cannot
        // both be stored; every column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NavigationDevice` (`macAddress` TEXT NOT NULL, `muid` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `paired` INTEGER NOT NULL, `selected` INTEGER NOT NULL, `infoRead` INTEGER NOT NULL, PRIMARY KEY(`macAddress`))");
        // error is the only nullable column in the three tables. deviceId is plain text with no
        // foreign key to NavigationDevice, so deleting a device leaves its features in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PndFeature` (`id` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `type` TEXT NOT NULL, `state` TEXT NOT NULL, `error` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationGroup` (`appId` TEXT NOT NULL, `name` TEXT NOT NULL, `enabled` INTEGER NOT NULL, PRIMARY KEY(`appId`))");
        // room_master_table keeps the identity hash in a single row; INSERT OR REPLACE on its
        // fixed id overwrites that row instead of adding another.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b62a2b64c93ecc6410a1e1e6ec5de12e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The tables are dropped before callbacks hear onDestructiveMigration, so a callback sees
        // all three gone; room_master_table is not dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `NavigationDevice`");
        _db.execSQL("DROP TABLE IF EXISTS `PndFeature`");
        _db.execSQL("DROP TABLE IF EXISTS `NotificationGroup`");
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
        // mDatabase is set and the invalidation tracker initialised before callbacks run, so any
        // query a callback makes goes through a database whose change tracking is already active.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes the name, SQL type, NOT NULL flag, primary key position (1 for the key
        // column, 0 otherwise) and default value. For example, macAddress is TEXT, not null, the
        // first key column, with no default.
        final HashMap<String, TableInfo.Column> _columnsNavigationDevice = new HashMap<String, TableInfo.Column>(7);
        _columnsNavigationDevice.put("macAddress", new TableInfo.Column("macAddress", "TEXT", true, 1, null, 1));
        _columnsNavigationDevice.put("muid", new TableInfo.Column("muid", "TEXT", true, 0, null, 1));
        _columnsNavigationDevice.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsNavigationDevice.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsNavigationDevice.put("paired", new TableInfo.Column("paired", "INTEGER", true, 0, null, 1));
        _columnsNavigationDevice.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0, null, 1));
        _columnsNavigationDevice.put("infoRead", new TableInfo.Column("infoRead", "INTEGER", true, 0, null, 1));
        // No foreign keys or indices are expected; adding either to an entity needs matching
        // changes here and in createAllTables, or validation fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysNavigationDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNavigationDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNavigationDevice = new TableInfo("NavigationDevice", _columnsNavigationDevice, _foreignKeysNavigationDevice, _indicesNavigationDevice);
        final TableInfo _existingNavigationDevice = TableInfo.read(_db, "NavigationDevice");
        // TableInfo.equals compares the expected description with what is read from the file. The
        // first table that differs stops validation, and its expected and found definitions go
        // into the failure message.
        if (!_infoNavigationDevice.equals(_existingNavigationDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "NavigationDevice(com.obsatro.pnd.model.NavigationDevice).\n"
                  + " Expected:\n" + _infoNavigationDevice + "\n"
                  + " Found:\n" + _existingNavigationDevice);
        }
        final HashMap<String, TableInfo.Column> _columnsPndFeature = new HashMap<String, TableInfo.Column>(5);
        _columnsPndFeature.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsPndFeature.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, 1));
        _columnsPndFeature.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsPndFeature.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, 1));
        _columnsPndFeature.put("error", new TableInfo.Column("error", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPndFeature = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPndFeature = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPndFeature = new TableInfo("PndFeature", _columnsPndFeature, _foreignKeysPndFeature, _indicesPndFeature);
        final TableInfo _existingPndFeature = TableInfo.read(_db, "PndFeature");
        if (!_infoPndFeature.equals(_existingPndFeature)) {
          return new RoomOpenHelper.ValidationResult(false, "PndFeature(com.obsatro.pnd.model.PndFeature).\n"
                  + " Expected:\n" + _infoPndFeature + "\n"
                  + " Found:\n" + _existingPndFeature);
        }
        final HashMap<String, TableInfo.Column> _columnsNotificationGroup = new HashMap<String, TableInfo.Column>(3);
        _columnsNotificationGroup.put("appId", new TableInfo.Column("appId", "TEXT", true, 1, null, 1));
        _columnsNotificationGroup.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsNotificationGroup.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationGroup = new TableInfo("NotificationGroup", _columnsNotificationGroup, _foreignKeysNotificationGroup, _indicesNotificationGroup);
        final TableInfo _existingNotificationGroup = TableInfo.read(_db, "NotificationGroup");
        if (!_infoNotificationGroup.equals(_existingNotificationGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "NotificationGroup(com.obsatro.mydrive.notifications.model.NotificationGroup).\n"
                  + " Expected:\n" + _infoNotificationGroup + "\n"
                  + " Found:\n" + _existingNotificationGroup);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b62a2b64c93ecc6410a1e1e6ec5de12e", "2bf599d0e8c7c6db61905da0cdb14476");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The SQLite helper itself comes from the factory in the configuration; only the file name and
    // the callback are set here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views; observers are notified of writes to these three tables,
    // whose names must match createAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "NavigationDevice","PndFeature","NotificationGroup");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so a failure partway through leaves every table
      // unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `NavigationDevice`");
      _db.execSQL("DELETE FROM `PndFeature`");
      _db.execSQL("DELETE FROM `NotificationGroup`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, even after a failed transaction. The checkpoint
      // flushes the write-ahead log, and VACUUM is skipped while an outer transaction is still
      // open because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DeviceDao deviceDao() {
    // Fast path without locking; the volatile read guarantees that a DAO, once set, is seen fully
    // constructed.
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads that both pass the first check still create
        // only one DeviceDao_Impl.
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  @Override
  public PndFeatureDao pndFeatureDao() {
    if (_pndFeatureDao != null) {
      return _pndFeatureDao;
    } else {
      synchronized(this) {
        if(_pndFeatureDao == null) {
          _pndFeatureDao = new PndFeatureDao_Impl(this);
        }
        return _pndFeatureDao;
      }
    }
  }

  @Override
  public PndNotificationDao notificationDao() {
    if (_pndNotificationDao != null) {
      return _pndNotificationDao;
    } else {
      synchronized(this) {
        if(_pndNotificationDao == null) {
          _pndNotificationDao = new PndNotificationDao_Impl(this);
        }
        return _pndNotificationDao;
      }
    }
  }
}
