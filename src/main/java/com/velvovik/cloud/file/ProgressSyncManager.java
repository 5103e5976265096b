/*
 * Polls a download/upload queue every 500 ms and shows each task's status on list rows, or on a
 * single preview dialog, through a progress bar, state text and retry button. createTimerTask
 * builds one TimeTaskRunnable per row view and stores it in a map keyed by that view. sync posts
 * that runnable on the Handler, and it reposts itself until stop is called. Each tick reads the
 * tag on the progress bar to choose a query and reads the status from the first cursor row. When a
 * task finishes, fails or is canceled, the tick updates the adapter item, the local database and
 * the views.
 */
package com.velvovik.cloud.file;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.ProgressDialogFileSyncData;
import com.velvovik.cloud.data.ProgressLibraryFileSyncData;
import com.velvovik.cloud.data.ProgressSyncData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.FileDataBaseManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.HashMap;

public class ProgressSyncManager {
    private static final String TAG = "ProgressSyncManager";
    /**
     * Used both as the delay before the first tick and as the interval between later ticks, in
     * milliseconds.
     */
    private static final int TIMER_FREQUENT_PERIOD = 500;
    /**
     * Returned by isPause and written only under mPauseWorkLock by setPauseAllWork.
     */
    private boolean mPauseWork;
    /**
     * Lock shared by setPauseAllWork and every tick's body, so a pause change never interleaves
     * with a tick.
     */
    private final Object mPauseWorkLock = new Object();
    /**
     * put replaces any earlier runnable when createTimerTask is called again for the same view.
     */
    private HashMap<View, TimeTaskRunnable> mTaskMap = new HashMap<View, TimeTaskRunnable>();
    /**
     * Set only by the list constructor; the list sync types read rows from it by position.
     */
    private BaseAdapter mAdapter;
    /**
     * Set only by the dialog constructor, together with object; only the
     * CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG type dismisses it.
     */
    private Dialog mDialog;
    /**
     * Cast to FileData when a preview cache succeeds, so callers of the dialog constructor are
     * expected to pass a FileData.
     */
    private Object object;
    private Handler mHandler = new Handler();

    public ProgressSyncManager(BaseAdapter adapter){
        this.mAdapter = adapter;
    }

    public ProgressSyncManager(Dialog dialog,Object object) {
        this.mDialog = dialog;
        this.object = object;
    }

    public boolean isPause() {
        return mPauseWork;
    }

    /**
     * Clearing the flag wakes any thread waiting on the lock; setting it wakes no one.
     */
    public void setPauseAllWork(boolean pause) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pause;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Must run before sync for the same view, because sync uses the map lookup without a null
     * check. Passing 0 for reActionBtnId means the row has no retry button.
     */
    public void createTimerTask(View itemRootView, int progressBarId, int stateTextId, int reActionBtnId) {
        TimeTaskRunnable timeTaskRunnable = new TimeTaskRunnable(itemRootView, progressBarId, stateTextId, reActionBtnId);
        mTaskMap.put(itemRootView, timeTaskRunnable);
    }

    /**
     * The first tick comes one period later; a runnable already marked running is not posted
     * again.
     */
    public void sync(View itemRootView) {
        TimeTaskRunnable runnable = mTaskMap.get(itemRootView);
        if (!runnable.isRunning()) {
            mHandler.postDelayed(runnable, TIMER_FREQUENT_PERIOD);//开始执行
        }
    }

    /**
     * Does nothing for a view with no runnable or one that is not running.
     */
    public void stop(View itemRootView) {
        TimeTaskRunnable runnable = mTaskMap.get(itemRootView);
        if (runnable != null) {
            if (runnable.isRunning()) {
                runnable.stop();
            }
        }
    }

    public class TimeTaskRunnable implements Runnable {
        private boolean isStopped;
        private View mItemRootView;
        private ProgressBar mProgressBar;
        private TextView mStateText;
        private View mReActionBtn;
        private boolean isRunning = false;

