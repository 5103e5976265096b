/*
 * Guards downloads against large transfers over mobile data. Before a download,
 * checkDataFlowMobileNetwork compares its size with a 5 MB threshold and, on a mobile network,
 * shows a three-button dialog unless the user opted out for today; the dialog's choice is passed
 * to a DownloadProceedListener. On a network change, checkDataFlowNetWorkChange adds up the bytes
 * of in-progress downloads, pauses them and posts a message to the application handler when the
 * sum passes the threshold, and it can re-queue failed downloads. Both paths read the same per-day
 * opt-out stored in YKConfig. A single shared instance is reached through getInstance.
 */
package com.velvovik.cloud.net;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Message;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;

public class DownloadNetTransformHelper {
    private static final String LOG_TAG = DownloadNetTransformHelper.class.getSimpleName();

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. The pre-download check uses >= and the network-change
     * check uses >, so exactly 5,242,880 bytes prompts before a download but does not pause
     * running tasks.
     */
    private static final long DATA_FLOW_LIMIT_MOBILE_NETWORK_MAX_SIZE_FIVE = 5 * 1024 * 1024;

    /**
     * The holder class is only initialized on the first getInstance call, and the JVM makes that
     * initialization thread-safe.
     */
    private static class SingletonHolder {
        private static final DownloadNetTransformHelper INSTANCE = new DownloadNetTransformHelper();
    }

    /**
     * Implemented by callers of checkDataFlowMobileNetwork. When no network is available, neither
     * method is called and only a toast is shown.
     */
    public interface DownloadProceedListener {
        void onDownloadProceed();

        void onDownloadCancel();
    }

    public interface DownloadNetTransformDialogListener {
        static final int DOWNLOAD_NET_TRANSFORM_DIALOG_CLICK_TYPE_NEGATIVE = 0;
        static final int DOWNLOAD_NET_TRANSFORM_DIALOG_CLICK_TYPE_NEUTRAL = 1;
        static final int DOWNLOAD_NET_TRANSFORM_DIALOG_CLICK_TYPE_POSITIVE = 2;

        void onDialogItemClick(int clickType);
    }

    private DownloadNetTransformHelper() {

    }

    public static DownloadNetTransformHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Example: a 3 MB download on mobile data proceeds at once, and so does any size on a
     * non-mobile network. An 8 MB download on mobile data shows the dialog unless the stored
     * opt-out day equals today.
     */
    public void checkDataFlowMobileNetwork(final Context context, long downLoadSize, final DownloadProceedListener listener) {

        if (YKUtil.isNetworkAvailableEx()) {
            if (YKUtil.isNetworkMobile(context) && downLoadSize >= DATA_FLOW_LIMIT_MOBILE_NETWORK_MAX_SIZE_FIVE) {
                // Captured once so that the neutral button saves the day the dialog was shown, not
                // the day it was clicked.
                final int today = YKUtil.getDayOfNow();
                if (YKConfig.getFileNotRemindDate(context) != today) {
                    showDownloadNetTransformDialog(context, downLoadSize, new DownloadNetTransformDialogListener() {
                        @Override
                        public void onDialogItemClick(int clickType) {
                            switch (clickType) {
                                case DOWNLOAD_NET_TRANSFORM_DIALOG_CLICK_TYPE_POSITIVE:
                                    listener.onDownloadProceed();
                                    return;
                                case DOWNLOAD_NET_TRANSFORM_DIALOG_CLICK_TYPE_NEUTRAL:
                                    // Storing today makes later checks on the same day skip the
                                    // dialog, both here and in checkDataFlowNetWorkChange.
                                    YKConfig.saveFileNotRemindDate(GKApplication.getInstance(), today);
                                    listener.onDownloadProceed();
                                    return;
                                case DOWNLOAD_NET_TRANSFORM_DIALOG_CLICK_TYPE_NEGATIVE:
                                    listener.onDownloadCancel();
                                    return;
                                // An unknown click type calls neither listener method.
                                default:
                                    return;
                            }
                        }
                    });
                } else {
                    listener.onDownloadProceed();
                }
            } else {
                listener.onDownloadProceed();
            }
        } else {
            YKUtilDialog.showCrossThreadToast(R.string.tip_net_is_not_available);
        }
    }

