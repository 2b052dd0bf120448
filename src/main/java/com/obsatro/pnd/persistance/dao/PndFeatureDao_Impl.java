/*
 * Room data access for the PndFeature and NotificationGroup tables: each write is returned as a
 * lazy RxJava Completable and each read as an Observable. Writes go through insertion adapters or
 * shared statements that the constructor builds once. Each write runs in its own transaction when
 * subscribed, and a throw before setTransactionSuccessful rolls it back. Reads bind a
 * RoomSQLiteQuery and hand it to createFeaturesObservable, which maps cursor rows to PndFeature
 * and emits again whenever PndFeature is written. Converters turns type and state into strings on
 * the way in and back on the way out.
 */
package com.obsatro.pnd.persistance.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obsatro.mydrive.notifications.model.NotificationGroup;
import com.obsatro.pnd.model.ConnectionState;
import com.obsatro.pnd.model.PndFeature;
import com.obsatro.pnd.model.PndFeatureType;
import com.obsatro.pnd.persistance.Converters;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PndFeatureDao_Impl implements PndFeatureDao {
  /**
   * Every adapter, statement and query shares this database, so all transactions and table-change
   * tracking go through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NotificationGroup> __insertionAdapterOfNotificationGroup;

  private final EntityInsertionAdapter<PndFeature> __insertionAdapterOfPndFeature;

  /**
   * The same converter binds type and state in bindFeature and updateState and decodes them in
   * createFeaturesObservable, so both directions stay in step.
   */
  private final Converters __converters = new Converters();

  /**
   * Bound by the same bindFeature as the replacing adapter; only the conflict clause differs.
   */
  private final EntityInsertionAdapter<PndFeature> __insertionAdapterOfPndFeature_1;

  private final SharedSQLiteStatement __preparedStmtOfClearFeatures;

  private final SharedSQLiteStatement __preparedStmtOfDisconnectFeatures;

  /**
   * Matches by type alone, so one call sets the state of that type's rows on every device.
   */
  private final SharedSQLiteStatement __preparedStmtOfDisconnectFeature;

  /**
   * Only stores the database and builds the adapters and statements; no SQL runs until a returned
   * Completable or Observable is subscribed.
   */
  public PndFeatureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationGroup = new EntityInsertionAdapter<NotificationGroup>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `NotificationGroup` (`appId`,`name`,`enabled`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationGroup value) {
        stmt.bindString(1, value.getAppId());
        stmt.bindString(2, value.getName());
        // Booleans are stored as 1 or 0; the notification DAO reads any nonzero value back as
        // true.
        stmt.bindLong(3, value.getEnabled() ? 1 : 0);
      }
    };
    // insert replaces the feature with the same id (one per device and type).
    this.__insertionAdapterOfPndFeature = new EntityInsertionAdapter<PndFeature>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PndFeature` (`id`,`deviceId`,`type`,`state`,`error`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PndFeature value) {
        bindFeature(stmt, value);
      }
    };
    // insertOrAbort fails when the feature is already stored.
    this.__insertionAdapterOfPndFeature_1 = new EntityInsertionAdapter<PndFeature>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `PndFeature` (`id`,`deviceId`,`type`,`state`,`error`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PndFeature value) {
        bindFeature(stmt, value);
      }
    };
    this.__preparedStmtOfClearFeatures = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM PndFeature";
      }
    };
    this.__preparedStmtOfDisconnectFeatures = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE PndFeature SET state = ? WHERE deviceId = ?";
      }
    };
    this.__preparedStmtOfDisconnectFeature = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE PndFeature SET state = ? WHERE type = ?";
      }
    };
  }

  /**
   * Positions 1 to 5 follow the column order id, deviceId, type, state, error written in both
   * PndFeature insert queries, so a column added to one query must be added here and to the other.
   */
  private void bindFeature(SupportSQLiteStatement stmt, PndFeature value) {
    stmt.bindString(1, value.getId());
    stmt.bindString(2, value.getDeviceId());
    stmt.bindString(3, __converters.fromString(value.getType()));
    stmt.bindString(4, __converters.fromString(value.getState()));
    // A null error is stored as SQL NULL, which the read side turns back into null through its
    // isNull check.
    if (value.getError() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getError());
    }
  }

  /**
   * Each subscription opens a transaction, inserts, and marks success only if insert returned. If
   * insert throws, endTransaction rolls back and the Completable emits the error; with the
   * aborting adapter a conflicting row makes insert throw.
   */
  private <T> Completable insertWith(final EntityInsertionAdapter<T> adapter, final T value) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          adapter.insert(value);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insert(final NotificationGroup device) {
    return insertWith(__insertionAdapterOfNotificationGroup, device);
  }

  @Override
  public Completable insert(final PndFeature pndFeature) {
    return insertWith(__insertionAdapterOfPndFeature, pndFeature);
  }

  @Override
  public Completable insertOrAbort(final PndFeature pndFeature) {
    return insertWith(__insertionAdapterOfPndFeature_1, pndFeature);
  }

  @Override
  public Completable clearFeatures() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Taken before the transaction and given back in finally after endTransaction, so the
        // shared statement returns to its pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearFeatures.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearFeatures.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable disconnectFeatures(final String address, final ConnectionState state) {
    // address is compared with the deviceId column.
    return updateState(__preparedStmtOfDisconnectFeatures, state, address);
  }

  @Override
  public Completable disconnectFeature(final PndFeatureType type, final ConnectionState state) {
    // The type is converted as bindFeature stores it, so WHERE type = ? compares against the
    // stored string form.
    return updateState(__preparedStmtOfDisconnectFeature, state, __converters.fromString(type));
  }

  private Completable updateState(final SharedSQLiteStatement statement, final ConnectionState state,
      final String key) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Parameter 1 is the new state and 2 the key, matching both UPDATE strings; binding inside
        // call means each subscription binds its values again on the acquired statement.
        final SupportSQLiteStatement _stmt = statement.acquire();
        _stmt.bindString(1, __converters.fromString(state));
        _stmt.bindString(2, key);
        __db.beginTransaction();
        try {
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
  public Observable<List<PndFeature>> getFeatures() {
    final String _sql = "SELECT * FROM PndFeature";
    // No argument slots, since this query has no placeholder; a new query per call is held for the
    // life of the Observable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return createFeaturesObservable(_statement);
  }

  @Override
  public Observable<List<PndFeature>> getFeatures(final String deviceId) {
    final String _sql = "SELECT * FROM PndFeature WHERE deviceId = ?";
    // One slot for the deviceId placeholder, bound once here and reused on every re-query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, deviceId);
    return createFeaturesObservable(_statement);
  }

  private Observable<List<PndFeature>> createFeaturesObservable(final RoomSQLiteQuery _statement) {
    // false runs the query outside a transaction; listing PndFeature makes RxRoom re-run call and
    // emit a fresh list after each write to that table, including this class's inserts, deletes
    // and updates.
    return RxRoom.createObservable(__db, false, new String[]{"PndFeature"}, new Callable<List<PndFeature>>() {
      @Override
      public List<PndFeature> call() throws Exception {
        // Runs on every emission with the same bound query; the cursor is closed in finally each
        // time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          // Sized by the row count; an empty table yields an empty list, not null.
          final List<PndFeature> _result = new ArrayList<PndFeature>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PndFeature _item = new PndFeature(
                _cursor.getString(_cursorIndexOfId),
                _cursor.getString(_cursorIndexOfDeviceId),
                __converters.fromType(_cursor.getString(_cursorIndexOfType)),
                __converters.fromConnectionState(_cursor.getString(_cursorIndexOfState)),
                _cursor.isNull(_cursorIndexOfError) ? null : _cursor.getString(_cursorIndexOfError));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this callable is garbage collected, because it
        // must stay bound for as long as the Observable can re-query.
        _statement.release();
      }
    });
  }
}
