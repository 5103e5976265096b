package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.DialogFolderPreviewAdapter;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.file.FileListManager;
import com.velvovik.cloud.net.FileHelper;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * Browses a folder sent in a chat message ("dialog_message_data"). Sub folders open in place, the
 * header row and back go up again until the shared folder itself, and files open with the
 * message's permissions.
 */
public class DialogMessageFolderPreviewActivity extends BaseActionBarActivity implements DialogFolderPreviewAdapter.FileListItemListener {

    private DialogMessageData mMessageData;
    private int mMountId;
    /**
     * Opened folders, the shared folder first and the current one last.
     */
    private final ArrayList<String> mPathStack = new ArrayList<>();

    private ListView mListView;
    private TextView mTv_Empty;
    private DialogFolderPreviewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_dialog_folder_preview);

        mMessageData = getIntent().getParcelableExtra("dialog_message_data");
        DialogMessageFileData folder = mMessageData.getFileList().get(0);
        mMountId = folder.getMountId();

        mListView = (ListView) findViewById(R.id.dialog_folder_preview_lv);
        mTv_Empty = (TextView) findViewById(R.id.dialog_folder_preview_empty_tv);
        mListView.setEmptyView(mTv_Empty);

        openFolder(folder.getFullPath());
    }

    private String getCurrentPath() {
        return mPathStack.get(mPathStack.size() - 1);
    }

    private void openFolder(String path) {
        mPathStack.add(path);
        loadFolder();
    }

    private void loadFolder() {
        final String path = getCurrentPath();
        setTitle(Util.getNameFromPath(path));
        mTv_Empty.setText(R.string.tip_is_loading);
        FileListManager.getInstance().cancelDialogFileTask();
        FileListManager.getInstance().getDialogFolderPreviewListData(this, path, mMountId,
                mMessageData.getDialogId(), mMessageData.getId(), new FolderListener(path));
    }

    /**
     * Below the shared folder the list starts with a header row that goes up one level.
     */
    private void bindList(ArrayList<FileData> list) {
        if (mPathStack.size() > 1 && list.size() > 0) {
            list.add(0, FileData.createHeadData());
        }
        if (mAdapter == null) {
            mAdapter = new DialogFolderPreviewAdapter(this, list, getNewImageFetcher(), this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void goUp() {
        mPathStack.remove(mPathStack.size() - 1);
        loadFolder();
    }

    @Override
    public void onItemClick(DialogFolderPreviewAdapter adapter, View view, int position) {
        FileData fileData = (FileData) adapter.getItem(position);
        if (fileData.isHeader()) {
            goUp();
        } else if (fileData.getDir() == 1) {
            openFolder(fileData.getFullpath());
        } else {
            PropertyData permissionData = mMessageData.getPermissionPropertyData();
            if (permissionData == null) {
                return;
            }
            if (!permissionData.isFileRead() && !permissionData.isFilePreview()) {
                YKUtilDialog.showNoRightToast(getString(R.string.view_file));
                return;
            }
            FileHelper.getInstance().openFileInDialog(this, fileData, permissionData.isFileRead(), 2, 1, mMessageData);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPathStack.size() > 1) {
            goUp();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileListManager.getInstance().cancelDialogFileTask();
    }

    /**
     * Results arrive on a worker thread; they are shown only while their folder is still current.
     */
    private class FolderListener implements FileListManager.FileDataListener {
        private final String mPath;

        FolderListener(String path) {
            mPath = path;
        }

        private void show(final ArrayList<FileData> list) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && mPath.equals(getCurrentPath())) {
                        bindList(list);
                    }
                }
            });
        }

        private void showTip(final String tip, final boolean toast) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && mPath.equals(getCurrentPath())) {
                        mTv_Empty.setText(tip);
                        if (toast) {
                            UtilDialog.showNormalToast(tip);
                        }
                    }
                }
            });
        }

        @Override
        public void onReceiveCacheData(ArrayList<FileData> cacheData) {
            show(cacheData);
        }

        @Override
        public void onReceiveHttpData(ArrayList<FileData> httpData, String parentPath, int mountId) {
            show(httpData);
            showTip(getString(R.string.empty_folder), false);
        }

        @Override
        public void onLongTimeRequest() {
        }

        @Override
        public void onError(int code, String error) {
            showTip(error, true);
        }

        @Override
        public void onNetUnable() {
            showTip(getString(R.string.tip_net_is_not_available), false);
        }
    }
}
