/*
 * Room implementation of DeviceDao over the NavigationDevice table. Writes are RxJava Completables
 * built with fromCallable, so nothing touches the database until subscription, and every
 * subscription runs the statement again inside its own transaction. Reads are RxRoom Observables
 * that re-run their query whenever NavigationDevice is invalidated and emit the new result. Rows
 * go through bindDevice on the way in and queryDevices on the way out, with Converters translating
 * the type column in both directions.
 */
package com.obsatro.pnd.persistance.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obsatro.pnd.model.DevicePairUpdate;
import com.obsatro.pnd.model.NavigationDevice;
import com.obsatro.pnd.persistance.Converters;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DeviceDao_Impl implements DeviceDao {
  /**
   * Every write opens its transaction on this database, and every observable registers with this
   * database's invalidation tracker.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NavigationDevice> __insertionAdapterOfNavigationDevice;

  /**
   * One Converters instance, used by bindDevice to write type and by queryDevices to read it back;
   * the two conversions must be inverses for a device to round-trip.
   */
  private final Converters __converters = new Converters();

  private final EntityInsertionAdapter<NavigationDevice> __insertionAdapterOfNavigationDevice_1;

  private final EntityDeletionOrUpdateAdapter<NavigationDevice> __updateAdapterOfNavigationDevice;

  private final EntityDeletionOrUpdateAdapter<DevicePairUpdate> __updateAdapterOfDevicePairUpdateAsNavigationDevice;

  /**
   * Shared statements are compiled once and reused; executeWithString acquires the compiled
   * statement and releases it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkInfoRead;

  private final SharedSQLiteStatement __preparedStmtOfDeselectDevices;

  private final SharedSQLiteStatement __preparedStmtOfSelectDevice;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDevices;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDevice;

  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // insert replaces a stored device with the same MAC address.
    this.__insertionAdapterOfNavigationDevice = new EntityInsertionAdapter<NavigationDevice>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `NavigationDevice` (`macAddress`,`muid`,`name`,`type`,`paired`,`selected`,`infoRead`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NavigationDevice value) {
        bindDevice(stmt, value);
      }
    };
    // insertIgnoreError keeps a stored device with the same MAC address as it is.
    this.__insertionAdapterOfNavigationDevice_1 = new EntityInsertionAdapter<NavigationDevice>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `NavigationDevice` (`macAddress`,`muid`,`name`,`type`,`paired`,`selected`,`infoRead`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NavigationDevice value) {
        bindDevice(stmt, value);
      }
    };
    this.__updateAdapterOfNavigationDevice = new EntityDeletionOrUpdateAdapter<NavigationDevice>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement on a constraint violation; the exception skips
        // setTransactionSuccessful, so the Completable errors and nothing is written.
        return "UPDATE OR ABORT `NavigationDevice` SET `macAddress` = ?,`muid` = ?,`name` = ?,`type` = ?,`paired` = ?,`selected` = ?,`infoRead` = ? WHERE `macAddress` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NavigationDevice value) {
        bindDevice(stmt, value);
        // The WHERE parameter is the object's own MAC address, so rows are found by that address.
        // An object whose address is not stored changes nothing, and the call still completes.
        stmt.bindString(8, value.getMacAddress());
      }
    };
    // A partial update: only the paired bit of the device with that MAC address.
    this.__updateAdapterOfDevicePairUpdateAsNavigationDevice = new EntityDeletionOrUpdateAdapter<DevicePairUpdate>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `NavigationDevice` SET `macAddress` = ?,`paired` = ? WHERE `macAddress` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DevicePairUpdate value) {
        stmt.bindString(1, value.getMacAddress());
        // true is stored as 1 and false as 0. The address is bound twice because it is both set
        // and used to find the row.
        stmt.bindLong(2, value.getPaired() ? 1 : 0);
        stmt.bindString(3, value.getMacAddress());
      }
    };
    this.__preparedStmtOfMarkInfoRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE NavigationDevice SET infoRead = 1 WHERE macAddress = ?";
      }
    };
    this.__preparedStmtOfDeselectDevices = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the flag on every row. selectDevice sets the flag on one row without touching
        // others, so keeping a single selected device depends on running deselectDevices first.
        return "UPDATE NavigationDevice SET selected = 0";
      }
    };
    this.__preparedStmtOfSelectDevice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE NavigationDevice SET selected = 1 WHERE macAddress = ?";
      }
    };
    this.__preparedStmtOfDeleteAllDevices = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every device row; PndFeature rows that refer to those devices are not touched.
        return "DELETE FROM NavigationDevice";
      }
    };
    this.__preparedStmtOfDeleteDevice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM NavigationDevice WHERE macAddress = ?";
      }
    };
  }

  private void bindDevice(SupportSQLiteStatement stmt, NavigationDevice value) {
    // Parameter indexes 1 to 7 follow the column order of the insert and update queries, and each
    // boolean becomes 1 or 0. For example, a paired, unselected device binds 1 at index 5 and 0 at
    // index 6.
    stmt.bindString(1, value.getMacAddress());
    stmt.bindString(2, value.getMuid());
    stmt.bindString(3, value.getName());
    stmt.bindString(4, __converters.fromString(value.getType()));
    stmt.bindLong(5, value.getPaired() ? 1 : 0);
    stmt.bindLong(6, value.getSelected() ? 1 : 0);
    stmt.bindLong(7, value.getInfoRead() ? 1 : 0);
  }

  @Override
  public Completable insert(final NavigationDevice device) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The transaction ends in finally. If insert throws, setTransactionSuccessful is skipped,
        // the insert rolls back and the Completable reports the error.
        __db.beginTransaction();
        try {
          __insertionAdapterOfNavigationDevice.insert(device);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insertIgnoreError(final NavigationDevice device) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfNavigationDevice_1.insert(device);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable updateDevice(final NavigationDevice update) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of changed rows, which is ignored here, so an update that
          // matches nothing still completes normally.
          __updateAdapterOfNavigationDevice.handle(update);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable updateDevice(final DevicePairUpdate update) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfDevicePairUpdateAsNavigationDevice.handle(update);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable markInfoRead(final String address) {
    return executeWithString(__preparedStmtOfMarkInfoRead, address);
  }

  @Override
  public Completable deselectDevices() {
    return executeWithString(__preparedStmtOfDeselectDevices, null);
  }

  @Override
  public Completable selectDevice(final String address) {
    return executeWithString(__preparedStmtOfSelectDevice, address);
  }

  @Override
  public Completable deleteAllDevices() {
    return executeWithString(__preparedStmtOfDeleteAllDevices, null);
  }

  @Override
  public Completable deleteDevice(final String macAddress) {
    return executeWithString(__preparedStmtOfDeleteDevice, macAddress);
  }

  /** Runs a shared statement whose only argument, when it has one, is the string given. */
  private Completable executeWithString(final SharedSQLiteStatement statement, final String argument) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is acquired before the transaction starts and released only after it ends,
        // even on failure, so the shared statement is never left checked out.
        final SupportSQLiteStatement _stmt = statement.acquire();
        // Only non-null arguments are bound; deselectDevices and deleteAllDevices pass null
        // because their statements have no placeholder.
        if (argument != null) {
          _stmt.bindString(1, argument);
        }
        __db.beginTransaction();
        try {
          // The affected-row count is discarded, so a MAC address with no stored row completes
          // without error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          statement.release(_stmt);
        }
      }
    });
  }

  @Override
  public Observable<List<NavigationDevice>> getDevices() {
    final String _sql = "SELECT * FROM NavigationDevice";
    // The query is acquired once when the Observable is built, not per subscription, and is reused
    // for every re-run after an invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means the query does not run inside a transaction; NavigationDevice is the
    // only table whose changes trigger a re-run.
    return RxRoom.createObservable(__db, false, new String[]{"NavigationDevice"}, new Callable<List<NavigationDevice>>() {
      @Override
      public List<NavigationDevice> call() throws Exception {
        return queryDevices(_statement);
      }

      // The pooled query is released only when the callable is garbage-collected, because it must
      // outlive every re-run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<NavigationDevice> getDeviceByMacAddress(final String macAddress) {
    final String _sql = "SELECT * FROM NavigationDevice WHERE macAddress = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, macAddress);
    return createSingleDeviceObservable(_statement);
  }

  @Override
  public Observable<NavigationDevice> getSelectedDevice() {
    // Only rows with selected set to 1 match. If several rows are selected, the first in cursor
    // order is emitted, since the query has no ORDER BY.
    final String _sql = "SELECT * FROM NavigationDevice WHERE selected = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return createSingleDeviceObservable(_statement);
  }

  /** Emits the first matching device; no match emits nothing. */
  private Observable<NavigationDevice> createSingleDeviceObservable(final RoomSQLiteQuery _statement) {
    return RxRoom.createObservable(__db, false, new String[]{"NavigationDevice"}, new Callable<NavigationDevice>() {
      @Override
      public NavigationDevice call() throws Exception {
        final List<NavigationDevice> _list = queryDevices(_statement);
        return _list.isEmpty() ? null : _list.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<Integer> getDevicesSize() {
    final String _sql = "SELECT COUNT(*) FROM NavigationDevice";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createObservable(__db, false, new String[]{"NavigationDevice"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) always yields one row; the 0 fallback covers only a cursor with no rows.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private List<NavigationDevice> queryDevices(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query, so the column order of SELECT *
      // does not matter; a missing column throws.
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
      final int _cursorIndexOfMuid = CursorUtil.getColumnIndexOrThrow(_cursor, "muid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPaired = CursorUtil.getColumnIndexOrThrow(_cursor, "paired");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      final int _cursorIndexOfInfoRead = CursorUtil.getColumnIndexOrThrow(_cursor, "infoRead");
      // Presized from the row count; an empty table gives an empty list, never null.
      final List<NavigationDevice> _result = new ArrayList<NavigationDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Any non-zero integer reads as true, the inverse of the 1/0 written by bindDevice; type
        // goes back through Converters.fromDeviceType.
        final NavigationDevice _item = new NavigationDevice(
            _cursor.getString(_cursorIndexOfMacAddress),
            _cursor.getString(_cursorIndexOfMuid),
            _cursor.getString(_cursorIndexOfName),
            __converters.fromDeviceType(_cursor.getString(_cursorIndexOfType)),
            _cursor.getInt(_cursorIndexOfPaired) != 0,
            _cursor.getInt(_cursorIndexOfSelected) != 0,
            _cursor.getInt(_cursorIndexOfInfoRead) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally, so a converter or column lookup that throws does not leak the cursor.
      _cursor.close();
    }
  }
}
