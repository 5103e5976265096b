/*
 * Shows a non-cancelable progress dialog while a cloud file is found locally or downloaded, then
 * hands it to a local action such as opening or sending, chosen by an integer type. The entry
 * points are handle, for remote file data, and handleOpenCacheFile, for a uri that is already
 * cached. One shared instance keeps the current activity, dialog views, type and data in fields,
 * so each new call replaces the previous operation's state. Showing the dialog registers a
 * download broadcast receiver, and dismissing it unregisters the receiver and interrupts any open
 * task. Progress values and the final handling step are routed through a main-looper handler.
 */
package com.velvovik.cloud.file;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.broadcast.NetReceiver;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.net.DownloadNetTransformHelper;
import com.velvovik.cloud.net.DownloadRunnable;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.lang.ref.WeakReference;

/**
 * Registered as the dialog's show listener, which starts listening for download broadcasts;
 * onDismiss is called from the dismiss listener that each dialog builder installs.
 */
public class HandleFileDialogManger implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    /**
     * MSG_DIALOG_PROGRESS and MSG_UPDATE_PROGRESS carry a percentage in arg1. MSG_HANDLE_FILE
     * starts local handling of mData using mType.
     */
    public static final int MSG_DIALOG_PROGRESS = 6;
    public static final int MSG_HANDLE_FILE = 7;
    private static final int MSG_UPDATE_PROGRESS = 13;
    private Dialog mDialog;
    private Activity mInstanceActivity;
    private int mType;
    private TextView mTv_DialogStatus;
    private ProgressBar mPb_DialogProgress;
    private TextView mTv_DialogCount;
    /**
     * Becomes true on the first broadcast whose status is not specially handled, so the bar is
     * switched to determinate only once.
     */
    private boolean isDownloadInited = false;
    private FileData mData;
    /**
     * Thread returned by YKUtil for the local handling work; the dismiss listeners interrupt it.
     */
    private Thread mOpenTask;
    private String LOG_TAG = HandleFileDialogManger.class.getSimpleName();
    /**
     * Only forwards each percentage as a message, so the progress bar is touched on the main
     * looper. mHandler is read when the callback runs, not when this field is built, so declaring
     * it later is fine.
     */
    private DownloadRunnable.DownloadProgressListener mDownloadListener = new DownloadRunnable.DownloadProgressListener() {
        @Override
        public void onProgressChanged(int presentValue) {
            Message msg = new Message();
            msg.what = MSG_DIALOG_PROGRESS;
            msg.arg1 = presentValue;
            mHandler.sendMessage(msg);

        }
    };
    /**
     * Runs on the main looper no matter which thread sends to it.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Instances come from getInstance, so every caller shares one set of dialog fields.
     */
    protected HandleFileDialogManger() {
    }

    private static class MyHandler extends Handler {

        /**
         * Lets the manager be collected; a message that arrives after that finds null and is
         * dropped.
         */
        private final WeakReference<HandleFileDialogManger> mManager;

        public MyHandler(HandleFileDialogManger manager) {
            super(Looper.getMainLooper());
            mManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final HandleFileDialogManger manager = mManager.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DIALOG_PROGRESS:
                    // The first progress message after each dismiss turns the bar from
                    // indeterminate to a 0..100 scale, because onDismiss resets isRunning. For
                    // example, arg1 42 sets the bar to 42 and the text to "42 %".
                    if (!manager.isRunning) {
                        manager.isRunning = true;
                        manager.mPb_DialogProgress.setIndeterminate(false);
                        manager.mPb_DialogProgress.setMax(100);
                    }
                    manager.mPb_DialogProgress.setProgress(msg.arg1);
                    manager.mTv_DialogCount.setText(msg.arg1 + " %");
                    break;
                case MSG_HANDLE_FILE:
                    // The callbacks wrap their work in runOnUiThread, so dismissal and toasts
                    // happen on the activity's UI thread.
                    manager.mOpenTask = YKUtil.handleLocalFile(manager.mInstanceActivity, new YKUtil.FileOpenListener() {
                        @Override
                        public void onHandle(int errorCode) {
                            manager.mInstanceActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    manager.checkToDismiss(manager.mDialog);
                                    // Type 5 and type 6 each get a success toast. Any other type
                                    // just closes the dialog silently.
                                    int resId = 0;
                                    if (manager.mType == 5) {
                                        resId = R.string.toast_add_cellphone_photo_success;
                                    } else if (manager.mType == 6) {
                                        resId = R.string.toast_add_to_download_file_success;
                                    } else {
                                        return;
                                    }

                                    YKUtilDialog.showCrossThreadToast(resId);
                                }
                            });
                        }

                        @Override
                        public void onError(final String msg) {
                            manager.mInstanceActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    manager.checkToDismiss(manager.mDialog);
                                    // Types 5 and 6 show fixed failure texts; other types show the
                                    // message from the handler.
                                    if (manager.mType == 5) {
                                        UtilDialog.showNormalToast(R.string.toast_add_cellphone_photo_fail);
                                    } else if (manager.mType == 6) {
                                        UtilDialog.showNormalToast(R.string.toast_add_to_download_file_fail);
                                    } else {
                                        UtilDialog.showNormalToast(msg);
                                    }
                                }
                            });


                        }
                    }, manager.mType, manager.mData);
                    break;
                // Unlike MSG_DIALOG_PROGRESS, this resets the bar's mode and maximum on every
                // message.
                case MSG_UPDATE_PROGRESS:
                    manager.mPb_DialogProgress.setIndeterminate(false);
                    manager.mPb_DialogProgress.setMax(100);
                    manager.mPb_DialogProgress.setProgress(msg.arg1);
                    manager.mTv_DialogCount.setText(msg.arg1 + " %");
                    break;
            }
        }
    }

    public static HandleFileDialogManger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes the holder class lazily and only once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final HandleFileDialogManger INSTANCE = new HandleFileDialogManger();
    }

    /**
     * Falls back to the filename when there is no path. For example, fullpath "" with filename
     * "a.txt" becomes "a.txt" before the download call.
     */
    private void checkDataPathBeforeDownload(FileData data) {
        if (TextUtils.isEmpty(data.getFullpath())) {
            data.setFullpath(data.getFilename());
        }
    }

    /**
     * Set while a dialog from doHandleAction is up; receiveDownloadData ignores broadcasts when it
     * is false.
     */
    private boolean isDialogShow;

    /**
     * mType and mInstanceActivity must be set before the dialog is shown, because
     * checkToShowDialog and onShow both read mInstanceActivity. If it were null, the dialog would
     * not appear and no receiver would be registered.
     */
    private void doHandleAction(final Activity activity, final FileData data, final int type, final int dirPermission) {
        mType = type;
        mInstanceActivity = activity;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_progressbar, null);
        mTv_DialogStatus = (TextView) view.findViewById(R.id.dialog_status_tv);
        mTv_DialogCount = (TextView) view.findViewById(R.id.dialog_progress_bar_count_tv);
        mPb_DialogProgress = (ProgressBar) view.findViewById(R.id.dialog_progress_pb);
        // Every call rebuilds the views and dialog, and the new ones replace the fields used by
        // the handler.
        mDialog = DialogHelper.build(activity)
                .setTitle(data.getFilename())
                .setCancelable(false)
                .setView(view)
                .setOnShowListener(this)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        HandleFileDialogManger.this.onDismiss(dialog);
                        if (mOpenTask != null) {
                            mOpenTask.interrupt();
                        }
                    }
                })
                .setOnNegativeListener(new DialogHelper.DialogBtnListener() {
                    @Override
                    public void onClick(final DialogInterface dialog) {
                        // Closes the dialog first, which unregisters the receiver, then asks
                        // NetManager to delete the item for this path.
                        dialog.dismiss();
                        NetManager.getInstance().deleteSpecialItem(activity, data.getFullpath(),
                                dirPermission);
                    }
                })
                .create();
        checkToShowDialog(mDialog);
        isDialogShow = true;
        this.mData = data;
        // Type 0 means opening; any other type shows the downloading text until data arrives.
        mTv_DialogStatus.setText(this.mType == 0 ? R.string.opening : R.string.tip_is_downloading);
        // A local copy with a matching hash and size skips the network. The bar spins, and local
        // handling is posted right away.
        if (YKUtil.isLocalFileExist(mData.getFilehash(), mData.getFilesize())) {
            mPb_DialogProgress.setIndeterminate(true);
            mTv_DialogStatus.setText(this.mType != 0 ? R.string.sending : R.string.opening);
            mHandler.sendEmptyMessage(MSG_HANDLE_FILE);
            return;
        }
        // Download progress reaches the dialog through mDownloadListener, and completion arrives
        // as a broadcast. With no network, the dialog is closed and a toast explains why.
        if (Util.isNetworkAvailableEx()) {
            String library_name = data.getHid();

            checkDataPathBeforeDownload(data);
            YKUtil.dealDownloadFile(activity, data.getMountId(), data.getFullpath(), data.getFilehash(), data.getFilesize(), 0,
                    library_name, dirPermission, mDownloadListener);
        } else {
            checkToDismiss(mDialog);
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
        }
    }

    /**
     * 检查并处理下载回来的文件
     * @param intent
     */
    private void receiveDownloadData(Intent intent, final Activity activity) {
        // The singleton may now serve another activity. A receiver registered by an earlier
        // activity must not update the current dialog.
        if (mInstanceActivity != null && mInstanceActivity != activity) {
            return;
        }

        if (!isDialogShow) {
            return;
        }
        // -1 is used when the extra is missing; the status is then read from NetManager's cursor
        // for that id.
        long downloadId = intent.getLongExtra("extra.id", -1);
        Cursor cursorItem = NetManager.getInstance().getItemCursor(downloadId);
        if (cursorItem.moveToFirst()) {
            int downloadState = cursorItem.getInt(NetManager.COLUMNS_STATUS);
            // Status 5 or 6 closes the dialog with the stored error text, or a generic one if it
            // is empty. Status 4 starts local handling. Status 1 shows connecting. Any other
            // status only makes the bar determinate.
            switch (downloadState) {
                case 5:
                case 6:
                    checkToDismiss(mDialog);
                    String message = cursorItem.getString(NetManager.COLUMNS_ERROR_DESCRIPTION);
                    if (TextUtils.isEmpty(message)) {
                        UtilDialog.showNormalToast(R.string.tip_download_occur_error);
                    } else {
                        UtilDialog.showNormalToast(message);
                    }
                    break;
                case 4:
                    mTv_DialogStatus.setText(mType == 0 ? R.string.opening : R.string.sending);
                    mPb_DialogProgress.setIndeterminate(true);
                    // The percentage text is hidden because no more progress is expected once
                    // handling begins.
                    mTv_DialogCount.setVisibility(View.INVISIBLE);

                    Message msg = new Message();
                    msg.obj = activity;
                    msg.what = MSG_HANDLE_FILE;
                    // Removing pending messages first means repeated status 4 broadcasts within
                    // 100 ms lead to a single handling run.
                    mHandler.removeMessages(MSG_HANDLE_FILE);
                    mHandler.sendMessageDelayed(msg, 100);
                    break;
                case 1:
                    mTv_DialogStatus.setText(R.string.connecting);
                    mPb_DialogProgress.setIndeterminate(true);
                    break;
                default:
                    if (!isDownloadInited) {
                        isDownloadInited = true;
                        mPb_DialogProgress.setIndeterminate(false);
                    }
                    break;
            }
        }
        // The cursor is closed even when it has no row.
        cursorItem.close();
    }

    private NetReceiver mReceiver;
    private boolean isRunning;

    /**
     * Each call builds a new receiver and overwrites mReceiver. Only senders holding the named
     * permission can deliver to it.
     */
    private void registerScreenReceiver(final Activity activity) {
        if (activity == null) {
            return;
        }
        IntentFilter filter;
        filter = new IntentFilter();
        filter.addAction(UIConstant.ACTION_DOWNLOAD);
        mReceiver = new NetReceiver() {
            @Override
            public void onReceiverDownload(final Intent intent) {
                super.onReceiverDownload(intent);
                receiveDownloadData(intent, activity);
                // After each download broadcast, the list in FileListActivity refreshes its style.
                if (activity instanceof FileListActivity) {
                    FileListActivity.refreshLibraryFileListStyle();
                }
            }
        };
        try {
            // Registration failures are logged instead of thrown, so showing the dialog cannot
            // crash on them.
            activity.registerReceiver(mReceiver, filter, "broadcast.permission.yunku3", null);
        } catch (IllegalArgumentException e) {
            DebugFlag.logException(LOG_TAG,"registerReceiver: " + e.getMessage());
        }
    }

    /**
     * mReceiver is kept after unregistering, so a second call ends in the logged
     * IllegalArgumentException.
     */
    private void unRegisterScreenReceiver(final Activity activity) {

        if (activity == null) {
            return;
        }
        if (mReceiver != null) {
            try {
                activity.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                DebugFlag.logException(LOG_TAG,"unregisterReceiver: " + e.getMessage());
            }

        }
    }

    /**
     * A file missing locally first goes through the mobile-network check. Proceeding runs the same
     * path as a local file; cancelling does nothing and shows no dialog.
     */
    public void handle(final Activity activity, final FileData data, final int type, final int dirPermission) {

        if (YKUtil.isLocalFileExist(data.getFilehash(), data.getFilesize())) {
            doHandleAction(activity, data, type, dirPermission);
        } else {
            DownloadNetTransformHelper.getInstance().checkDataFlowMobileNetwork(activity, data.getFilesize(), new DownloadNetTransformHelper.DownloadProceedListener() {
                @Override
                public void onDownloadCancel() {

                }

                @Override
                public void onDownloadProceed() {
                    doHandleAction(activity, data, type, dirPermission);

                }
            });
        }
    }

    /**
     * 已下载的文件根据类型进行一些操作
     *
     * @param uri  文件的uri
     */
    public void handleOpenCacheFile(final Activity activity, final Uri uri, int type) {
        // Builds the same dialog without a negative-button listener and titles it with the uri's
        // last path segment. isDialogShow is not set here, so download broadcasts are ignored
        // while this dialog is open.
        this.mType = type;
        mInstanceActivity = activity;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_progressbar, null);
        mTv_DialogStatus = (TextView) view.findViewById(R.id.dialog_status_tv);
        mTv_DialogCount = (TextView) view.findViewById(R.id.dialog_progress_bar_count_tv);
        mPb_DialogProgress = (ProgressBar) view.findViewById(R.id.dialog_progress_pb);
        final String name = uri.getLastPathSegment();
        mDialog = DialogHelper.build(activity)
                .setTitle(name)
                .setCancelable(false)
                .setView(view)
                .setOnShowListener(this)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        HandleFileDialogManger.this.onDismiss(dialog);
                        if (mOpenTask != null) {
                            mOpenTask.interrupt();
                        }
                    }
                })
                .setOnNegativeListener(null)
                .create();
        checkToShowDialog(mDialog);

        mPb_DialogProgress.setIndeterminate(true);
        mTv_DialogStatus.setText(this.mType == 0 ? R.string.opening : R.string.sending);
        // These callbacks dismiss directly and use the cross-thread toast, without runOnUiThread.
        mOpenTask = YKUtil.handleOpenCacheFile(activity, new YKUtil.FileOpenListener() {
            @Override
            public void onHandle(int errorCode) {
                checkToDismiss(mDialog);
            }

            @Override
            public void onError(String msg) {
                checkToDismiss(mDialog);
                YKUtilDialog.showCrossThreadToast(msg);
            }
        }, mType, uri);
    }

    /**
     * Skips dismissing when there is no activity or it is finishing. In that case onDismiss does
     * not run, and the receiver stays registered.
     */
    private void checkToDismiss(final Dialog dialog) {
        if (dialog != null) {
            if (mInstanceActivity == null) {
                return;
            }
            if (!mInstanceActivity.isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Shows only when the activity is alive and the dialog is not already showing; otherwise
     * onShow never fires and no receiver is registered.
     */
    private void checkToShowDialog(final Dialog dialog) {
        if (dialog != null) {
            if (mInstanceActivity == null) {
                return;
            }
            if (!mInstanceActivity.isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Clearing both flags makes the next dialog re-run the first-progress setup and ignore
        // broadcasts that arrive in between.
        isRunning = false;
        isDialogShow = false;
        unRegisterScreenReceiver(mInstanceActivity);
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        registerScreenReceiver(mInstanceActivity);
    }
}
