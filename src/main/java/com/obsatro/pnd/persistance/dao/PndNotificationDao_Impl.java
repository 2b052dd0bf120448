/*
 * Room data access for the NotificationGroup table: writes are lazy Completables, each run in its
 * own transaction, and reads are Observables that re-query and emit a new list whenever the table
 * changes. The insertion adapter and delete statement are built once in the constructor and
 * reused. Each read binds its own query and shares createGroupsObservable for the row mapping.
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

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PndNotificationDao_Impl implements PndNotificationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NotificationGroup> __insertionAdapterOfNotificationGroup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNotificationGroups;

  public PndNotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // A group stored again under the same app id replaces the old one (enable/disable).
    this.__insertionAdapterOfNotificationGroup = new EntityInsertionAdapter<NotificationGroup>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `NotificationGroup` (`appId`,`name`,`enabled`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationGroup value) {
        stmt.bindString(1, value.getAppId());
        stmt.bindString(2, value.getName());
        // enabled is stored as 1 or 0, which the WHERE enabled = 1 filters below rely on.
        stmt.bindLong(3, value.getEnabled() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteNotificationGroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM NotificationGroup";
      }
    };
  }

  @Override
  public Completable insert(final NotificationGroup device) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back,
        // so the Completable fails with nothing written.
        __db.beginTransaction();
        try {
          __insertionAdapterOfNotificationGroup.insert(device);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable deleteNotificationGroups() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Acquired before the transaction and released in finally after it, so the shared
        // statement returns to its pool even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotificationGroups.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteNotificationGroups.release(_stmt);
        }
      }
    });
  }

  @Override
  public Observable<List<NotificationGroup>> getNotifications() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NotificationGroup", 0);
    return createGroupsObservable(_statement);
  }

  @Override
  public Observable<List<NotificationGroup>> getEnabledNotifications() {
    // Matches only groups stored with enabled true, which the adapter binds as 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NotificationGroup WHERE enabled = 1", 0);
    return createGroupsObservable(_statement);
  }

  @Override
  public Observable<List<NotificationGroup>> getEnabledNotificationsForId(final String id) {
    // One slot for the appId placeholder; the value is bound once and reused on every re-query of
    // this Observable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NotificationGroup WHERE appId = ? AND enabled = 1", 1);
    _statement.bindString(1, id);
    return createGroupsObservable(_statement);
  }

  @Override
  public Observable<List<NotificationGroup>> isEnabled(final String id) {
    // Same query as getEnabledNotificationsForId: the list is empty when no enabled group has that
    // app id and non-empty otherwise.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NotificationGroup WHERE appId = ? AND enabled = 1", 1);
    _statement.bindString(1, id);
    return createGroupsObservable(_statement);
  }

  private Observable<List<NotificationGroup>> createGroupsObservable(final RoomSQLiteQuery _statement) {
    // Re-runs call and emits a fresh list after each write to NotificationGroup, including inserts
    // and deletes made through this class.
    return RxRoom.createObservable(__db, false, new String[]{"NotificationGroup"}, new Callable<List<NotificationGroup>>() {
      @Override
      public List<NotificationGroup> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          // Sized by the row count; no matching rows give an empty list.
          final List<NotificationGroup> _result = new ArrayList<NotificationGroup>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(new NotificationGroup(
                _cursor.getString(_cursorIndexOfAppId),
                _cursor.getString(_cursorIndexOfName),
                _cursor.getInt(_cursorIndexOfEnabled) != 0));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query goes back to Room's pool only when this callable is collected, since each
        // re-query needs it still bound.
        _statement.release();
      }
    });
  }
}
