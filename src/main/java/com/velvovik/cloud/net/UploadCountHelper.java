/*
 * Queues the selected local files for upload behind a modal progress dialog, then opens the file
 * list when any were queued. The public two-argument uploadSelectedFileList pauses the
 * application's pool manager and shows the dialog. It then runs a background task that walks the
 * constructor's list, passes each selected LocalFileData or each String path to
 * FileDataBaseManager.preUploadFile, and publishes a running count. The dialog's negative button
 * cancels that task and starts a second task that deletes the entries recorded in mAddedFileList.
 * cancelTask cancels whichever of the two tasks exist.
 */
package com.velvovik.cloud.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.LocalFileData;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Generic over T, but the background loop acts only on elements that are LocalFileData or String;
 * any other element is passed over without being queued, recorded or counted.
 */
public class UploadCountHelper<T> {

    /**
     * Caller's list, read on the background thread while the count task runs.
     */
    private ArrayList<T> mLocalFileDataList;

    private Dialog mLoadingDialog;

    private TextView mTextView;

    private AsyncTask mCountTask;

    private AsyncTask mCancelTask;

    private Context mContext;

    private View mView;

    private ProgressBar mProgressBar;

    /**
     * One FileData per item handed to preUploadFile, holding the mount id and target paths, so the
     * cancel task can delete the same entries; cleared at the start of each count run.
     */
    private ArrayList<FileData> mAddedFileList = new ArrayList<>();

    /**
     * Target path of the first queued item, sent to FileListActivity as "redirect_file_path"; it
     * is only assigned while empty, so a second run on the same helper keeps the first run's
     * value.
     */
    private String mRedirectFullPath;

    public UploadCountHelper(ArrayList<T> list, Context context) {
        this.mLocalFileDataList = list;
        this.mContext = context;
    }

