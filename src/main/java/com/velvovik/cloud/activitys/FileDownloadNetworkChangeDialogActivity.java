/*
 * Dialog-style screen for the case where a network change affects file downloads. It clears the
 * matching notification, reads the cache size passed in "file_cache_size", and shows a
 * three-option dialog through DownloadNetTransformHelper. Option 0 cancels every downloading item
 * in a background task and then finishes. Option 1 saves today as the no-remind date and falls
 * through to option 2, which resumes download tasks and finishes. Back simply finishes.
 */
package com.velvovik.cloud.activitys;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.net.DownloadNetTransformHelper;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

public class FileDownloadNetworkChangeDialogActivity extends AppCompatActivity {
    private final static String LOG = "FileDownloadNetworkChangeDialogActivity";

    private AsyncTask mCancelTask;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_file_download_dialog);
        NotifyManager.clearFileDownLoadNetworkChangeNotification();
        // The cache size defaults to 0 when the extra is absent.
        long cacheSize = getIntent().getLongExtra("file_cache_size", 0);

        DownloadNetTransformHelper.getInstance().showDownloadNetTransformDialog(this, cacheSize,
                new DownloadNetTransformHelper.DownloadNetTransformDialogListener() {
                    @Override
                    public void onDialogItemClick(int position) {
                        // Any position other than 0, 1 or 2 does nothing and leaves the screen
                        // open.
                        switch (position) {
                            case 0:
                                doCancelAction();
                                break;
                            case 1:
                                int dayOfNow = YKUtil.getDayOfNow();
                                // Case 1 has no break, so after saving the date it also runs case
                                // 2: downloads resume and the screen closes.
                                YKConfig.saveFileNotRemindDate(GKApplication.getInstance(),
                                        dayOfNow);
                            case 2:
                                GKApplication.getInstance().resumeDownloadTask();
                                finish();
                                break;
                            default:
                        }
                    }
                });
    }

    private void doCancelAction() {
        UtilDialog.showDialogLoading(FileDownloadNetworkChangeDialogActivity.this,
                getString(R.string.tip_is_handling), mCancelTask);
        mCancelTask = new AsyncTask<Void, Void, Void>() {
            protected Void cancelDownloadingItems(Void... params) {
                // All ids are collected and the cursor closed before any item is changed, so the
                // cancel writes do not run over an open cursor.
                Cursor cursor = NetManager.getInstance().getDownloadingItems(
                        FileDownloadNetworkChangeDialogActivity.this);
                ArrayList<Long> localIds = new ArrayList<>();
                // A null cursor or an empty one leaves localIds empty, so nothing is cancelled and
                // the task just finishes.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            // Each row's local id is read from the column at index
                            // NetManager.COLUMNS_ID.
                            long localId = cursor.getLong(NetManager.COLUMNS_ID);
                            localIds.add(localId);
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }

                for (Long localId : localIds) {
                    NetManager.getInstance().setItemCanceled(
                            FileDownloadNetworkChangeDialogActivity.this, localId);
                    DebugFlag.logInfo(LOG, "id: " + localId);
                }
                return null;
            }

            protected void onCancelFinished(Void aVoid) {
                super.onPostExecute(aVoid);
                // The loading dialog is dismissed before finish, so it does not outlive the
                // activity.
                UtilDialog.dismissLoadingDialog(FileDownloadNetworkChangeDialogActivity.this);
                finish();
            }

            @Override
            protected Void doInBackground(Void... params) {
                return cancelDownloadingItems(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onCancelFinished(aVoid);
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running cancel pass; a cancelled AsyncTask skips onPostExecute,
        // so finish and the dialog dismissal are not run by it.
        if (mCancelTask != null) {
            mCancelTask.cancel(true);
        }
    }
}
