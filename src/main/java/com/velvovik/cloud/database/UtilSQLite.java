/*
 * Wraps the common Android SQLite and SQLCipher database calls behind one shared instance, and
 * holds the table and database file names used elsewhere. Most operations come in pairs with the
 * same body: a plain one taking android.database.sqlite.SQLiteDatabase and a cipher one taking
 * net.sqlcipher.database.SQLiteDatabase. The write and query wrappers catch any exception, log it
 * through DebugFlag.logDB under one tag and return normally. Callers therefore learn of a failure
 * only from a null cursor, or not at all. Query wrappers return an open cursor already moved to
 * its first row, and the caller must close it.
 */
package com.velvovik.cloud.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvovik.library.util.DebugFlag;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class UtilSQLite
{

    /**
     * SQLite's built-in catalog table, with one row per table, index, view and trigger and the
     * owning table's name in tbl_name; both existence checks query it.
     */
    private static final String SQLITE_MASTER_TABLE = "sqlite_master";
    public static final String CHAT_TABLE_NAME_DIALOG_LIST = "dialog_list";
    /**
     * Pattern for String.format, giving one table name per value: formatting with "42" yields
     * "dialog_42".
     */
    public static final String CHAT_TABLE_NAME_DIALOG_FORMAT = "dialog_%s";
    /**
     * Formatting with "42" yields "dialog_dynamic_42".
     */
    public static final String CHAT_TABLE_NAME_DIALOG_DYNAMIC_FORMAT = "dialog_dynamic_%s";
    public static final String CHAT_TABLE_NAME_DIALOG_PIECES = "dialog_pieces";
    public static final String FILE_TABLE_NAME_SYNC = "file_sync";
    public static final String MEMBER_TABLE_CONTACT_GROUP = "contact_group";
    public static final String MEMBER_TABLE_CONTACT_MEMBERS = "contact_member";
    public static final String MEMBER_TABLE_CONTACT_GROUP_IN_LIBRARY = "contact_group_in_library";
    public static final String MEMBER_TABLE_CONTACT_MEMBERS_IN_LIBRARY =
            "contact_member_in_library";
    public static final String MEMBER_TABLE_CONTACT_MEMBERS_IN_GROUP = "contact_member_in_group";
    public static final String MEMBER_TABLE_COMMON_CONTACT = "common_contact";

    public static final String COMPARE_TABLE_NAME_ENT = "compare_ent";
    public static final String COMPARE_TABLE_NAME_SHARE = "compare_share";
    public static final String COMPARE_TABLE_NAME_VERSION = "compare_version";
    public static final String COMPARE_TABLE_NAME_GROUP_FOLDER_PERMISSION =
            "group_folder_permission";
    public static final String COMPARE_TABLE_NAME_MEMBER_FOLDER_PERMISSION =
            "member_folder_permission";
    public static final String COMPARE_TABLE_NAME_MOUNTS = "compare_mounts";
    public static final String COMPARE_TABLE_NAME_MOUNTS_RELATIVE = "compare_mounts_relative";
    public static final String COMPARE_TABLE_NAME_SHORT_CUTS = "compare_short_cuts";
    public static final String COMPARE_TABLE_NAME_SYNC = "compare_sync";


    public static final String DB_NAME_MOUNTS = "mounts.db";
    public static final String DB_NAME_DIALOG_MESSAGE = "dialogmessage.db";

    public static final String DB_NAME_CHAT = "cipher_chat3.db";


    private static final String LOG_TAG = "SQLiteUtil";

    /**
     * Initialization-on-demand holder: the JVM initializes this class once, under its own lock, on
     * the first getInstance call, so concurrent first calls still see one instance.
     */
    private static class SingletonHolder
    {

        private static final UtilSQLite INSTANCE = new UtilSQLite();
    }

    /**
     * Private, so getInstance is the only way to reach the shared instance.
     */
    private UtilSQLite()
    {
    }

    public static UtilSQLite getInstance()
    {

        return SingletonHolder.INSTANCE;
    }

    /**
     * 根据表名，判断表是否存在
     *
     * @param tableName
     * @param database
     * @return
     */
    public boolean isTableExists(String tableName, android.database.sqlite.SQLiteDatabase database)
    {

        // Looks up sqlite_master rows whose tbl_name equals the name, with limit "1", so the count
        // is 0 or 1. The filter does not check type, so an index or trigger row tied to that table
        // also matches. If the query throws, openQuery returns null and the result stays false,
        // the same answer as for a missing table.
        boolean result = false;
        String selection = "(tbl_name=?)";
        Cursor cursor = openQuery(SQLITE_MASTER_TABLE, null, selection, new String[]{tableName}, "1",
                database, null, null);
        if (cursor != null)
        {
            // The cursor is closed here because openQuery leaves closing to its caller.
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }

    /**
     * 根据表名，判断表是否存在
     *
     * @param tableName
     * @param database
     * @return
     */
    public boolean isCipherTableExists(String tableName, SQLiteDatabase database)
    {

        // Same lookup as isTableExists, run through cipherOpenQuery against an SQLCipher database;
        // a failed query also reads as false.
        boolean result = false;
        String selection = "(tbl_name=?)";
        Cursor cursor = cipherOpenQuery(SQLITE_MASTER_TABLE, null, selection, new String[]{tableName},
                "1", database, null, null);
        if (cursor != null)
        {
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }


    /**
     * 插入数据
     *
     * @param table
     * @param nullColumnHack
     * @param data
     * @param database
     */
    public void insert(String table, String nullColumnHack,
                       ArrayList<ContentValues> data, android.database.sqlite.SQLiteDatabase database)
    {

        // All rows go in one transaction. The inner catch swallows a failing row's exception, so
        // that row is skipped and the rest still commit. For example, with 5 values where the 3rd
        // breaks a constraint, 4 rows are stored.
        try
        {
            database.beginTransaction();
            for (ContentValues contentValues : data)
            {
                try
                {
                    database.insert(table, nullColumnHack, contentValues);
                } catch (Exception e)
                {
                }
            }
            // Reached only when the loop finishes. An exception outside the per-row catch, such as
            // from a null list, skips it, and the outer catch logs instead.
            database.setTransactionSuccessful();
        } catch (Exception e)
        {
            DebugFlag.logDB(LOG_TAG, "insert:" + e.getMessage());
        } finally
        {
            // endTransaction commits if setTransactionSuccessful was called and otherwise rolls
            // back everything inserted in this call.
            database.endTransaction();
        }
    }

    /**
     * 插入数据
     *
     * @param table
     * @param nullColumnHack
     * @param data
     */
    public void cipherInsert(String table, String nullColumnHack,
                           ArrayList<ContentValues> data, SQLiteDatabase database)
    {

        // Same one-transaction, skip-failing-rows batch as the plain insert, run on an SQLCipher
        // database.
        try
        {
            database.beginTransaction();
            for (ContentValues contentValues : data)
            {
                try
                {
                    database.insert(table, nullColumnHack, contentValues);
                } catch (Exception e)
                {
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e)
        {
            DebugFlag.logDB(LOG_TAG, "insert:" + e.getMessage());
        } finally
        {
            database.endTransaction();
        }
    }

    public void insert(String table, String nullColumnHack,
                       ContentValues data, android.database.sqlite.SQLiteDatabase database)
    {

        // The row id that insert returns is discarded and any exception is only logged, so the
        // caller cannot tell whether the row was written.
        try
        {
            database.insert(table, nullColumnHack, data);
        } catch (Exception e)
        {

            DebugFlag.logDB(LOG_TAG, "insert:" + e.getMessage());
        }
    }

    public void cipherInsert(String table, String nullColumnHack,
                             ContentValues data, SQLiteDatabase database)
    {

        // SQLCipher counterpart of the single-row insert, with the same discarded row id and
        // logged-only failure.
        try
        {
            database.insert(table, nullColumnHack, data);
        } catch (Exception e)
        {

            DebugFlag.logDB(LOG_TAG, "insert:" + e.getMessage());
        }
    }

    /**
     * 更新数据
     *
     * @param table
     * @param data
     * @param whereClause
     * @param whereArgs
     * @param database
     */
    public void update(String table, ContentValues data,
                       String whereClause, String[] whereArgs,
                       android.database.sqlite.SQLiteDatabase database)
    {

        // The affected-row count is dropped; a null whereClause updates every row of the table.
        try
        {
            database.update(table, data, whereClause, whereArgs);
        } catch (Exception e)
        {
            DebugFlag.logDB(LOG_TAG, "upate:" + e.getMessage());
        }
    }

    public void cipherUpdate(String table, ContentValues data,
                             String whereClause, String[] whereArgs, SQLiteDatabase database)
    {

        // SQLCipher counterpart of update, with the same dropped count and logged-only failure.
        try
        {
            database.update(table, data, whereClause, whereArgs);
        } catch (Exception e)
        {
            DebugFlag.logDB(LOG_TAG, "upate:" + e.getMessage());
        }
    }


    /**
     * 删除数据
     *
     * @param table
     * @param whereClause
     * @param whereArgs
     * @param database
     */
    public void delete(String table, String whereClause,
                       String[] whereArgs, android.database.sqlite.SQLiteDatabase database)
    {

        // The deleted-row count is dropped; a null whereClause deletes every row of the table.
        try
        {
            database.delete(table, whereClause, whereArgs);
        } catch (Exception e)
        {

            DebugFlag.logDB(LOG_TAG, "delete:" + e.getMessage());
        }
    }

    public void cipherDelete(String table, String whereClause,
                             String[] whereArgs, SQLiteDatabase database)
    {

        // SQLCipher counterpart of delete.
        try
        {
            database.delete(table, whereClause, whereArgs);
        } catch (Exception e)
        {

            DebugFlag.logDB(LOG_TAG, "delete:" + e.getMessage());
        }
    }

    /**
     * 查询数据
     *
     * @param table
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param limit
     * @param database
     * @param orderBy
     * @param groupBy
     * @return
     */
    public Cursor openQuery(String table, String[] columns, String selection,
                            String[] selectionArgs, String limit,
                            android.database.sqlite.SQLiteDatabase database,
                            String orderBy, String groupBy)
    {

        // The arguments go to query in the order table, columns, selection, args, groupBy, having
        // (always null here), orderBy, limit, where limit is text such as "1". The result is null
        // only when query throws. Otherwise the cursor has been moved to its first row, and
        // moveToFirst returns false on an empty result, so callers check getCount or the cursor
        // state before reading. The caller owns the cursor and must close it.
        Cursor cursor = null;
        try
        {
            cursor = database.query(table, columns, selection, selectionArgs,
                    groupBy, null, orderBy, limit);
            cursor.moveToFirst();
        } catch (Exception e)
        {
            DebugFlag.logDB(LOG_TAG, "openQuery:" + e.getMessage());
        }
        return cursor;
    }

    public Cursor cipherOpenQuery(String table, String[] columns, String selection,
                            String[] selectionArgs, String limit, SQLiteDatabase database,
                            String orderBy, String groupBy)
    {

        // SQLCipher counterpart of openQuery: it returns null only if query throws, and the caller
        // must close the cursor.
        Cursor cursor = null;
        try
        {
            cursor = database.query(table, columns, selection, selectionArgs,
                    groupBy, null, orderBy, limit);
            cursor.moveToFirst();
        } catch (Exception e)
        {
            DebugFlag.logDB(LOG_TAG, "openQuery:" + e.getMessage());
        }
        return cursor;
    }

    /**
     * 执行sql语句
     *
     * @param sql
     * @param database
     */
    public void execQuery(String sql, android.database.sqlite.SQLiteDatabase database)
    {

        // For statements that return no rows, such as CREATE or DROP. execSQL runs one statement,
        // and any error is logged rather than thrown.
        try
        {
            database.execSQL(sql);
        } catch (Exception e)
        {

            DebugFlag.logDB(LOG_TAG, "execQuery:" + e.getMessage());
        }
    }

    public void cipherExecQuery(String sql, SQLiteDatabase database)
    {

        // SQLCipher counterpart of execQuery, also logging instead of throwing.
        try
        {
            database.execSQL(sql);
        } catch (Exception e)
        {

            DebugFlag.logDB(LOG_TAG, "execQuery:" + e.getMessage());
        }
    }


    public Cursor cipherOpenRawQuery(String sql, String[] selectionArgs, SQLiteDatabase database)
    {

        // Runs caller-written SQL with ? placeholders bound from selectionArgs. Like the other
        // query wrappers, it returns null on failure and positions the cursor at the first row.
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
        } catch (Exception e)
        {
            DebugFlag.logDB(LOG_TAG, "openRawQuery:" + e.getMessage());
        }
        return cursor;
    }

    /**
     * 查询数据
     *
     * @param sql
     * @param selectionArgs
     * @param database
     * @return
     */
    public Cursor openRawQuery(String sql, String[] selectionArgs,
                               android.database.sqlite.SQLiteDatabase database)
    {

        // Plain-database counterpart of cipherOpenRawQuery; the caller must close the returned
        // cursor.
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
        } catch (Exception e)
        {
            DebugFlag.logDB(LOG_TAG, "openRawQuery:" + e.getMessage());
        }
        return cursor;
    }


    /**
     * 查询数据库所有表名
     *
     * @param database
     * @return
     */
    public ArrayList<String> getTables(SQLiteDatabase database)
    {

        // Its parameter is an SQLCipher database, like getCipherTables. Unlike the other wrappers
        // there is no try/catch, so a failing rawQuery throws to the caller. Every table in
        // sqlite_master is listed, including SQLite's own sqlite_sequence when it exists. An empty
        // database yields an empty list.
        String sql = "SELECT name FROM sqlite_master WHERE type='table'";
        Cursor cursor = database.rawQuery(sql, null);
        ArrayList<String> result = new ArrayList<>();
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                // The getCount() check guards the walk from the first row to past the last,
                // reading the name column at index 0.
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    result.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }


    public ArrayList<String> getCipherTables(SQLiteDatabase database)
    {

        // Same body as getTables: it lists every table name and lets rawQuery exceptions
        // propagate.
        String sql = "SELECT name FROM sqlite_master WHERE type='table'";
        Cursor cursor = database.rawQuery(sql, null);
        ArrayList<String> result = new ArrayList<>();
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    result.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }
}
