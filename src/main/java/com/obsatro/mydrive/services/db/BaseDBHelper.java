package com.obsatro.mydrive.services.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * Interact with DB.
 * <p>
 * Encapsulates SQLiteDatabase methods on top of a single SQLiteOpenHelper.
 */
public class BaseDBHelper
{

    /**
     * SQLiteOpenHelper.
     */
    private final SQLiteOpenHelper mOpenHelper;

    /**
     * Instantiates a new BaseDBHelper
     *
     * @param openHelper SQLiteOpenHelper for DB access.
     */
    BaseDBHelper(SQLiteOpenHelper openHelper)
    {
        // The open helper is owned here, and close() closes it. Every method fetches the database
        // from it on each call instead of keeping a handle.
        mOpenHelper = openHelper;
    }

    /**
     * Close any open database object.
     */
    public void close()
    {
        // Later calls to any method here reopen the database through the helper. A close is
        // therefore not final, and Cursors or statements obtained earlier become unusable.
        mOpenHelper.close();
    }

    /**
     * Convenience method for updating rows in the database.
     *
     * @param table the table to update in
     * @param values a map from column names to new column values. null is a valid value that will
     * be translated to NULL.
     * @param whereClause the optional WHERE clause to apply when updating. Passing null will update
     * all rows.
     * @param whereArgs You may include ?s in the where clause, which will be replaced by the values
     * from whereArgs. The values will be bound as Strings.
     * @return the number of rows affected
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        // The helper returns the same open database on repeated calls while it stays open, so
        // fetching it per call adds no new connection.
        SQLiteDatabase db = getWritableDatabase();
        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * Convenience method for deleting rows in the database.
     *
     * @param table the table to delete from
     * @param whereClause the optional WHERE clause to apply when deleting. Passing null will delete
     * all rows.
     * @param whereArgs You may include ?s in the where clause, which will be replaced by the values
     * from whereArgs. The values will be bound as Strings.
     * @return The number of rows affected if a whereClause is passed in, 0 otherwise. To remove all
     * rows and get a count pass "1" as the whereClause.
     */
    public int delete(String table, String whereClause, String[] whereArgs)
    {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Convenience method for inserting a row into the database.
     *
     * @param table the table to insert the row into
     * @param nullColumnHack optional; may be null. SQL doesn't allow inserting a completely empty
     * row without naming at least one column name. If your provided values is empty, no column
     * names are known and an empty row can't be inserted. If not set to null, the nullColumnHack
     * parameter provides the name of nullable column name to explicitly insert a NULL into in the
     * case where your values is empty.
     * @param initialValues this map contains the initial column values for the row. The keys should
     * be the column names and the values the column values
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    public long insert(String table, String nullColumnHack, ContentValues initialValues)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Errors are reported as -1 instead of an exception. For example, a second traffic alerts
        // alarm with the same origin and destination names breaks the table's UNIQUE pair, and the
        // call returns -1.
        return db.insert(table, nullColumnHack, initialValues);
    }