        public TimeTaskRunnable(View itemRootView, int progressBarId, int stateTextId, int reActionBtnId) {
            this.mItemRootView = itemRootView;
            // Views are looked up once, when the runnable is built. The state text may be absent
            // from a layout, so every use of it checks for null.
            mProgressBar = (ProgressBar) itemRootView.findViewById(progressBarId);
            mStateText = (TextView) itemRootView.findViewById(stateTextId);
            if (reActionBtnId != 0) {
                mReActionBtn = itemRootView.findViewById(reActionBtnId);
            }
        }

        /**
         * The adapter position is read from the row view's tag, which is expected to be an
         * Integer; a missing view or tag gives -1.
         */
        public int getPosition() {
            if (mItemRootView == null || mItemRootView.getTag() == null) {
                return -1;
            }
            try {
                return (Integer) mItemRootView.getTag();
            } catch (NumberFormatException exception) {
                return -1;
            }
        }

        public boolean isRunning() {
            return isRunning;
        }

        @Override
        public void run() {
            // The whole query and view update happens under the pause lock; only the repost at the
            // end is outside it.
            synchronized (mPauseWorkLock) {
                isRunning = true;
                isStopped = false;
                // The progress bar's tag describes the task. Its type selects the query and the
                // subclass to cast to: list downloads use full path and mount id, list uploads
                // also use the file hash, and dialog messages use dialog id and hash.
                ProgressSyncData tag = (ProgressSyncData) mProgressBar.getTag();
                Cursor cursor = null;
                if (tag.getType().equals(ProgressSyncData.SyncType.CACHE_FILE_LIST)) {
                    ProgressLibraryFileSyncData data = (ProgressLibraryFileSyncData) tag;
                    cursor = NetManager.getInstance().getDownloadingItem(CustomApplication.getInstance(),data.getFullPath(),
                            data.getMountId());
                } else if (tag.getType().equals(ProgressSyncData.SyncType.UPLOAD_FILE_LIST)) {
                    ProgressLibraryFileSyncData data = (ProgressLibraryFileSyncData) tag;
                    cursor = NetManager.getInstance().getUploadingItem(CustomApplication.getInstance(), data.getFullPath(),
                            data.getMountId(), tag.getFileHash());
                } else if (tag.getType().equals(ProgressSyncData.SyncType.UPLOAD_DIALOG_MESSAGE)) {
                    ProgressDialogFileSyncData data = (ProgressDialogFileSyncData) tag;
                    cursor = NetManager.getInstance().getDialogUploadingItem(GKApplication.getInstance(), data.getDialogId(), tag.getFileHash());
                }else if (tag.getType().equals(ProgressSyncData.SyncType.CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG)){
                    ProgressLibraryFileSyncData data = (ProgressLibraryFileSyncData) tag;
                    cursor = NetManager.getInstance().getDownloadingItem(CustomApplication.getInstance(),data.getFullPath(),
                            data.getMountId());
                }

                // A null cursor, from an unmatched type or a query that returned none, stops
                // polling and leaves the views unchanged; so does an empty cursor.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            // Only the first row is read.
                            int state = cursor.getInt(NetManager.COLUMNS_STATUS);
                            long total = cursor.getLong(NetManager.COLUMNS_TOTALBYTES);
                            long uploaded = cursor.getLong(NetManager.COLUMNS_CURRENTBYTES);
                            String error = cursor.getString(NetManager.COLUMNS_ERROR_DESCRIPTION);
                            // Status 4 leads to the success view and 5 to the error view. Status 3
                            // shows progress, 6 shows the cancel view, and any other value shows
                            // an indeterminate bar. Each of 4, 5 and 6 ends polling.
                            if (state == 4) {
                                showSuccessView(tag);
                                stop();
                            } else if (state == 5) {
                                // The position is read before the error view runs. For dialog
                                // messages, both the row item and the chat database get status 3,
                                // matched by dialog id and the creation dateline from the cursor.
                                // For list uploads, the item and the file table are set to
                                // UPLOADING_ERROR, using the cursor's mount id and server path.
                                int position = getPosition();
                                stop();
                                showErrorView(tag.getType(), error);
                                if (tag.getType().equals(ProgressSyncData.SyncType.UPLOAD_DIALOG_MESSAGE)) {
                                    String dialogId = cursor.getString(NetManager.COLUMNS_DIALOG_ID);
                                    if (!TextUtils.isEmpty(dialogId)) {
                                        DialogMessageData mdata = (DialogMessageData) mAdapter.getItem(position);
                                        if (mdata != null) {
                                            long dateline = cursor.getLong(NetManager.COLUMNS_CREATE_DATELINE);
                                            mdata.setStatus(3);
                                            ChatDataBaseManager.getInstance().updateMessageState(dialogId, dateline,
                                                    3);
                                        }

                                    }
                                } else if (tag.getType().equals(ProgressSyncData.SyncType.UPLOAD_FILE_LIST)) {
                                    FileData mdata = (FileData) mAdapter.getItem(position);
                                    if (mdata != null) {
                                        int mountId = cursor.getInt(NetManager.COLUMNS_MOUNTID);
                                        String fullPath = cursor.getString(NetManager.COLUMNS_SERVERPATH);
                                        mdata.setState(DatabaseColumns.SyncStatus.UPLOADING_ERROR.ordinal());
                                        FileDataBaseManager.getInstance().updateFileSyncStateFromDataBase(mountId, fullPath, DatabaseColumns.SyncStatus.UPLOADING_ERROR);
                                    }
                                }

                            } else if (state == 3) {
                                // For example, 512 of 2048 bytes gives 0.25, shown as 25. If total
                                // is 0, the float quotient is Infinity, or NaN when uploaded is
                                // also 0, and the int cast then yields Integer.MAX_VALUE or 0.
                                float percent = (float) uploaded / total;
                                showRunningVIew((int) (percent * 100), tag);
                            } else if (state == 6) {
                                showCancelView(tag);
                                stop();
                            } else {
                                // Only the preview dialog keeps its state text visible while
                                // waiting.
                                mProgressBar.setIndeterminate(true);
                                if (mStateText != null) {
                                    if (tag.getType().equals(ProgressSyncData.SyncType.CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG)){
                                        mStateText.setVisibility(View.VISIBLE);
                                    }else {
                                        mStateText.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } else {
                        stop();
                    }
                    // Each tick opens a fresh cursor and closes it here.
                    cursor.close();
                } else {
                    stop();
                }
            }

            // A stop call earlier in this tick sets isStopped, so the runnable is not posted
            // again; otherwise the next tick is scheduled.
            if (!isStopped) {
                mHandler.postDelayed(this, TIMER_FREQUENT_PERIOD);
            }
        }

        //显示正在进行时状态
        private void showRunningVIew(int percent, ProgressSyncData tag) {
            // Switches the bar back to determinate, in case a waiting tick had made it
            // indeterminate.
            mProgressBar.setIndeterminate(false);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(percent);
            if (mStateText != null) {
                if (tag.getType().equals(ProgressSyncData.SyncType.CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG)){
                    mStateText.setVisibility(View.VISIBLE);
                }else {
                    mStateText.setVisibility(View.GONE);
                }
            }
        }

        //显示完成状态
        private void showSuccessView(ProgressSyncData tag) {
            // An upload success marks the item SYNCED only in memory, then copies the uuid hash
            // from the database record for the same path and mount id when one exists.
            if (tag.getType().equals(ProgressSyncData.SyncType.UPLOAD_FILE_LIST)) {        // 上传
                int position = getPosition();
                FileData data = (FileData) mAdapter.getItem(position);
                if (data == null) {
                    return;
                }
                FileData fileByPath = FileDataBaseManager.getInstance().getFileByPath(data.getFullpath(), data.getMountId());
                data.setState(DatabaseColumns.SyncStatus.SYNCED.ordinal());
                if (fileByPath != null) {
                    data.setUuidHash(fileByPath.getUuidHash());
                }
            } else if (tag.getType().equals(ProgressSyncData.SyncType.CACHE_FILE_LIST)) {   // 缓存
                int position = getPosition();
                FileData data = (FileData) mAdapter.getItem(position);
                if (data == null) {
                    return;
                }
                FileDataBaseManager.getInstance().updateFileState(data, DatabaseColumns.SyncStatus.SYNCED);
            } else if (tag.getType().equals(ProgressSyncData.SyncType.UPLOAD_DIALOG_MESSAGE)) { // 对话上传
                int position = getPosition();
                DialogMessageData data = (DialogMessageData) mAdapter.getItem(position);
                if (data != null) {
                    // A dialog message success only changes the in-memory status to 5.
                    data.setStatus(5);
                }
            }else if (tag.getType().equals(ProgressSyncData.SyncType.CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG)){ //单个文件预览时缓存
                // Returns before the adapter refresh because this mode is built without an
                // adapter; it dismisses the dialog and shows a success toast instead.
                FileData fileData = (FileData) object;
                if (fileData==null){
                    return;
                }
                FileDataBaseManager.getInstance().updateFileState(fileData, DatabaseColumns.SyncStatus.SYNCED);
                mDialog.dismiss();
                UtilDialog.showNormalToast(R.string.cache_success_toast);
                return;
            } else {
                // Other types change nothing and skip the refresh.
                return;
            }
            // Only the three list types reach this refresh.
            mAdapter.notifyDataSetChanged();
        }

        //显示取消状态
        private void showCancelView(ProgressSyncData tag) {
            // Only cache rows react to a cancel. The row's state goes back to SYNCED, the queue
            // entry for its path is deleted under the first download type, and the cached file at
            // the path built from its hash and name is removed.
            if (tag.getType().equals(ProgressSyncData.SyncType.CACHE_FILE_LIST)) {
                int position = getPosition();
                FileData data = (FileData) mAdapter.getItem(position);
                if (data != null) {
                    String path = YKUtil.getFileCachePath(data.getFilehash(), data.getFilename());
                    FileDataBaseManager.getInstance().updateFileState(data, DatabaseColumns.SyncStatus.SYNCED);
                    NetManager.getInstance().deleteSpecialItem(GKApplication.getInstance(),
                            data.getFullpath(),
                            Constants.DOWNLOAD_TYPE_MAP.get(0));
                    Util.deleteFile(path);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        //显示错误状态
        private void showErrorView(ProgressSyncData.SyncType type, String error) {
            // A null error becomes empty, so the equals checks below never receive null.
            if (error == null) {
                error = "";
            }
            int resId = 0;
            if (type.equals(ProgressSyncData.SyncType.UPLOAD_FILE_LIST)) {
                resId = R.string.upload_failed;
            } else if (type.equals(ProgressSyncData.SyncType.CACHE_FILE_LIST)) {
                resId = R.string.yk_file_list_item_cache_failed;
            } else if (type.equals(ProgressSyncData.SyncType.CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG)){
                mDialog.dismiss();
                UtilDialog.showNormalToast(R.string.yk_file_list_item_cache_failed);
                return;
            } else if (type.equals(ProgressSyncData.SyncType.UPLOAD_DIALOG_MESSAGE)) {
                // Dialog messages show a fail icon; resId stays 0, so the state text changes only
                // when an error string is present.
                mItemRootView.findViewById(R.id.dialog_message_normal_item_fail_iv).setVisibility(View.VISIBLE);
            }

            mProgressBar.setIndeterminate(false);
            mProgressBar.setVisibility(View.GONE);
            if (mStateText != null) {
                mStateText.setVisibility(View.VISIBLE);
                // Error text from the queue takes priority over the resource string.
                if (!error.equals("")) {
                    mStateText.setText(error);
                } else if (resId != 0) {
                    mStateText.setText(resId);
                }
                mStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, GKApplication.getInstance().getResources().getDrawable(R.drawable.signup_error), null);
            }
            // The retry button appears only when the queue gave no error text.
            if (mReActionBtn != null) {
                if (error.equals("")) {
                    mReActionBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Can be called from inside run or from outside. removeCallbacks drops any pending post,
         * and a later sync can start the runnable again.
         */
        public void stop() {
            DebugFlag.logInfo(TAG, "stop");
            isRunning = false;
            mHandler.removeCallbacks(this);
            isStopped = true;
        }

    }
}
