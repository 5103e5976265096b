package com.velvovik.cloud.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

/**
 * List adapter over transfer rows of the netinfo table (DatabaseColumns.NetColumns), read with
 * all columns in table order: TransManagerActivity reads uri, mimetype, status and type by their
 * index. Subclasses draw the rows.
 */
public abstract class TransCursorAdapter extends CursorAdapter {

    public TransCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }
}