    /**
     * Convenience method for replacing a row in the database.
     *
     * @param table the table in which to replace the row
     * @param nullColumnHack optional; may be null. SQL doesn't allow inserting a completely empty
     * row without naming at least one column name. If your values is empty, no column names are
     * known and an empty row can't be inserted. If not set to null, the nullColumnHack parameter
     * provides the name of nullable column name to explicitly insert a NULL into in the case where your values is empty.
     * @param initialValues this map contains the initial column values for the row. The key should
     * be the column names and the values the column values
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    public long replace(String table, String nullColumnHack, ContentValues initialValues)
    {
        SQLiteDatabase db = getWritableDatabase();
        // On a conflict SQLite deletes the existing row and inserts a new one. Unless the values
        // include TAA_ID, the replaced alarm gets a new row ID, and columns missing from the
        // values are not carried over.
        return db.replace(table, nullColumnHack, initialValues);
    }

    /**
     * Query the given table, returning a Cursor over the result set.
     *
     * @param table the table name to compile the query against.
     * @param columns A list of which columns to return. Passing null will return all columns, which
     * is discouraged to prevent reading data from storage that isn't going to be used.
     * @param selection A filter declaring which rows to return, formatted as an SQL WHERE clause
     * (excluding the WHERE itself). Passing null will return all rows for the given table.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     * from selectionArgs, in order that they appear in the selection. The values will be bound as
     * Strings.
     * @param groupBy A filter declaring how to group rows, formatted as an SQL GROUP BY clause
     * (excluding the GROUP BY itself). Passing null will cause the rows to not be grouped.
     * @param having A filter declare which row groups to include in the cursor, if row grouping is
     * being used, formatted as an SQL HAVING clause (excluding the HAVING itself). Passing null
     * will cause all row groups to be included, and is required when row grouping is not being
     * used.
     * @param orderBy How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER
     * BY itself). Passing null will use the default sort order, which may be unordered.
     * @return A Cursor object, which is positioned before the first entry. Note that Cursors are
     * not synchronized, see the documentation for more details.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy)
    {
        // The readable database is the writable one unless it cannot be opened for writing, for
        // example when storage is full. Reads therefore see this helper's own committed writes.
        SQLiteDatabase db = getReadableDatabase();
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Query the given table, returning a Cursor over the result set with limit, as the last query
     * parameter.
     *
     * @param table the table name to compile the query against.
     * @param columns A list of which columns to return. Passing null will return all columns, which
     * is discouraged to prevent reading data from storage that isn't going to be used.
     * @param selection A filter declaring which rows to return, formatted as an SQL WHERE clause
     * (excluding the WHERE itself). Passing null will return all rows for the given table.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     * from selectionArgs, in order that they appear in the selection. The values will be bound as
     * Strings.
     * @param groupBy A filter declaring how to group rows, formatted as an SQL GROUP BY clause
     * (excluding the GROUP BY itself). Passing null will cause the rows to not be grouped.
     * @param having A filter declare which row groups to include in the cursor, if row grouping is
     * being used, formatted as an SQL HAVING clause (excluding the HAVING itself). Passing null
     * will cause all row groups to be included, and is required when row grouping is not being
     * used.
     * @param orderBy How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER
     * BY itself). Passing null will use the default sort order, which may be unordered.
     * @param limit Limits the number of rows returned by the query, formatted as LIMIT clause.
     * Passing null denotes no LIMIT clause.
     * @return A Cursor object, which is positioned before the first entry. Note that Cursors are
     * not synchronized, see the documentation for more details.
     */
    public Cursor queryLimit(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit)
    {
        SQLiteDatabase db = getReadableDatabase();
        // limit is the text after LIMIT. "10" returns at most 10 rows, and "5,10" skips 5 rows and
        // then returns at most 10.
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Query the given table for distinct rows.
     *
     * @param table the table name to compile the query against
     * @param columns the columns to extract distinct rows from
     * @param selection the optional WHERE clause to apply when querying
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     * from selectionArgs, in order that they appear in the selection. The values will be bound as
     * Strings.
     * @param groupBy A filter declaring how to group rows, formatted as an SQL GROUP BY clause
     * (excluding the GROUP BY itself). Passing null will cause the rows to not be grouped.
     * @param having A filter declare which row groups to include in the cursor, if row grouping is
     * being used, formatted as an SQL HAVING clause (excluding the HAVING itself). Passing null
     * will cause all row groups to be included, and is required when row grouping is not being
     * used.
     * @param orderBy How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER
     * BY itself). Passing null will use the default sort order, which may be unordered.
     * @return A Cursor over all the distinct rows found in the query
     */
    public Cursor queryDistinct(String table, String columns[], String selection, String selectionArgs[], String groupBy,
            String having, String orderBy)
    {
        SQLiteDatabase db = getReadableDatabase();
        // The leading true makes this SELECT DISTINCT. The trailing null means no LIMIT is
        // applied.
        return db.query(true, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    /**
     * Runs the provided SQL and returns a Cursor over the result set.
     *
     * @param sql the SQL query. The SQL string must not be ; terminated
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     * from selectionArgs, in order that they appear in the selection. The values will be bound as
     * Strings.
     * @return A Cursor object, which is positioned before the first entry. Note that Cursors are
     * not synchronized, see the documentation for more details.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs)
    {
        // Opens the database for writing, unlike query(), so it does not fall back to a read-only
        // database when writing is impossible.
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Execute a single SQL statement that is NOT a SELECT/INSERT/UPDATE/DELETE.
     * <p>
     * For INSERT statements, use any of the following instead. - insert(String, String,
     * ContentValues) - insertOrThrow(String, String, ContentValues) - insertWithOnConflict(String,
     * String, ContentValues, int) <br/>
     * For UPDATE statements, use any of the following instead. - update(String, ContentValues,
     * String, String[]) - updateWithOnConflict(String, ContentValues, String, String[], int) <br/>
     * For DELETE statements, use any of the following instead. - delete(String, String,
     * String[]) <br/>
     * For example, the following are good candidates for using this method: - ALTER TABLE -
     * CREATE or DROP table / trigger / view / index / virtual table - REINDEX - RELEASE - SAVEPOINT
     * - PRAGMA that returns no data <br/>
     *
     * @param sql the SQL statement to be executed. Multiple statements separated by semi-colons are
     * not supported.
     */
    public void execSQL(String sql)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Invalid SQL throws SQLException instead of returning a status, so callers that need to
        // continue must catch it.
        db.execSQL(sql);
    }

    /**
     * Begins a transaction in Exclusive mode.
     */
    public void beginTransaction()
    {
        SQLiteDatabase db = getWritableDatabase();
        // A transaction belongs to the calling thread. beginTransaction, setTransactionSuccessful
        // and endTransaction must run on the same thread, and endTransaction should sit in a
        // finally block so a thrown error still ends the transaction.
        db.beginTransaction();
    }

    /**
     * Marks the current transaction as successful. Do not do any more database work between calling
     * this and calling endTransaction. Do as little non-database work as possible in that
     * situation too. If any errors are encountered between this and endTransaction the transaction
     * will still be committed.
     */
    public void setTransactionSuccessful()
    {
        SQLiteDatabase db = getWritableDatabase();
        // Throws IllegalStateException if no transaction is open on this thread or it was already
        // marked successful.
        db.setTransactionSuccessful();
    }

    /**
     * End a transaction. See beginTransaction for notes about how to use this and when transactions
     * are committed and rolled back.
     */
    public void endTransaction()
    {
        SQLiteDatabase db = getWritableDatabase();
        // If setTransactionSuccessful was not called since beginTransaction, the changes are
        // rolled back. In nested transactions, one unmarked inner transaction rolls back the whole
        // outer one.
        db.endTransaction();
    }

    /**
     * Compiles an SQL statement into a reusable pre-compiled statement object.
     *
     * @param sql the SQL statement to compile
     * @return the compiled statement
     */
    public SQLiteStatement compileStatement(String sql)
    {
        SQLiteDatabase db = getWritableDatabase();
        // The caller owns the returned statement and should close it. It is bound to the currently
        // open database and stops working after close().
        return db.compileStatement(sql);
    }

    /**
     * Create and/or open a database, for use when writing to the database.
     *
     * @return the db object
     */
    private SQLiteDatabase getWritableDatabase()
    {
        // The first call may create the database file and run DatabaseHelper.onCreate, or run
        // onUpgrade after a version change. This can be slow, so callers should avoid the main
        // thread.
        return mOpenHelper.getWritableDatabase();
    }

    /**
     * Create and/or open a database, for use when reading from the database.
     *
     * @return the db object
     */
    private SQLiteDatabase getReadableDatabase()
    {
        return mOpenHelper.getReadableDatabase();
    }
}