    /**
     * Builds and shows the dialog before starting the count task, because onProgressUpdate and
     * onPostExecute write to mTextView and mLoadingDialog.
     */
    private void uploadSelectedFileList(final String upFullpath, final int mountId, final String
            mountType) {
        // The pool manager stays paused while entries are being added; it is resumed either in the
        // negative-button handler or in the count task's onPostExecute.
        if (!GKApplication.getInstance().poolManagerIsPause()) {
            GKApplication.getInstance().pausePoolManager();
        }

        mView = LayoutInflater.from(mContext).inflate(R.layout.loading_view, null);
        DialogHelper dialogHelper = DialogHelper.build(mContext);
        dialogHelper.setTitle(mContext.getString(R.string.upload_handler)).setView(mView)
                .setOnNegativeListener(new DialogHelper.DialogBtnListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        // A cancelled AsyncTask never reaches onPostExecute, so the pool manager
                        // has to be resumed here instead.
                        if (GKApplication.getInstance().poolManagerIsPause()) {
                            GKApplication.getInstance().resumePoolManager();
                        }

                        if (mCountTask != null) {
                            // Interrupting can make the loop's Thread.sleep throw; the exception
                            // is printed and the loop sees isCancelled at its next element and
                            // returns.
                            mCountTask.cancel(true);

                            // Roll back the entries that were already queued
                            mCancelTask = new AsyncTask<Void, String, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // With mountId 0 nothing is deleted.
                                    if (mountId != 0) {
                                        for (FileData data : mAddedFileList) {
                                            FileDataBaseManager.getInstance().deleteFile(data);
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    // Closes the "canceling" loading dialog that is shown right
                                    // after this task is started.
                                    UtilDialog.dismissLoadingDialog(mContext);
                                }
                            };
                            mCancelTask.execute(new Void[0]);

                            // Shown after execute, but the cancel task's onPostExecute runs later
                            // on the main thread, so this dialog exists before
                            // dismissLoadingDialog is called.
                            UtilDialog.showDialogLoading(mContext, mContext.getString(R.string
                                    .tip_is_canceling), false);
                        }
                    }
                }).setCancelable(false);

        mTextView = (TextView) mView.findViewById(R.id.loading_view_progress_tv);
        mTextView.setVisibility(View.VISIBLE);

        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        mLoadingDialog = dialogHelper.create();
        mLoadingDialog.show();

        // Returns how many items preUploadFile accepted, publishing the running count. Example:
        // three selected files where the second is refused publish 1, then 2, and return 2.
        mCountTask = new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                boolean errorAdd;
                int countNum = 0;
                mAddedFileList.clear();
                for (Object object : mLocalFileDataList) {
                    // Checked once per element, so a cancel takes effect at the next element; the
                    // returned 0 is not delivered to onPostExecute.
                    if (isCancelled()) {
                        return 0;
                    }
                    if (object instanceof LocalFileData) {
                        LocalFileData localFileData = (LocalFileData) object;
                        // Unselected entries are skipped before anything is queued, recorded or
                        // slept on.
                        if (!localFileData.getSelected()) {
                            continue;
                        }
                        // The path is turned into a file Uri with its characters escaped.
                        Uri fileUri = Uri.fromFile(new File(localFileData.getFullpath()));

                        boolean countAdd = false;

                        // For mountId 0 nothing is queued and countAdd stays false, so the item is
                        // neither counted nor recorded, yet the 100 ms pause still happens.
                        if (mountId != 0) {
                            countAdd = FileDataBaseManager.getInstance().preUploadFile
                                    (mContext, fileUri, mountId, upFullpath, false, Util
                                            .getUnixDateline(), localFileData.getFilename());
                            // Only the first queued item sets the redirect target, e.g. "/docs/" +
                            // "a.txt" gives "/docs/a.txt"; no separator is added between the two
                            // parts.
                            if (TextUtils.isEmpty(mRedirectFullPath)) {
                                mRedirectFullPath = upFullpath + localFileData.getFilename();
                            }

                            // Recorded whether or not preUploadFile accepted the item, so a cancel
                            // also passes it to deleteFile.
                            FileData mFileData = new FileData();
                            mFileData.setMountId(mountId);
                            mFileData.setUpFullpath(upFullpath);
                            mFileData.setFullpath(upFullpath + localFileData.getFilename());
                            mAddedFileList.add(mFileData);
                        }
                        if (countAdd) {
                            countNum++;
                            publishProgress(countNum);
                        }
                        try {
                            // A 100 ms pause per item: 50 selected files take at least 5 seconds
                            // to count.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // String elements carry no selection flag, so every one of them is queued,
                    // whatever the mountId.
                    if (object instanceof String) {
                        String path = (String) object;
                        Uri fileUri = Uri.parse("file://" + path);
                        String fileName = Util.getNameFromPath(path);
                        // errorAdd holds preUploadFile's result and is counted exactly as countAdd
                        // is.
                        errorAdd = FileDataBaseManager.getInstance().preUploadFile(mContext,
                                fileUri, mountId, upFullpath, false, Util.getUnixDateline(),
                                fileName);
                        if (TextUtils.isEmpty(mRedirectFullPath)) {
                            mRedirectFullPath = upFullpath + fileName;
                        }

                        FileData mFileData = new FileData();
                        mFileData.setMountId(mountId);
                        mFileData.setUpFullpath(upFullpath);
                        mFileData.setFullpath(upFullpath + fileName);
                        mAddedFileList.add(mFileData);

                        if (errorAdd) {
                            countNum++;
                            publishProgress(countNum);
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return countNum;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // mTextView is set together with the dialog before execute, so this check covers
                // both.
                if (mLoadingDialog != null) {
                    mTextView.setText(String.format(mContext.getString(R.string
                            .format_files_in_upload_queue), values[0]));
                }
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // Runs on every run that was not cancelled, even when no item was queued.
                FileDataBaseManager.getInstance().addUploadingFiles();
                if (GKApplication.getInstance().poolManagerIsPause()) {
                    GKApplication.getInstance().resumePoolManager();
                }
                mLoadingDialog.dismiss();
                // With 0 queued items only the dialog closes; no toast or FileListActivity is
                // shown.
                if (integer > 0) {
                    UtilDialog.showNormalToast(String.format(mContext.getString(R.string
                            .tip_upload_selected_file_list), integer));
                    Intent goToFileCacheIntent = new Intent(mContext, FileListActivity.class);
                    goToFileCacheIntent.putExtra("refresh_view", true);
                    goToFileCacheIntent.putExtra("redirect_file_path",
                            mRedirectFullPath);
                    mContext.startActivity(goToFileCacheIntent);
                }
            }
        };

        mCountTask.execute(new Void[0]);
    }

    /**
     * Cancels whichever tasks exist; it neither resumes the pool manager nor dismisses the
     * dialogs, and a cancelled count task skips onPostExecute.
     */
    public void cancelTask() {
        if (mCountTask != null) {
            mCountTask.cancel(true);
        }

        if (mCancelTask != null) {
            mCancelTask.cancel(true);
        }
    }

    /**
     * mountRoot is the prefix each file name is appended to when forming target paths.
     */
    public void uploadSelectedFileList(String mountRoot, int mountId) {
        uploadSelectedFileList(mountRoot, mountId, "");
    }
}
