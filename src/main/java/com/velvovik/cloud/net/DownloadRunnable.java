/*
 * Downloads one transfer item described by a FileSyncDBItemInfo into a temporary file, resuming
 * from that file's current length, then encrypts the result into the item's target file. run
 * checks the target name, logs the operation and lets doDownloadAction choose how to fetch the
 * URLs. downloadByUrl then tries each URL in turn with OkHttp, sending a Range header when it
 * resumes. Progress, completion and failure go to the transfer row through the content resolver
 * and are reported through NetManager, a permission-guarded broadcast and the optional progress
 * listener. Pausing uses the lock, condition and paused flag inherited from NetRunnable, and
 * reading stops once isStop reports true.
 */
package com.velvovik.cloud.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.cache.CacheEncryptHelper;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.net.NetRunnable;
import com.velvovik.library.util.DebugFlag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadRunnable extends NetRunnable {

    private static final String TAG = "NetThread";
    /**
     * Progress rows are written only when more than MIN_PROGRESS_TIME milliseconds and more than
     * MIN_PROGRESS_STEP bytes have both passed since the last write.
     */
    public static final long MIN_PROGRESS_TIME = 1500;
    public static final int MIN_PROGRESS_STEP = 4096;

    /**
     * Last percentage handed to the listener, kept so the same percentage is not sent twice.
     */
    private int mProgress = 0;
    private FileSyncDBItemInfo mInfo;
    private Context mContext;
    public DownloadProgressListener mDownloadProgressListener;

    public DownloadRunnable(Context context, final FileSyncDBItemInfo info,
                            final DownloadProgressListener listener) {
        this.mContext = context;
        this.mInfo = info;
        this.mDownloadProgressListener = listener;
        DebugFlag.logNet(TAG, "mInfo is:" + this.mInfo.toString());
    }

    /**
     * Identity is the item's database id only, so two runnables built for the same row compare
     * equal whatever their context or listener.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadRunnable)) {
            return false;
        }

        DownloadRunnable thread = (DownloadRunnable) o;
        return this.mInfo.mId == thread.mInfo.mId;
    }

    @Override
    public long getRunnableId() {
        return this.mInfo.mId;
    }

    /**
     * Truncates the id to int; equal ids still give equal hashes, so this stays consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        return (int) mInfo.mId;
    }

    /**
     * Holds a partial wake lock for the whole transfer and uses the existing temporary file's
     * length as the resume offset. An empty item or an already complete file is finished without
     * any request. Otherwise each URL is tried in order until one finishes, fails hard or stops.
     */
    private void downloadByUrl(String[] urls) {
        String temporaryPath = YKConfig.getTransferTempPath(this.mInfo.mfilehash);
        File file = new File(temporaryPath);

        // Each read copies at most 1024 bytes from the response stream.
        byte[] data = new byte[1024];

        Uri uri = Uri.parse(DatabaseColumns.NetColumns.CONTENT_URI + "/" + mInfo.mId);

        FileOutputStream fOut = null;
        PowerManager.WakeLock wl = null;
        long currentSize = 0;
        int bytesRead = 0;
        try {
            long lastModify = 0;
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off; the finally block
            // releases it.
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NetThread");
            wl.acquire();
            boolean append = false;

            if (!file.exists()) {
                file.createNewFile();
            } else {
                // The length already on disk is where the download resumes.
                currentSize = file.length();
                if (currentSize <= 0) {
                    // An empty temporary file for an item whose expected total is 0 has nothing
                    // left to fetch, so the row is marked done (status 4) and the empty file is
                    // encrypted into the target.
                    if (mInfo.mTotalBytes == 0) {
                        ContentValues values = new ContentValues();
                        values.put("current", 0L);
                        values.put("lastmodify", System.currentTimeMillis());
                        values.put("total", 0L);
                        values.put("status", 4);
                        mContext.getContentResolver().update(uri, values, null, null);

                        CacheEncryptHelper.getInstance().encrypt(new File(temporaryPath),
                                new File(mInfo.mFileName));
                        notifySuccess();

                        file.createNewFile();
                        return;
                    }
                    // An empty file with a nonzero total restarts from 0 without Range; the output
                    // stream is opened later, on first write.
                    currentSize = 0;
                } else {
                    // Opens in append mode so new bytes follow the partial data; append also
                    // decides the Range header and the expected 206 status.
                    fOut = new FileOutputStream(file, true);
                    append = true;
                }
            }
            // 没有要下载的文件URL，返回
            if (urls == null || urls.length <= 0) {
                notifyError();
                // Deleting the temporary file means a later attempt starts from zero.
                file.delete();

                return;
            }
            // If the local size already equals the expected total, the file finishes without a
            // request. For example, total 5000 with a 5000-byte temporary file is encrypted, the
            // temporary file is deleted and the row gets status 4. A missing file with total 0
            // also lands here, because currentSize stays 0.
            if (currentSize == mInfo.mTotalBytes) {
                ContentValues values = new ContentValues();
                values.put("current", currentSize);
                values.put("total", currentSize);
                CacheEncryptHelper.getInstance().encrypt(new File(temporaryPath),
                        new File(mInfo.mFileName));
                new File(temporaryPath).delete();

                values.put("lastmodify", System.currentTimeMillis());
                values.put("status", 4);
                mContext.getContentResolver().update(uri, values, null, null);

                notifySuccess();
                DebugFlag.logInfo("DownloadRunnable", "DownLoad Success");
                return;
            }

            String realServerUrl;

            boolean isInnerSite = false;
            ReentrantLock lk;

            OkHttpClient client = null;
            // size at the last progress update
            long lastSize = currentSize;

            // The next URL is only reached when an attempt falls through: a failed call to a
            // non-inner site, or a status that is not accepted.
            for (String eachUrl : urls) {
                try {
                    realServerUrl = eachUrl;
                    // Decides what a failed call means: for an inner site the run stores a
                    // localized error message and aborts, otherwise it marks the item pending and
                    // moves on.
                    isInnerSite = YKConfig.isInnerServerSite(eachUrl);
                    client = NetConnection.getTransOkHttpClient();
                    Headers.Builder headsBuilder = new Headers.Builder();
                    if (append) {
                        // Asks for the rest of the file from the offset, e.g. "bytes=2048-" after
                        // 2048 bytes are on disk.
                        headsBuilder.add("Range","bytes=" + currentSize + "-");
                    }
                    Request.Builder builder = new Request.Builder().headers(headsBuilder.build())
                            .url(realServerUrl)
                            .get();
                    Request request = builder.build();
                    Response response = null;
                    try {
                        response = client.newCall(request).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (isInnerSite) {
                            String msg = mContext.getString(R.string.yk_file_preview_error_inner_server);
                            setErrorMessage(msg);
                            notifyError();
                            return;
                        } else {
                            notifyPending();
                            continue;
                        }
                    }
                    int responseCode = response.code();
                    // A plain 200 to a resume request is not accepted here and is handled in the
                    // else branch.
                    if (!append && responseCode == 200 || append && responseCode == 206) { //正常情况是200和206
                        String contentLength = null;
                        if (append) {
                            // 检测是否设置了断点续传
                            String accpetRanges = response.header("Accept-Ranges");
                            if (accpetRanges != null) {
                                DebugFlag.logInfo(TAG, "AcceptRange header is:" +
                                        accpetRanges.toString());
                            }
                            // 检测ContentLength
                            String contextLengthHeader = response.header("Content-Length");
                            if (contextLengthHeader != null) {
                                contentLength = contextLengthHeader;
                            }
                            DebugFlag.logInfo(TAG, "Context Length header is:" +
                                    contextLengthHeader);

                            // Without a Content-Length a resumed response is not continued; the
                            // item is left pending for a later run.
                            if (contentLength == null) {
                                response.body().close();
                                notifyPending();
                                return;
                            }

                            if (fOut == null) {
                                fOut = new FileOutputStream(new File(temporaryPath), true);
                            }
                        }
                        // 建立输入流
                        InputStream fin = null;
                        try {
                            fin = response.body().byteStream();
                        } catch (Exception e) {
                            notifyPending();
                            return;
                        }
                        // Each pass first blocks while paused, then reads one buffer, until isStop
                        // becomes true.
                        while (!isStop()) {
                            lk = this.mLock;
                            lk.lock();
                            try {
                                // The flag is re-checked after every wakeup; an interruption is
                                // ignored and the read goes ahead.
                                while (mPaused) {
                                    this.mResumeCondition.await();
                                }
                            } catch (InterruptedException e) {

                            } finally {
                                this.mLock.unlock();
                            }
                            try {
                                bytesRead = fin.read(data);
                            } catch (IOException e) {
                                // A read failure stores the offset reached and status 5, so the
                                // partial file stays usable for resuming.
                                ContentValues values = new ContentValues();
                                values.put("current", currentSize);
                                values.put("status", 5);
                                mContext.getContentResolver().update(uri, values, null, null);
                                response.body().close();
                                notifyError();
                                return;
                            }

                            if (bytesRead == -1) {
                                ContentValues values = new ContentValues();
                                values.put("current", currentSize);
                                // On a fresh 200 download the Content-Length header is never read,
                                // so contentLength stays null and total becomes the byte count
                                // actually received.
                                if (contentLength == null) {
                                    values.put("total", currentSize);
                                }
                                // The plain temporary file is encrypted into the target and then
                                // deleted, and only after that is the row marked done.
                                CacheEncryptHelper.getInstance().encrypt(new File(temporaryPath),
                                        new File(mInfo.mFileName));
                                new File(temporaryPath).delete();

                                values.put("lastmodify", System.currentTimeMillis());
                                values.put("status", 4);
                                mContext.getContentResolver().update(uri, values, null, null);

                                notifySuccess();
                                DebugFlag.logInfo("DownloadRunnable", "DownLoad Success");

                                return;
                            } else {
                                try {
                                    // A fresh download opens the output stream lazily in append
                                    // mode; the file is empty at this point, so writing starts at
                                    // 0.
                                    if (fOut == null) {
                                        fOut = new FileOutputStream(temporaryPath, true);
                                    }
                                    fOut.write(data, 0, bytesRead);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    notifyPending();
                                    response.body().close();
                                    return;
                                }
                                currentSize += bytesRead;
                                long now = System.currentTimeMillis();
                                // Both limits must pass. Example: the last write was at 10000
                                // bytes 1000 ms ago; reaching 15000 bytes still waits until more
                                // than 1500 ms have passed. Status 3 marks the item as running.
                                if (currentSize - lastSize > MIN_PROGRESS_STEP
                                        && now - lastModify > MIN_PROGRESS_TIME) {
                                    ContentValues values = new ContentValues();
                                    values.put("current", currentSize);
                                    values.put("status", 3);
                                    values.put("lastmodify", System.currentTimeMillis());

                                    mContext.getContentResolver().update(uri, values, null, null);
                                    notifyRunning(mInfo.mTotalBytes, currentSize);
                                    lastModify = now;
                                    lastSize = currentSize;
                                }
                            }
                        }

                    } else {
                        // A 200 answer to a Range request means the server sent the whole file.
                        // The temporary file is emptied and the offset reset, so the next URL is
                        // requested without Range and expects 200.
                        if (responseCode == 200) {
                            DebugFlag.logInfo(TAG, "onResponse StatusCode == 200");
                            if (fOut != null) {
                                fOut.close();
                                new File(temporaryPath).delete();
                                //重置该文件
                                new File(temporaryPath).createNewFile();
                                fOut = new FileOutputStream(temporaryPath);
                                currentSize = 0;
                                append = false;
                            }
                            DebugFlag.logInfo(TAG, "entryStream Length is:" + response.body().byteStream().available());
                        } else if (DatabaseColumns.NetColumns.isStatusError(responseCode)) {
                            notifyPending();
                        }
                    }
                    // A failure to close the body counts as an error and ends the run.
                    try {
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyError();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError();
                    return;
                }
            }
            // Every URL was used up without success; the item goes back to pending unless the run
            // was stopped.
            if (!isStop()) {
                notifyPending();
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError();
        } finally {
            // Runs on every path, early returns included, so the stream is always closed and the
            // wake lock released.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 释放WakeLock权限
            if (wl != null) {
                wl.release();
            }
        }

    }

    /**
     * Data type 1 gets URLs by file hash, and type 0 gets them by path and hid; any other type
     * returns without a notification or a row update.
     */
    private void doDownloadAction() {

        String[] fileDownloadUrl = null;
        if (this.mInfo.mDataType == 1) {
            fileDownloadUrl = YKHttpEngine.getInstance().getDownloadFileUrlByFileHash(mInfo.mMountId, mInfo.mfilehash, "");
        } else if (this.mInfo.mDataType == 0) {
            fileDownloadUrl = YKHttpEngine.getInstance().getDownloadFileUrlByPath(mInfo.mMountId, mInfo.mUri, mInfo.mHid);
        } else {
            return;
        }
        downloadByUrl(fileDownloadUrl);

    }

    /**
     * The percentage uses integer division: 3000 of 12000 bytes gives 3000*100/12000 = 25. The
     * listener is only called when this value changes.
     */
    private void notifyRunning(long total, long current) {
        if (mDownloadProgressListener != null) {
            int progressCurr = (int) (current * 100 / total);

            if (mProgress != progressCurr) {
                mProgress = progressCurr;
                mDownloadProgressListener.onProgressChanged(progressCurr);
            }
        }
    }

    /**
     * Marks the item successful in NetManager, then picks the broadcast by mOperation: 0 download,
     * 1 open after, 2 share after, 4 version view. Any other value, 3 included, sends no
     * broadcast.
     */
    private void notifySuccess() {
        NetManager.getInstance().setItemSuccess(mContext, mInfo.mId, mInfo.mTotalBytes, "");
        Intent intent = null;
        if (mInfo.mOperation == 0) {
            intent = UIConstant.createDownload(mInfo);
        } else if (mInfo.mOperation == 1) {
            intent = UIConstant.createOpenAfter(mInfo);
        } else if (mInfo.mOperation == 2) {
            intent = UIConstant.createShareAfter(mInfo);
        } else if (mInfo.mOperation == 4) {
            intent = UIConstant.createVersionViewAfter(mInfo);
        } else {
            return;
        }

        // Only receivers holding the named permission get the intent.
        this.mContext
                .sendBroadcast(intent, "broadcast.permission.yunku3");
    }

    /**
     * Writes the message into the row's error_description column through the application's content
     * resolver, not through mContext.
     */
    private void setErrorMessage(String errorMessage) {
        Uri uri = Uri.parse(DatabaseColumns.NetColumns.CONTENT_URI + "/" + mInfo.mId);
        ContentValues values = new ContentValues();
        values.put("error_description", errorMessage);
        CustomApplication.getInstance().getContentResolver().update(uri, values, null, null);
    }

    /**
     * Marks the item failed; only plain downloads (operation 0) broadcast the change.
     */
    void notifyError() {
        DebugFlag.logInfo(TAG, "notifyError");

        NetManager.getInstance().setItemError(mContext, mInfo.mId, "");
        if (mInfo.mOperation == 0) {
            Intent intent = UIConstant.createDownload(mInfo);
            this.mContext
                    .sendBroadcast(intent, "broadcast.permission.yunku3");
        }
    }

    /**
     * Pending marks the item for a later retry; as with errors, only operation 0 broadcasts it.
     */
    void notifyPending() {
        DebugFlag.logInfo(TAG, "notifyPending");
        NetManager.getInstance().setItemPending(mContext, mInfo.mId);
        if (mInfo.mOperation == 0) {
            Intent intent = UIConstant.createDownload(mInfo);
            this.mContext
                    .sendBroadcast(intent, "broadcast.permission.yunku3");
        }
    }

    /**
     * A missing target name fails at once without network access; otherwise an operation log entry
     * with code 20 is sent before downloading.
     */
    @Override
    public void run() {

        if (TextUtils.isEmpty(mInfo.mFileName)) {
            notifyError();
            return;
        }

        YKHttpEngine.getInstance().addFileOperateLog(mInfo.mMountId, mInfo.mUri, mInfo.mHid,
                20);

        doDownloadAction();
    }

    /**
     * Receives the integer percentages computed in notifyRunning, and only when the value differs
     * from the last one sent.
     */
    public interface DownloadProgressListener {
        void onProgressChanged(int progress);
    }
}