    /**
     * Runs after a connectivity change. On mobile data without today's opt-out, it may pause
     * downloads and re-queue failed entries. On other networks, it always re-queues failed
     * entries.
     */
    public void checkDataFlowNetWorkChange(Context context) {
        //如果是移动网络，当超过阀值，且为提醒下载，则暂停任务并提示
        if (Util.isNetworkMobile(context)) {
            if (YKConfig.getFileNotRemindDate(context) != YKUtil.getDayOfNow()) {
                // If the cursor is null, hasDownloading stays false, so no failed entries are
                // re-queued on this path.
                Cursor cursor = NetManager.getInstance().getDownloadingItems(context);
                boolean hasDownloading = false;
                if (cursor != null) {
                    long totalTask = 0;
                    if (cursor.getCount() > 0) {
                        hasDownloading = true;
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            // Full file sizes are summed, not the bytes still to transfer.
                            // Example: tasks of 3 MB and 4 MB give 7 MB, which is over the 5 MB
                            // threshold, so all tasks are paused.
                            totalTask += cursor.getLong(NetManager.COLUMNS_TOTALBYTES);
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();

                    if (totalTask > DATA_FLOW_LIMIT_MOBILE_NETWORK_MAX_SIZE_FIVE) {
                        GKApplication.getInstance().pauseDownloadTask();

                        Message msg = new Message();
                        msg.what = GKApplication.MSG_FILE_DOWNLOAD_NETWORK_CHANGED_DIALOG;
                        // The total is autoboxed to a Long, so the handler can show the size in
                        // its dialog.
                        msg.obj = totalTask;
                        GKApplication.getInstance().getHandler().sendMessage(msg);
                        DebugFlag.logInfo(LOG_TAG, "network change to mobile and handle downlading files");
                    }
                }

                // On mobile data, failed entries are re-queued only when at least one download was
                // in progress. This still happens when the total stayed under the threshold.
                if (hasDownloading) {
                    dealNetTransformDownloadErrorFile(context);
                }
            }
        } else {
            // Any non-mobile network, including no network at all, re-queues failed entries
            // without a size check.
            dealNetTransformDownloadErrorFile(context);
        }
    }

    /**
     * Every failed download entry is turned back into a fresh queued download with the same path,
     * hash, size and version.
     */
    private void dealNetTransformDownloadErrorFile(Context context) {
        Cursor cursor = NetManager.getInstance().getDownloadErrorItems(context);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int mountId = cursor.getInt(NetManager.COLUMNS_MOUNTID);
                    String downloadFullPath = cursor.getString(NetManager.COLUMNS_URI);
                    String fileHash = cursor.getString(NetManager.COLUMNS_FILEHASH);
                    long fileSize = cursor.getLong(NetManager.COLUMNS_TOTALBYTES);
                    String fileVersion = cursor.getString(NetManager.COLUMNS_FILE_VERSION);
                    int downloadType = cursor.getInt(NetManager.COLUMNS_DATA_TYPE);

                    FileData errorFileData = new FileData();
                    errorFileData.setFullpath(downloadFullPath);
                    errorFileData.setMountId(mountId);
                    //修改文件状态
                    FileDataBaseManager.getInstance().updateFileState(errorFileData,
                            DatabaseColumns.SyncStatus.CACHING);
                    // The old error row is deleted before the new row is added, so the path never
                    // has both an error row and a queued row for the same type.
                    NetManager.getInstance().deleteSpecialItem(context, downloadFullPath, downloadType);
                    NetManager.getInstance().addDownloadInfo(context, mountId, downloadFullPath, fileHash,
                            fileSize, 0, downloadType, fileVersion, null);

                    DebugFlag.logInfo(LOG_TAG, "network change to mobile and handle error files: " + downloadFullPath);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
    }

    /**
     * Converts each button press into its click-type constant for the listener. With a null
     * listener, the buttons still show but nothing is called back.
     */
    public void showDownloadNetTransformDialog(Context context, long downLoadSize,
                                               final DownloadNetTransformDialogListener listener) {
        DialogHelper helper = DialogHelper.build(context);
        helper.setMessage(context.getString(R.string.yk_library_file_multi_cache_network_tip,
                Util.formatFileSize(context, downLoadSize)))
                .setNeutralBtnStr(R.string.yk_library_file_multi_cache_dialog_neutral_text)
                .setCancelable(false);

        helper.setOnNegativeListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDialogItemClick(DownloadNetTransformDialogListener.DOWNLOAD_NET_TRANSFORM_DIALOG_CLICK_TYPE_NEGATIVE);
                }
            }
        });

        helper.setOnNeutralListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDialogItemClick(DownloadNetTransformDialogListener.DOWNLOAD_NET_TRANSFORM_DIALOG_CLICK_TYPE_NEUTRAL);
                }
            }
        });

        helper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDialogItemClick(
                            DownloadNetTransformDialogListener.DOWNLOAD_NET_TRANSFORM_DIALOG_CLICK_TYPE_POSITIVE);
                }
            }
        });

        helper.create().show();
    }


}
