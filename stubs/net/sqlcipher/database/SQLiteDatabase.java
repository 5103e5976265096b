// Stands in for net.sqlcipher.database.SQLiteDatabase (SQLCipher for Android), whose native library
// loads only on devices. This stand-in hands every call on to android.database.sqlite.SQLiteDatabase;
// the data is not encrypted.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * An open database, backed by a plain Android SQLite database.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase mDatabase;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * SQLCipher loads its native libraries here; Android's SQLite needs none, so nothing is done.
     */
    public static void loadLibs(Context context) {
    }

    android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return mDatabase;
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDatabase.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDatabase.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDatabase.delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDatabase.rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    public String getPath() {
        return mDatabase.getPath();
    }
}
