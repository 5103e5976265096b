package com.velvovik.cloud.activitys;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.cloud.R;
import com.velvovik.cloud.net.FileDataBaseManager;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * Lets the user pick local files with the system picker and queues them for upload into
 * "path" of library "mount_id". "uploadType" 1 picks images, 2 videos and 3 any file.
 */
public class FileUploadActivity extends BaseActionBarActivity {

    private static final int REQUEST_PICK_FILE = 1;

    private int mMountId;
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.upload);
        mMountId = getIntent().getIntExtra("mount_id", 0);
        mPath = getIntent().getStringExtra("path");
        if (mPath == null) {
            mPath = "";
        }
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType(getMimeType(getIntent().getIntExtra("uploadType", 3)));
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(Intent.createChooser(pick, getString(R.string.upload)), REQUEST_PICK_FILE);
        }
    }

    private static String getMimeType(int uploadType) {
        switch (uploadType) {
            case 1:
                return "image/*";
            case 2:
                return "video/*";
            default:
                return "*/*";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_FILE || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        final ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            finish();
            return;
        }
        UtilDialog.showDialogLoading(this, getString(R.string.tip_is_preparing_for_uploading), false);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int added = 0;
                for (Uri uri : uris) {
                    if (FileDataBaseManager.getInstance().preUploadFile(FileUploadActivity.this, uri, mMountId, mPath, false, 0L, "")) {
                        added++;
                    }
                }
                if (added > 0) {
                    FileDataBaseManager.getInstance().addUploadingFiles();
                }
                return added;
            }

            @Override
            protected void onPostExecute(Integer added) {
                UtilDialog.dismissLoadingDialog(FileUploadActivity.this);
                UtilDialog.showNormalToast(String.format(getString(R.string.format_files_in_upload_queue), added));
                finish();
            }
        }.execute();
    }
}
