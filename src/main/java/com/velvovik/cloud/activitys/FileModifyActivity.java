/*
 * Shows a window for a locally modified file passed in by URI, with its name, size and
 * modification time, and lets the user upload it or discard it. Upload first asks the server for
 * permissions on the cached mount and path. The reply arrives in onReceivedData, and only when
 * write permission is granted does saveFileModify queue the upload on a background task.
 * Discarding and a successful queue both clear the outside-opened flag in YKConfig. initData must
 * run before initView, because the views are filled from the fields it sets.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.data.RedirectData;
import com.velvovik.cloud.net.FileDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.io.File;

public class FileModifyActivity extends Activity implements View.OnClickListener, HttpEngine.DataListener {

    private LinearLayout mUpload_ll, mDiscard_ll;
    private TextView mFilename_tv, mFileModifyTime_tv, mFilesize_tv;
    private ImageView mImgV_Pic;
    private String filename, filesize, filepath;
    private int mMountId;
    private String mFullPath;
    private AsyncTask mGetPermissionList;
    private Uri mUri;
    private long filemodifytime;
    public AsyncTask mZipTask;
    /**
     * Set to true only after the server grants write permission. onPostExecute reads it to decide
     * whether to open the file list afterwards.
     */
    private boolean isSaved = false;

    @Override
    public void finish() {
        super.finish();
        // The fade-out animation applies to every finish, including discard.
        overridePendingTransition(R.anim.hold, R.anim.abc_fade_out);
    }

    public void initData() {

        mMountId = YKConfig.getCacheMountId(this);
        mFullPath = YKConfig.getCacheFullPath(this);
        // The launching Intent must carry this extra. Without it mUri is null and the next line
        // throws.
        mUri = getIntent().getParcelableExtra("filemodify_uri");

        filename = mUri.getLastPathSegment();
        filepath = mUri.getPath();

        // The URI path is treated as a local file. If the file does not exist, File returns 0 for
        // both lastModified and length.
        File file = new File(filepath);

        filemodifytime = file.lastModified();
        filesize = Util.formatFileSize(this, file.length());
    }

    /**
     * The empty body keeps the back key from closing the screen, so the user must pick upload or
     * discard.
     */
    @Override
    public void onBackPressed() {

    }

    public void initView() {

        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Stretches the window to the full display width.
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);

        mUpload_ll = (LinearLayout) findViewById(R.id.file_modify_upload_ll);
        mDiscard_ll = (LinearLayout) findViewById(R.id.file_modify_discard_ll);
        mFilename_tv = (TextView) findViewById(R.id.file_moidfy_name);
        mFilesize_tv = (TextView) findViewById(R.id.file_modify_size);
        mFileModifyTime_tv = (TextView) findViewById(R.id.file_modify_dateline);
        mImgV_Pic = (ImageView) findViewById(R.id.file_modify_pic);

        mFilename_tv.setText(filename);
        // lastModified is in milliseconds and is turned into seconds by integer division, so
        // 1,234,567 ms becomes 1,234.
        mFileModifyTime_tv.setText(Util.formateTime(filemodifytime / 1000));
        mImgV_Pic.setImageResource(YKUtilFile.getExtensionIcon(this, filename));
        mFilesize_tv.setText(filesize);

        mUpload_ll.setOnClickListener(this);
        mDiscard_ll.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

            case R.id.file_modify_upload_ll:
                // This activity is passed as the listener, so the permission reply comes back
                // through onReceivedData.
                mGetPermissionList = YKHttpEngine.getInstance().getPermissionOfList(this, mMountId, mFullPath,
                        1, 1, null);
                // The loading dialog is shown only when a task was actually created, and it is
                // bound to that task.
                if (mGetPermissionList != null) UtilDialog.showDialogLoading(this, getString(R.string.tip_is_handling), mGetPermissionList);
                break;

            case R.id.file_modify_discard_ll:

                // Discard finishes without uploading and leaves the file on disk untouched.
                YKConfig.setFileIsOutsideOpened(this, false);
                isSaved = false;
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_modify);

        initData();

        initView();
    }

    @Override
    public void onReceivedData(int type, Object data, int errorcode) {

        // The loading dialog is dismissed before any branch, so a network error also closes it.
        UtilDialog.dismissLoadingDialog(this);
        if (errorcode == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }

        // Only responses of this type are handled. Any other type does nothing beyond closing the
        // dialog.
        if (type == 124) {
            UtilDialog.dismissLoadingDialog(this);
            if (data != null) {
                final RedirectData resultData = (RedirectData) data;
                if (resultData.isOK()) {
                    switch (resultData.getAction()) {
                        // Only this action carries permission data to act on. Other actions are
                        // ignored.
                        case 1:

                            PropertyData propertyData = resultData.getPropertyData();
                            // Uploading requires write permission. Without it the user just sees a
                            // no-permission toast.
                            if (propertyData.isFileWrite()) {
                                isSaved = true;
                                saveFileModify(propertyData);
                            } else {
                                YKUtilDialog.showNoRightToast(getString(R.string.upload));
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    UtilDialog.showNormalToast(resultData.getErrorMsg());
                }
            } else {
                UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            }
        }

    }

    public void saveFileModify(final PropertyData propertyData) {

        // doInBackground runs preUploadFile off the UI thread and returns its Boolean.
        // onPostExecute then receives that value on the UI thread.
        mZipTask = new AsyncTask() {

            @Override
            protected Boolean doInBackground(Object[] params) {

                return FileDataBaseManager.getInstance().preUploadFile(
                        FileModifyActivity.this, mUri, mMountId, mFullPath, false, 0, "");

            }

            @Override
            protected void onPostExecute(Object o) {

                super.onPostExecute(o);
                boolean flag = (boolean) o;
                if (flag) {
                    YKConfig.setFileIsOutsideOpened(FileModifyActivity.this, false);
                    // Both branches register the upload, but only the saved path may also open the
                    // target folder.
                    if (isSaved) {
                        FileDataBaseManager.getInstance().addUploadingFiles();
                        // Opening the folder needs read or preview permission. The upload is
                        // queued either way.
                        if (propertyData.isFileRead() || propertyData.isFilePreview()) {
                            Intent intent = new Intent(FileModifyActivity.this, FileListActivity.class);
                            // The redirect path is the cached folder path with the file name
                            // appended, so "docs/" plus "a.txt" gives "docs/a.txt".
                            intent.putExtra("fullpath", mFullPath + YKUtilFile.getFileName(FileModifyActivity.this, mUri));
                            intent.putExtra("mount_id", mMountId);
                            intent.putExtra("is_redirect", true);
                            startActivity(intent);
                        } else {
                            YKUtilDialog.showNoRightToast(getString(R.string.view_this_folder));
                        }
                    }
                    else {
                        FileDataBaseManager.getInstance().addUploadingFiles();
                    }
                }
                else {
                    // On failure the flag is left set and the activity stays open, so the user can
                    // retry or discard.
                    UtilDialog.showTopToast(FileModifyActivity.this, R.string.tip_upload_exception);
                }

            }
        };
        mZipTask.execute();
    }
}
