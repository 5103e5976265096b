/*
 * Lists file transfers from one MergeCursor built from NetManager's upload, download and completed
 * cursors. Tapping a finished row whose type is 2 opens its local file through AppNavigator. The
 * adapter owns the merged cursor, and onDestroy closes it before the activity is torn down.
 */
package com.velvovik.cloud.activitys;

import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import com.velvovik.cloud.R;

import com.velvovik.cloud.adapter.TransCursorAdapter;
import com.velvovik.cloud.helper.AppNavigator;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.library.activitys.BaseActionBarActivity;

import java.io.File;

public class TransManagerActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_layout_commen);
        // Running uploads and downloads, then the finished ones.
        ListView list = (ListView) findViewById(R.id.list);
        // Rows keep the order of the cursor array, so a list position maps directly onto a
        // position in the merged cursor, as onItemClick relies on.
        list.setAdapter(new TransCursorAdapter(this, new MergeCursor(new Cursor[]{
                NetManager.getInstance().getUploadCursor(this), NetManager.getInstance().getDownloadCursor(this),
                NetManager.getInstance().getCompleteCursor(this)})));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        // The cursor is closed before super.onDestroy; closing a MergeCursor also closes each
        // cursor it wraps.
        ListView list = (ListView) findViewById(R.id.list);
        TransCursorAdapter adapter = (TransCursorAdapter) list.getAdapter();
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> aParent, View aView, int aPosition,
                            long aId) {
        TransCursorAdapter adapter = (TransCursorAdapter) aParent.getAdapter();
        Cursor cursor = adapter.getCursor();
        // moveToPosition returns false for a position outside the merged cursor, and then nothing
        // is opened.
        if (cursor.moveToPosition(aPosition)) {
            openItem(cursor);
        }
    }

    private void openItem(Cursor aCursor) {
        // Only rows with status 4 are opened.
        int status = aCursor.getInt(NetManager.COLUMNS_STATUS);
        if (status == 4) {
            int direction = aCursor.getInt(NetManager.COLUMNS_TYPE);

            // Only rows whose type column is 2 are opened as local files.
            if (direction == 2) {
                String localPath = aCursor.getString(NetManager.COLUMNS_URI);
                Uri uri = Uri.parse(localPath);

                // A URI with no scheme is treated as a plain file path. For example,
                // "/sdcard/a.txt" becomes a file URI if that file exists; otherwise the tap does
                // nothing.
                if (uri.getScheme() == null) {
                    File file = new File(localPath);

                    if (!file.exists()) {
                        return;
                    }

                    uri = Uri.fromFile(file);
                }

                // The row's MIME type lets AppNavigator choose a viewer for the file.
                AppNavigator.openFile(this, uri, aCursor.getString(NetManager.COLUMNS_MIMETYPE));
            } else {
                aCursor.getString(NetManager.COLUMNS_FILEHASH);
                aCursor.getString(NetManager.COLUMNS_TITLE);
            }
        }
    }


}
