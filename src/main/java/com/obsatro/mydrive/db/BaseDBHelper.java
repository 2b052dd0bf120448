/*
 * Wraps one SQLiteOpenHelper and forwards each insert, update, delete, query, raw SQL and
 * transaction call to the SQLiteDatabase it opens. Every method fetches the database again on each
 * call: reads use the readable database, and writes, rawQuery, transactions and compiled
 * statements use the writable one. Because the helper keeps its open database, these calls share
 * one connection until close() is called.
 */
package com.obsatro.mydrive.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class BaseDBHelper {

    /**
     * Owned by this object and closed by close(); a later call reopens the database through the
     * helper.
     */
    private final SQLiteOpenHelper mOpenHelper;

    /**
     * Package-private, so only code in this package, such as DBHelper, can build one.
     */
    BaseDBHelper(SQLiteOpenHelper openHelper) {
        mOpenHelper = openHelper;
    }

    public void close() {
        mOpenHelper.close();
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        return this.getWritableDatabase().update(table, values, where, whereArgs);
    }

    public int delete(String table, String where, String[] whereArgs) {
        return this.getWritableDatabase().delete(table, where, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return this.getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return this.getWritableDatabase().replace(table, nullColumnHack, values);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return this.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor queryLimit(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return this.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor queryDistinct(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Passes true for DISTINCT and null for LIMIT, so duplicate rows are dropped and all
        // matches are returned.
        return this.getReadableDatabase().query(true, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return this.getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        this.getWritableDatabase().execSQL(sql);
    }

    /**
     * beginTransaction, setTransactionSuccessful and endTransaction must run on one connection, so
     * close() must not be called between them.
     */
    public void beginTransaction() {
        this.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        this.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        this.getWritableDatabase().endTransaction();
    }

    /**
     * The statement belongs to the open database, so it stops working once close() closes the
     * helper.
     */
    public SQLiteStatement compileStatement(String sql) {
        return this.getWritableDatabase().compileStatement(sql);
    }

    private SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    private SQLiteDatabase getReadableDatabase() {
        return mOpenHelper.getReadableDatabase();
    }
}
