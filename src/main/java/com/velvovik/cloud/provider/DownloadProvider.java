/*
 * Serves two SQLite tables, netinfo and account, as a ContentProvider under one authority. Each
 * query, update and delete call maps its URI to a table through the shared static matcher. For an
 * item URI it also appends an _id condition to the caller's selection. Writes call notifyChange on
 * the request URI, and query registers its cursor on that URI, so observers of a URI are told when
 * a write goes through it.
 */
package com.velvovik.cloud.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.velvovik.cloud.database.DataBaseHelper;
import com.velvovik.cloud.database.DatabaseColumns;

public class DownloadProvider extends ContentProvider {
	private DataBaseHelper mOpenHelper; 

	/**
	 * Maps paths under the single authority to the codes below; any other path gives NO_MATCH,
	 * which reaches each method's default branch and throws.
	 */
	private static final UriMatcher mUriMatcher;
	private static final int MATCH_NET = 27;
	private static final int MATCH_NET_ITEM = 28;
	
	private static final int MATCH_ACCOUNT = 1;
	private static final int MATCH_ACCOUNT_ITEM = 2;
	
	static {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// A path ending in "/#" only matches a numeric last segment, so "account/12" gives
		// MATCH_ACCOUNT_ITEM while "account/abc" matches nothing.
		mUriMatcher.addURI("com.velvovik.yunku3.downloadprovider", "netinfo",
				MATCH_NET);
		mUriMatcher.addURI("com.velvovik.yunku3.downloadprovider", "netinfo" + "/#",
				MATCH_NET_ITEM);
		mUriMatcher.addURI("com.velvovik.yunku3.downloadprovider", "account",
				MATCH_ACCOUNT);
		mUriMatcher.addURI("com.velvovik.yunku3.downloadprovider", "account" + "/#",
				MATCH_ACCOUNT_ITEM);
	}
	
    @Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = "netinfo";
		SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
		switch (mUriMatcher.match(uri)) {
		case MATCH_NET:
			table = "netinfo";
			break;
		case MATCH_ACCOUNT:
			table = "account";
			break;
		case MATCH_NET_ITEM:
			table = "netinfo";
			// Joins the id to any caller condition: selection "name = ?" on .../netinfo/5 becomes
			// "name = ? AND _id = 5". A null or empty selection becomes just "_id = 5", because
			// the empty string gets no " AND ".
			if (!TextUtils.isEmpty(selection)) {
				selection += " AND ";
			}
			selection = (selection == null) ? "_id = " + ContentUris.parseId(uri)
					: selection + "_id = " + ContentUris.parseId(uri);
			break;
		case MATCH_ACCOUNT_ITEM:
			table = "account";
			if (!TextUtils.isEmpty(selection)) {
				selection += " AND ";
			}
			selection = (selection == null) ? "_id = " + ContentUris.parseId(uri)
					: selection + "_id = " + ContentUris.parseId(uri);
			break;
		default:
			throw new UnsupportedOperationException("Cannot delete that URI: " + uri);
		}

		// The row count is returned and the URI is notified even when nothing was deleted.
		int changes = writableDatabase.delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
		return changes;
	}

    @Override
	public String getType(Uri uri) {
		return null;
	}

    @Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
		String table = "account";
		switch (mUriMatcher.match(uri)) {
        case MATCH_NET:
            // Only collection URIs accept inserts; item URIs throw. A netinfo row gets the current
            // epoch milliseconds as lastmodify unless the caller supplied one, and this writes
            // into the caller's ContentValues.
            if (values.containsKey("lastmodify") == false) {
                values.put("lastmodify", System.currentTimeMillis());
            }
            table = "netinfo";
            break;
        case MATCH_ACCOUNT:
            table = "account";
            break;
        default:
            throw new UnsupportedOperationException("Cannot insert that URI: " + uri);
		}

        // SQLiteDatabase.insert returns -1 on failure, and then no URI is returned.
        long rowId = writableDatabase.insert(table, null, values);
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // An account insert answers with the request URI plus the new id. A netinfo insert builds
        // its answer from the NetColumns content URI instead.
        if (table.equals("account")) {
            return ContentUris.withAppendedId(uri, rowId);
        }
        return Uri.parse(DatabaseColumns.NetColumns.CONTENT_URI + "/" + rowId);
	}

    @Override
	public boolean onCreate() {
		try {
			// Opening the writable database here creates or upgrades it at startup, so an
			// SQLiteException shows up now rather than on first use.
			mOpenHelper = DataBaseHelper.getProviderDB(getContext());
			mOpenHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			// After a failure the helper is closed and cleared, yet onCreate still returns true.
			if (mOpenHelper != null) {
				mOpenHelper.close();
				mOpenHelper = null;
			}

		}

		return true;
	}

    @Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		String table = "netinfo";
		switch (mUriMatcher.match(uri)) {
		case MATCH_NET:
			table = "netinfo";
			break;
		case MATCH_ACCOUNT:
			table = "account";
			break;
		case MATCH_NET_ITEM:
			table = "netinfo";
			if (!TextUtils.isEmpty(selection)) {
				selection += " AND ";
			}
			// Path segment 0 is the table name and segment 1 is the id. The matcher has already
			// checked that segment 1 is all digits.
			selection = (selection == null) ? "_id = " + uri.getPathSegments().get(1)
					: selection + "_id = " + uri.getPathSegments().get(1);
			break;
		case MATCH_ACCOUNT_ITEM:
			table = "account";
			if (!TextUtils.isEmpty(selection)) {
				selection += " AND ";
			}
			selection = (selection == null) ? "_id = " + uri.getPathSegments().get(1)
					: selection + "_id = " + uri.getPathSegments().get(1);
			break;
		default:
			throw new UnsupportedOperationException("Cannot query that URI: " + uri);
		}
		qb.setTables(table);
		// The writable database also serves reads here.
		SQLiteDatabase readableDatabase = mOpenHelper.getWritableDatabase();
        Cursor c = qb.query(readableDatabase, projection, selection, selectionArgs,
                null, null, sortOrder);
        // The cursor is tied to this URI, so a later notifyChange on it, such as one from insert,
        // update or delete, tells the cursor's observers to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

    @Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String table = "netinfo";
		SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
		switch (mUriMatcher.match(uri)) {
		case MATCH_NET:
			table = "netinfo";
			break;
		case MATCH_ACCOUNT:
			table = "account";
			break;
		case MATCH_NET_ITEM:
			table = "netinfo";
			if (!TextUtils.isEmpty(selection)) {
				selection += " AND ";
			}
			selection = (selection == null) ? "_id = " + uri.getPathSegments().get(1)
					: selection + "_id = " + uri.getPathSegments().get(1);
			break;
		case MATCH_ACCOUNT_ITEM:
			table = "account";
			if (!TextUtils.isEmpty(selection)) {
				selection += " AND ";
			}
			selection = (selection == null) ? "_id = " + uri.getPathSegments().get(1)
					: selection + "_id = " + uri.getPathSegments().get(1);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update that URI: " + uri);
		}
        // only net rows carry a modification time
        if (table.equals("netinfo")) {
            if (values.containsKey("lastmodify") == false) {
                values.put("lastmodify", System.currentTimeMillis());
            }
        }

        int changes = writableDatabase.update(table, values, selection, selectionArgs);
        // Observers of the request URI are notified whatever the number of changed rows, zero
        // included.
        getContext().getContentResolver().notifyChange(uri, null);
        return changes;
	}

}
