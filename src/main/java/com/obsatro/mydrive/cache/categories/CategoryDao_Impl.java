/*
 * Implements CategoryDao over the categories table using Room. Reads are wrapped in RxJava types,
 * while writes run synchronously inside a transaction. The two Observable queries are registered
 * on the categories table, so RxRoom runs them again and emits after each change to it.
 * getCategoryByName runs once per subscription. Inserts go through one EntityInsertionAdapter, the
 * two deletes reuse shared statements acquired and released on each call, and rows become Category
 * objects through one cursor converter.
 */
package com.obsatro.mydrive.cache.categories;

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
public final class CategoryDao_Impl implements CategoryDao {
  private final RoomDatabase __db;

  // INSERT OR REPLACE makes an insert that clashes on a key or unique column overwrite that row
  // instead of failing.
  private final EntityInsertionAdapter<Category> __insertionAdapterOfCategory;

  // Compiled once and shared; each call acquires it and releases it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCategories;

  private final SharedSQLiteStatement __preparedStmtOfClearOldCategories;

  public CategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategory = new EntityInsertionAdapter<Category>(__db) {
      @Override
      public String createQuery() {
        // The column order here must match bind indexes 1 to 4 below.
        return "INSERT OR REPLACE INTO `categories` (`name`,`localizedName`,`cover`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Category value) {
        // Indexes are 1-based and follow the column list; the timestamp is bound as a 64-bit
        // integer.
        stmt.bindString(1, value.getName());
        stmt.bindString(2, value.getLocalizedName());
        stmt.bindString(3, value.getCover());
        stmt.bindLong(4, value.getTimestamp());
      }
    };
    this.__preparedStmtOfDeleteAllCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM categories";
        return _query;
      }
    };
    this.__preparedStmtOfClearOldCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM categories WHERE timestamp < ?";
        return _query;
      }
    };
  }

  @Override
  public Observable<List<Category>> getAllCategories() {
    final String _sql = "SELECT * FROM categories";
    // A statement with no arguments taken from Room's pool. It is released only in the callable's
    // finalize, so it stays usable for every re-run of the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query is not run inside a transaction. The table list lets Room's
    // invalidation tracker run it again after any change to categories.
    return RxRoom.createObservable(__db, false, new String[]{"categories"}, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized to the cursor's row count; an empty table gives an empty list, not null.
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_Category(_cursor));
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
  public Observable<Integer> getCategoriesSize() {
    final String _sql = "SELECT COUNT(*) FROM categories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createObservable(__db, false, new String[]{"categories"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields exactly one non-null row, so the emitted value is the row count, for
          // example 0 for an empty table.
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
  public Single<Category> getCategoryByName(final String name) {
    final String _sql = "SELECT * FROM categories WHERE name = ?";
    // One placeholder. The name is bound at creation, so every subscription to this Single reuses
    // the same bound value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, name);
    // createSingle runs the callable on subscribe and does not watch the table for changes.
    return RxRoom.createSingle(new Callable<Category>() {
      @Override
      public Category call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Category _result;
          // If several rows share the name, only the first one is used.
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_Category(_cursor);
          } else {
            _result = null;
          }
          // When no row matches, the Single fails with EmptyResultSetException, because an RxJava
          // Single cannot emit null.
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
  public void insertCategory(final Category category) {
    // Room's check that no coroutine-based transaction is open on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs on the calling thread. If the insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls back.
      __insertionAdapterOfCategory.insert(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<Category> categories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction: either every category is written or, on failure,
      // none is.
      __insertionAdapterOfCategory.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllCategories() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCategories.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCategories.release(_stmt);
    }
  }

  @Override
  public void clearOldCategories(final long olderThan) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearOldCategories.acquire();
    int _argIndex = 1;
    // Removes only rows whose timestamp is strictly less than olderThan. For example, olderThan
    // 1000 deletes a row at 999 but keeps one at 1000.
    _stmt.bindLong(_argIndex, olderThan);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearOldCategories.release(_stmt);
    }
  }

  // Looks up each column index by name and throws if a column is missing, so it works whatever
  // order SELECT * returns the columns in. getAllCategories calls it once per row.
  private Category __entityCursorConverter_Category(Cursor cursor) {
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
    final int _cursorIndexOfLocalizedName = CursorUtil.getColumnIndexOrThrow(cursor, "localizedName");
    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
    return new Category(cursor.getString(_cursorIndexOfName), cursor.getString(_cursorIndexOfLocalizedName), cursor.getString(_cursorIndexOfCover), cursor.getLong(_cursorIndexOfTimestamp));
  }
}
