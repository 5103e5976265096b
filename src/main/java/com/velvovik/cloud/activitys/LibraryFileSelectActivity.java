package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.LibraryFileSelectAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.file.FileListManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * Picks one file of the library "mount_id" to send to the member "member_id". Folders open in
 * place and the header row or back goes up. Send opens EntLibraryFilePermissionsActivity for the
 * chosen file, as EntLibrarySelectActivity does for a searched file: "select_library_file_type"
 * 1 sends with "member_name" as type 4, 0 as type 5.
 */
public class LibraryFileSelectActivity extends BaseActionBarActivity implements LibraryFileSelectAdapter.FileListItemListener, View.OnClickListener {

    private int mMountId;
    private int mSelectType;
    private String mLibraryName;
    private PropertyData mMountPropertyData;
    /**
     * Opened folders, "" (the library root) first and the current one last.
     */
    private final ArrayList<String> mPathStack = new ArrayList<>();

    private ListView mListView;
    private TextView mTv_Empty;
    private Button mBtn_Send;
    private LibraryFileSelectAdapter mAdapter;
    private FileData mSelectedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_library_file_select);

        mMountId = getIntent().getIntExtra("mount_id", 0);
        mSelectType = getIntent().getIntExtra("select_library_file_type", 0);
        CompareMount compareMount = MountDataBaseManager.getInstance().getMountByMountId(mMountId);
        if (compareMount != null) {
            mLibraryName = compareMount.getOrgName();
            mMountPropertyData = compareMount.getPropertyData();
        }

        mListView = (ListView) findViewById(R.id.library_file_select_lv);
        mTv_Empty = (TextView) findViewById(R.id.library_file_select_empty_tv);
        mListView.setEmptyView(mTv_Empty);
        mBtn_Send = (Button) findViewById(R.id.library_file_select_send_btn);
        mBtn_Send.setOnClickListener(this);

        openFolder("");
    }

    private String getCurrentPath() {
        return mPathStack.get(mPathStack.size() - 1);
    }

    private void openFolder(String path) {
        mPathStack.add(path);
        loadFolder();
    }

    private void goUp() {
        mPathStack.remove(mPathStack.size() - 1);
        loadFolder();
    }

    private void loadFolder() {
        String path = getCurrentPath();
        setTitle(TextUtils.isEmpty(path) ? mLibraryName : Util.getNameFromPath(path));
        setSelectedFile(null, -1);
        mTv_Empty.setText(R.string.tip_is_loading);
        FileListManager.getInstance().cancelFolderTask();
        FileListManager.getInstance().getFileListData(this, path, mMountId, 0, new FolderListener(path));
    }

    /**
     * Below the library root the list starts with a header row that goes up one level.
     */
    private void bindList(ArrayList<FileData> list) {
        if (mPathStack.size() > 1 && list.size() > 0) {
            list.add(0, FileData.createHeadData());
        }
        setSelectedFile(null, -1);
        if (mAdapter == null) {
            mAdapter = new LibraryFileSelectAdapter(this, list, getNewImageFetcher(), this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setSelectedFile(FileData fileData, int position) {
        if (mSelectedFile != null) {
            mSelectedFile.setSelected(false);
        }
        mSelectedFile = fileData;
        if (fileData != null) {
            fileData.setSelected(true);
        }
        if (mAdapter != null) {
            mAdapter.setSelectedId(position);
            mAdapter.notifyDataSetChanged();
        }
        mBtn_Send.setEnabled(fileData != null);
    }

    @Override
    public void onItemClick(LibraryFileSelectAdapter adapter, View view, int position, boolean check) {
        FileData fileData = (FileData) adapter.getItem(position);
        if (fileData.isHeader()) {
            goUp();
        } else if (fileData.getDir() == 1) {
            PropertyData propertyData = fileData.getPermissionPropertyData() != null
                    ? fileData.getPermissionPropertyData() : mMountPropertyData;
            if (propertyData == null || !propertyData.isFolderCanPreview()) {
                YKUtilDialog.showNoRightToast(getString(R.string.view_this_folder));
                return;
            }
            openFolder(fileData.getFullpath());
        } else if (check) {
            setSelectedFile(fileData, position);
        } else {
            setSelectedFile(null, -1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.library_file_select_send_btn && mSelectedFile != null) {
            Intent intent = new Intent(this, EntLibraryFilePermissionsActivity.class);
            int type;
            if (mSelectType == 1) {
                intent.putExtra("member_name", getIntent().getStringExtra("member_name"));
                type = 4;
            } else {
                type = 5;
            }
            intent.putExtra("send_file_type", type);
            ArrayList<Integer> memberIds = new ArrayList<>();
            memberIds.add(getIntent().getIntExtra("member_id", 0));
            intent.putExtra("member_ids", memberIds);
            intent.putExtra("filedata", mSelectedFile);
            startActivity(intent);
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
        FileListManager.getInstance().cancelFolderTask();
    }

    /**
     * Results arrive on a worker thread; they are shown only while their folder is still current.
     */
    private class FolderListener implements FileListManager.FileDataListener {
        private final String mPath;

        FolderListener(String path) {
            mPath = path;
        }

        private boolean isCurrent() {
            return !isFinishing() && mPath.equals(getCurrentPath());
        }

        private void show(final ArrayList<FileData> list, final String tip, final boolean toast) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent()) {
                        return;
                    }
                    if (list != null) {
                        bindList(list);
                    }
                    if (tip != null) {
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
            show(cacheData, null, false);
        }

        @Override
        public void onReceiveHttpData(ArrayList<FileData> httpData, String parentPath, int mountId) {
            show(httpData, getString(R.string.empty_folder), false);
        }

        @Override
        public void onLongTimeRequest() {
        }

        @Override
        public void onError(int code, String error) {
            show(null, error, true);
        }

        @Override
        public void onNetUnable() {
            show(null, getString(R.string.tip_net_is_not_available), false);
        }
    }
}
