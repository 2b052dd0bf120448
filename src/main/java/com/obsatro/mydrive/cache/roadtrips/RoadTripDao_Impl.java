/*
 * Stores and reads road trips in the roadTrips table of a Room database, one row of eight columns
 * per trip. Writes run on the calling thread, each inside its own transaction, using statements
 * built once in the constructor or, for the id-list delete, built on each call. Reads return
 * RxJava streams: the list and the count run again each time roadTrips changes, while the lookup
 * by id runs once and fails when no row matches. Every read turns rows into RoadTrip objects
 * through one shared cursor converter.
 */
package com.obsatro.mydrive.cache.roadtrips;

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
public final class RoadTripDao_Impl implements RoadTripDao {
  private final RoomDatabase __db;

  // Writes whole RoadTrip objects; its statement is compiled once and reused for every item of a
  // list.
  private final EntityInsertionAdapter<RoadTrip> __insertionAdapterOfRoadTrip;

  // Shared compiled statements: acquire hands out the cached one, or a new one while that is in
  // use, and release gives it back.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRoadTrips;

  private final SharedSQLiteStatement __preparedStmtOfClearOldTrips;

  public RoadTripDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoadTrip = new EntityInsertionAdapter<RoadTrip>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes with a unique constraint, such as the table key,
        // replace the stored row instead of failing the insert.
        return "INSERT OR REPLACE INTO `roadTrips` (`id`,`category`,`name`,`length`,`duration`,`costModel`,`cover`,`timestamp`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoadTrip value) {
        // Placeholders count from 1 in column order, so bind index n must match the nth column
        // named in the query above.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getCategory());
        stmt.bindString(3, value.getName());
        stmt.bindLong(4, value.getLength());
        stmt.bindLong(5, value.getDuration());
        stmt.bindString(6, value.getCostModel());
        stmt.bindString(7, value.getCover());
        stmt.bindLong(8, value.getTimestamp());
      }
    };
    this.__preparedStmtOfDeleteAllRoadTrips = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM roadTrips";
        return _query;
      }
    };
    this.__preparedStmtOfClearOldTrips = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM roadTrips WHERE timestamp < ?";
        return _query;
      }
    };
  }

  @Override
  public Observable<List<RoadTrip>> getRoadTrips(final String category) {
    final String _sql = "SELECT * FROM roadTrips WHERE category = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, category);
    // Naming the table makes the stream run the query again and emit a fresh list each time
    // roadTrips is changed through this database; false means the query is not wrapped in a
    // transaction.
    return RxRoom.createObservable(__db, false, new String[]{"roadTrips"}, new Callable<List<RoadTrip>>() {
      @Override
      public List<RoadTrip> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An empty result gives an empty list, not an error.
          final List<RoadTrip> _result = new ArrayList<RoadTrip>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_RoadTrip(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query must outlive every rerun of the stream, so it returns to the pool only
      // when this callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<RoadTrip> getRoadTripById(final String id) {
    final String _sql = "SELECT * FROM roadTrips WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    // Runs the query once per subscription; the exception thrown below reaches the subscriber as
    // onError.
    return RxRoom.createSingle(new Callable<RoadTrip>() {
      @Override
      public RoadTrip call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final RoadTrip _result;
          // With no LIMIT, only the first matching row is read if several match.
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_RoadTrip(_cursor);
          } else {
            _result = null;
          }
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
  public Observable<Integer> getRoadTripsSize() {
    // COUNT(*) yields exactly one row, so the emitted value is the row count, 0 for an empty
    // table.
    final String _sql = "SELECT COUNT(*) FROM roadTrips";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createObservable(__db, false, new String[]{"roadTrips"}, new Callable<Integer>() {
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

  @Override
  public void insert(final List<RoadTrip> roadTrips) {
    __db.assertNotSuspendingTransaction();
    // One transaction for the whole list: if any item fails, none of the list is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRoadTrip.insert(roadTrips);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOldRoadTrips(final List<String> ids) {
    __db.assertNotSuspendingTransaction();
    // The placeholder count follows the list size, so this statement is built and compiled on
    // every call rather than shared. For three ids the SQL is DELETE FROM roadTrips WHERE NOT(id
    // in (?,?,?)), removing each row whose id is not in the list.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM roadTrips WHERE NOT(id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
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
  public void deleteAllRoadTrips() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement goes back
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRoadTrips.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRoadTrips.release(_stmt);
    }
  }

  @Override
  public void clearOldTrips(final long olderThan) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearOldTrips.acquire();
    int _argIndex = 1;
    // Only rows strictly below olderThan go: with olderThan 1000, a timestamp of 999 is deleted
    // and 1000 stays.
    _stmt.bindLong(_argIndex, olderThan);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearOldTrips.release(_stmt);
    }
  }

  // Finds each column by name, so it does not depend on the column order of SELECT *; a missing
  // column throws. Length and duration are read as int and timestamp as long, passed in the
  // RoadTrip constructor's order.
  private RoadTrip __entityCursorConverter_RoadTrip(Cursor cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
    final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(cursor, "length");
    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
    final int _cursorIndexOfCostModel = CursorUtil.getColumnIndexOrThrow(cursor, "costModel");
    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
    return new RoadTrip(cursor.getString(_cursorIndexOfId), cursor.getString(_cursorIndexOfCategory), cursor.getString(_cursorIndexOfName), cursor.getInt(_cursorIndexOfLength), cursor.getInt(_cursorIndexOfDuration), cursor.getString(_cursorIndexOfCostModel), cursor.getString(_cursorIndexOfCover), cursor.getLong(_cursorIndexOfTimestamp));
  }
}
