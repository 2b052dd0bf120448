/*
 * Stores and reads routes in the routes table of a Room database, plus a NewRoutes table that
 * holds only route ids. Writes run on the calling thread, each in its own transaction, through
 * statements compiled once in the constructor or, for the id-list delete, on each call. Reads
 * return RxJava streams: the route list and count run again whenever routes changes, while the id
 * lookup and the new-id list run once per subscription. Route rows become Route objects through
 * one shared cursor converter, with two booleans stored as 1 or 0.
 */
package com.obsatro.mydrive.cache.routes;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.Exception;
import java.lang.Integer;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RouteDao_Impl implements RouteDao {
  private final RoomDatabase __db;

  // Writes whole Route objects; its single compiled statement is reused for every item of a list.
  private final EntityInsertionAdapter<Route> __insertionAdapterOfRoute;

  // Writes one id into NewRoutes; inserting an id that is already there replaces it, so the table
  // holds each id once only if id is its key.
  private final EntityInsertionAdapter<NewRoute> __insertionAdapterOfNewRoute;

  // Shared compiled statements, each taken with acquire and given back with release around a
  // single execution.
  private final SharedSQLiteStatement __preparedStmtOfClearNewRoutes;

  private final SharedSQLiteStatement __preparedStmtOfClearOldRoutes;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRoutes;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRoute;

  public RouteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoute = new EntityInsertionAdapter<Route>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a clash with a unique constraint into replacing the stored row, so
        // storing a route again overwrites it.
        return "INSERT OR REPLACE INTO `routes` (`id`,`name`,`length`,`duration`,`costModel`,`cover`,`published`,`isNew`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Route value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindLong(3, value.getLength());
        stmt.bindLong(4, value.getDuration());
        stmt.bindString(5, value.getCostModel());
        stmt.bindString(6, value.getCover());
        // SQLite has no boolean type, so published and isNew are stored as 1 for true and 0 for
        // false; the cursor converter reads any nonzero value back as true.
        final int _tmp = value.getPublished() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1 = value.isNew() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        stmt.bindLong(9, value.getTimestamp());
      }
    };
    this.__insertionAdapterOfNewRoute = new EntityInsertionAdapter<NewRoute>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `NewRoutes` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewRoute value) {
        stmt.bindString(1, value.getId());
      }
    };
    this.__preparedStmtOfClearNewRoutes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from NewRoutes";
        return _query;
      }
    };
    this.__preparedStmtOfClearOldRoutes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM routes WHERE timestamp < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllRoutes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM routes";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRoute = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM routes WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<Route> routes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction: if any item fails, none of the list is kept.
      __insertionAdapterOfRoute.insert(routes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertNewRoute(final NewRoute route) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Touches only NewRoutes; the isNew column of routes is not changed here.
      __insertionAdapterOfNewRoute.insert(route);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearNewRoutes() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, after
    // endTransaction, so it goes back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearNewRoutes.acquire();
    __db.beginTransaction();
    try {
      // Empties NewRoutes but leaves the routes table as it is.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearNewRoutes.release(_stmt);
    }
  }

  @Override
  public void clearOldRoutes(final long olderThan) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearOldRoutes.acquire();
    int _argIndex = 1;
    // Only rows strictly below olderThan go: with olderThan 5000, a timestamp of 4999 is deleted
    // and 5000 stays.
    _stmt.bindLong(_argIndex, olderThan);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearOldRoutes.release(_stmt);
    }
  }

  @Override
  public void deleteAllRoutes() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRoutes.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRoutes.release(_stmt);
    }
  }

  @Override
  public void deleteRoute(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRoute.acquire();
    int _argIndex = 1;
    // Deleting an id that has no row changes nothing and throws nothing.
    _stmt.bindString(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRoute.release(_stmt);
    }
  }

  @Override
  public void deleteOldRoutes(final List<String> ids) {
    __db.assertNotSuspendingTransaction();
    // The placeholder count follows the list size, so the statement is built and compiled on each
    // call instead of shared. For two ids the SQL is DELETE FROM routes WHERE id not in (?,?),
    // which removes every route whose id is missing from the list.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM routes WHERE id not in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Each id binds to its placeholder in list order, starting at index 1.
    for (String _item : ids) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<String>> getNewRouteIds() {
    final String _sql = "SELECT id from NewRoutes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the query once per subscription and emits the ids as a list, empty when NewRoutes has
    // no rows.
    return RxRoom.createSingle(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // Column 0 is id, the only column selected.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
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

  @Override
  public Observable<List<Route>> getAllRoutes() {
    final String _sql = "SELECT * FROM routes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Naming the table makes the stream emit a fresh list each time routes is changed through this
    // database; false means no transaction wraps the query.
    return RxRoom.createObservable(__db, false, new String[]{"routes"}, new Callable<List<Route>>() {
      @Override
      public List<Route> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Route> _result = new ArrayList<Route>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_Route(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query must stay usable for every rerun of the stream, so it returns to the
        // pool only when this callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public Single<Route> getRouteById(final String id) {
    // LIMIT 1 reads at most one row even if several share the id.
    final String _sql = "SELECT * FROM routes WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    return RxRoom.createSingle(new Callable<Route>() {
      @Override
      public Route call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Route _result;
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_Route(_cursor);
          } else {
            _result = null;
          }
          // No match is not an empty value: the Single fails with EmptyResultSetException, which
          // reaches the subscriber as onError.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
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

  @Override
  public Observable<Integer> getRoutesSize() {
    // COUNT(*) yields exactly one row, so the emitted value is the number of routes, 0 for an
    // empty table.
    final String _sql = "SELECT COUNT(*) FROM routes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createObservable(__db, false, new String[]{"routes"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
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

  // Finds each column by name, so SELECT * works in any column order; a missing column throws. A
  // stored published of 1 gives true and 0 gives false, and the same holds for isNew.
  private Route __entityCursorConverter_Route(Cursor cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
    final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(cursor, "length");
    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
    final int _cursorIndexOfCostModel = CursorUtil.getColumnIndexOrThrow(cursor, "costModel");
    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
    final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(cursor, "published");
    final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(cursor, "isNew");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
    return new Route(cursor.getString(_cursorIndexOfId), cursor.getString(_cursorIndexOfName),
        cursor.getInt(_cursorIndexOfLength), cursor.getInt(_cursorIndexOfDuration),
        cursor.getString(_cursorIndexOfCostModel), cursor.getString(_cursorIndexOfCover),
        cursor.getInt(_cursorIndexOfPublished) != 0, cursor.getInt(_cursorIndexOfIsNew) != 0,
        cursor.getLong(_cursorIndexOfTimestamp));
  }
}
