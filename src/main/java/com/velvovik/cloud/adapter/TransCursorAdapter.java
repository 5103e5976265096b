package com.velvovik.cloud.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velvovik.cloud.net.NetManager;
import com.velvovik.library.util.Util;

/**
 * List adapter over transfer rows of the netinfo table (DatabaseColumns.NetColumns), read with
 * all columns in table order: TransManagerActivity reads uri, mimetype, status and type by their
 * index. A row shows the title and the bytes done of the total.
 */
public class TransCursorAdapter extends CursorAdapter {

    public TransCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(NetManager.COLUMNS_TITLE));
        ((TextView) view.findViewById(android.R.id.text2)).setText(Util.formatFileSize(context, cursor.getLong(NetManager.COLUMNS_CURRENTBYTES))
                + " / " + Util.formatFileSize(context, cursor.getLong(NetManager.COLUMNS_TOTALBYTES)));
    }
}
