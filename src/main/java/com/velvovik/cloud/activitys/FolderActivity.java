/*
 * Screen for choosing a destination library and folder for a move, copy, upload or save, or for
 * picking one file ("select_file"); the intent's "folder_action" extra decides which. onCreate
 * reads the extras, then bindView either shows the library (mount) list or opens the root of the
 * given mount. openFolder records the current mount and path and asks FileListManager for the
 * listing, which comes back through the cache and HTTP callbacks that fill the adapter. Tapping OK
 * checks write or upload permission on the current folder, then starts a copy/move, upload or
 * save. Server results arrive in onReceivedData, which closes the screen with RESULT_OK on
 * success.
 */
package com.velvovik.cloud.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.FolderListAdapter;
import com.velvovik.cloud.adapter.ShareMountListAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.file.FileListManager;
import com.velvovik.cloud.net.FileDataBaseManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.callback.CallBackEx;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.pinnedlist.HeaderListView;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * Implements the listener interfaces it passes itself to: adapter clicks, FileListManager listing
 * callbacks and HttpEngine results for batch copy, move and save requests.
 */
public class FolderActivity extends BaseActionBarActivity implements
        View.OnClickListener, FolderListAdapter.FileListItemListener, ShareMountListAdapter.OnItemClickListener,
        FileListManager.FileDataListener, HttpEngine.DataListener {
    /**
     * Mount currently being browsed; openFolder overwrites it, including when the user picks
     * another library.
     */
    private int mCloudMountId;
    /**
     * Mount holding the items in mFullDatas, fixed in onCreate; comparing it with mCloudMountId
     * tells whether the target is in the same library as the sources.
     */
    private int mOriginMountId;
    /**
     * A value above zero lets a folder's own permission data take precedence over
     * mMountPropertyData in the permission checks.
     */
    private int mEntId;
    /**
     * Folder being shown: empty string for a mount root, set only by openFolder, so it is null
     * before the first folder opens. Names are appended to it directly, so a non-root value needs
     * a trailing slash, which onBackEvent adds.
     */
    private String mCloudPath;
    /**
     * Folder the copy/move sources come from; picking the same folder in the same mount is refused
     * instead of starting the request.
     */
    private String mOriginPath = "";
    private String mCloudName;
    /**
     * One of "move", "copy", "upload_file", "select_file" or "dialog_save_file"; it must be
     * present in the intent, since almost every method calls equals on it.
     */
    private String mFolderAction;
    /**
     * Mount-level permissions, used when no folder-level data applies; when it is null, browsing
     * and writing are denied.
     */
    private PropertyData mMountPropertyData;

    /**
     * Enabled state of the OK menu item, read by onCreateOptionsMenu and written only through
     * refreshMenuEnabled.
     */
    private boolean isMenuEnabled;
    /**
     * True after an invalid-resource error has cleared the list; the next openFolder resets it and
     * re-enables the menu.
     */
    private boolean isError;

    private ListView mLv_FileList;
    private HeaderListView mLv_mountList;
    private TextView mTV_CloudEmpty;
    private TextView mTv_PathTitle;
    private View mView_fileReturnView;

    private FolderListAdapter mFolderAdapter;
    /**
     * Items to copy or move; also used to stop the user from entering a folder that is itself
     * being copied or moved.
     */
    private ArrayList<FileData> mFullDatas;

    private AsyncTask mHttpRequestTask;
    private ShareMountListAdapter mShareMountListAdapter;
    /**
     * Folder just left by going back; once the parent listing arrives from cache, that entry is
     * scrolled to and highlighted, then the value is cleared.
     */
    private String mRedirectPath;
    /**
     * Content URIs to upload in "upload_file" mode; the OK handler and the upload task both
     * iterate it, so it must be non-null in that mode.
     */
    private ArrayList<Uri> mUris = null;
    /**
     * Last destination path computed; after an upload, the file list screen is opened at the path
     * of the final URI.
     */
    private String targetFullpath = "";

    private View mView;
    private TextView mTextView;
    private Dialog mLoadingDialog;
    private ProgressBar mProgressBar;


    /**
     * Records made while queuing uploads, one per URI whether or not queuing succeeded; cancelling
     * deletes them again.
     */
    private final ArrayList<FileData> mAddedFileList = new ArrayList<>();

    private AsyncTask mCountTask;
    private AsyncTask mCancelTask;
    private AsyncTask mHttpMountTask;

    private AsyncTask mSaveFileTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_view);

        // Every value comes from the launching intent; missing ints default to 0.
        Intent i = getIntent();
        mOriginPath = i.getStringExtra("originPath");
        mFolderAction = i.getStringExtra("folder_action");
        mCloudName = i.getStringExtra("name");
        mCloudMountId = i.getIntExtra("mount_id", 0);
        // Taken before any navigation, so it keeps the source mount while mCloudMountId follows
        // the user.
        mOriginMountId = mCloudMountId;
        mFullDatas = i.getParcelableArrayListExtra("filedatas");
        mEntId = i.getIntExtra("ent_id", 0);
        mMountPropertyData = i.getParcelableExtra("mount_property_data");
        mUris = i.getParcelableArrayListExtra("upload_uris");

        setRootTitle();
        // Must run before bindView, which writes to the views found here.
        setupViews();
        bindView();
    }

    /**
     * Shows the library list drawn from the local database at once, then refreshes it from the
     * server in the background.
     */
    private void bindMountView() {
        // Stops any pending folder request so a late listing cannot overwrite the view being
        // switched to.
        cancelAllTask();
        // "move" has no case here, so the path title stays as it was.
        switch (mFolderAction) {
            case "upload_file":
                setPathTitle(getString(R.string.select_library_to_upload));
                break;
            case "dialog_save_file":
                setPathTitle(getString(R.string.select_library_to_save));
                break;
            case "copy":
                setPathTitle(getString(R.string.select_library_to_copy));
                break;
            case "select_file":
                setPathTitle(getString(R.string.select_library_to_select_file));
                break;
        }
        // No folder is selected while libraries are listed, so OK is disabled until a library is
        // opened.
        refreshMenuEnabled(false);
        mTV_CloudEmpty.setText(R.string.tip_is_loading);
        SparseArray<ArrayList<CompareMount>> mounts = MountDataBaseManager.getInstance().getMountsGroupByEnt();
        ArrayList<CompareMount> shortcut = MountDataBaseManager.getInstance().getShortCutsMounts();
        ArrayList<EntData> ents = MountDataBaseManager.getInstance().getAllEnts(true);
        mShareMountListAdapter = new ShareMountListAdapter(this, mounts, ents, shortcut, this);
        mLv_mountList.setAdapter(mShareMountListAdapter);
        changeShowView(false);
        mTV_CloudEmpty.setText("");
        // Fetches enterprises, mounts and shortcuts from the server; if any call throws
        // GKException the task returns false and the cached list stays as shown.
        mHttpMountTask = new AsyncTask() {
            protected Object initMountData(Void... params) {
                try {
                    YKHttpEngine.getInstance().initEnts();
                    YKHttpEngine.getInstance().initMounts();
                    YKHttpEngine.getInstance().initShortCuts();
                    return true;
                } catch (GKException e) {

                }
                return false;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return initMountData((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object success) {
                // When the task was cancelled through cancelAllTask, AsyncTask skips
                // onPostExecute, so a cancelled refresh never touches the adapter.
                if ((boolean) success) {
                    SparseArray<ArrayList<CompareMount>> mounts = MountDataBaseManager.getInstance().getMountsGroupByEnt();
                    ArrayList<CompareMount> shortcut = MountDataBaseManager.getInstance().getShortCutsMounts();
                    ArrayList<EntData> ents = MountDataBaseManager.getInstance().getAllEnts(true);
                    mShareMountListAdapter.setMountList(mounts, ents, shortcut);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * The four actions that may target any library start at the library list; every other action,
     * such as "move", opens the root of the mount given in the intent.
     */
    private void bindView() {
        if (mFolderAction.equals("upload_file")
            || mFolderAction.equals("copy")
            || mFolderAction.equals("select_file")
            || mFolderAction.equals("dialog_save_file")) {
            bindMountView();
        } else {
            refreshMenuEnabled(true);
            openFolder("", mCloudMountId);
        }


    }

    /**
     * Cancels both background loads this screen can start for navigation; the upload, save and
     * copy/move tasks are cancelled separately in onDestroy.
     */
    private void cancelAllTask() {
        FileListManager.getInstance().cancelFolderTask();
        if (mHttpMountTask != null) {
            mHttpMountTask.cancel(true);
        }
    }

    /**
     * Passing true shows the file list and hides the library list; false does the opposite.
     */
    private void changeShowView(boolean mountlist) {
        if (mLv_mountList != null) {
            mLv_mountList.setVisibility(mountlist ? View.GONE : View.VISIBLE);
        }
        if (mLv_FileList != null) {
            mLv_FileList.setVisibility(!mountlist ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // In upload mode the shared upload data is released on every exit, whether the upload ran
        // or the user backed out.
        if (mFolderAction.equals("upload_file")) {
            GKApplication.getInstance().deleteShareData();
        }
        super.finish();
    }

    /**
     * Starts a batch copy or move from the source mount to the current folder; the outcome comes
     * back in onReceivedData under the batch copy or move request id.
     */
    private void doCopyOrMove() {
        String loadingString = mFolderAction.equals("copy") ? getString(R.string
                .tip_is_copying) : getString(R.string.tip_is_moving);
        if (mFolderAction.equals("copy")) {
            mHttpRequestTask = YKHttpEngine.getInstance().fileBatchCopy(this, mOriginMountId, mFullDatas, mCloudMountId,
                    mCloudPath);
        } else if (mFolderAction.equals("move")) {
            mHttpRequestTask = YKHttpEngine.getInstance().fileBatchMove(this, mOriginMountId, mFullDatas, mCloudMountId,
                    mCloudPath);
        }
        // Offline no task starts and the listener has already been told.
        if (mHttpRequestTask != null) {
            // The loading dialog is given the task so that it can be cancelled from the dialog.
            UtilDialog.showDialogLoading(this, loadingString, mHttpRequestTask);
        }
    }

    public void initCloudFileList(ArrayList<FileData> fullDatas) {
        // The flag tells the adapter whether this screen is in file-picking mode.
        mFolderAdapter = new FolderListAdapter(this, fullDatas, this, mFolderAction.equals
                ("select_file"));
        mLv_FileList.setAdapter(mFolderAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.file_list_return:
                onBackEvent();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok_btn, menu);
        // Menu state comes from isMenuEnabled; refreshMenuEnabled invalidates the menu so this
        // method runs again.
        menu.findItem(R.id.btn_ok_menu).setEnabled(isMenuEnabled);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(FolderListAdapter mFolderAdapter, View view, int position) {
        Object data = mFolderAdapter.getItem(position);
        if (data == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.folder_item_ll:
                if (!(data instanceof FileData)) {
                    break;
                }
                FileData fileData = ((FileData) data);

                // The head row is the synthetic entry inserted by the listing callbacks; tapping
                // it goes up one level, or back to the library list from a root.
                if (fileData.isHeader()) {
                    onBackEvent();
                    break;
                }
                //添加非管理员拥有可查看权限的文件夹才可直接进入
                if (fileData.getDir() == 1) {

                    //加入不允许拷贝或移动到拷贝或移动目标的文件夹逻辑
                    if (mFolderAction.equals("copy") || mFolderAction.equals
                            ("move")) {
                        // Only exact path matches within the same mount are refused. For example,
                        // while moving "a/" inside its own mount, tapping the folder whose full
                        // path is "a/" shows the move toast and stays put.
                        for (FileData copyOrMoveFileData : mFullDatas) {
                            if (mCloudMountId == mOriginMountId
                                    && copyOrMoveFileData.getFullpath().equals(fileData.getFullpath())) {
                                if (mFolderAction.equals("copy")) {
                                    UtilDialog.showNormalToast(R.string.tip_cant_copy_to_son_folder);
                                    return;
                                } else if (mFolderAction.equals("move")) {
                                    UtilDialog.showNormalToast(R.string.tip_cant_move_to_son_folder);
                                    return;
                                } else {
                                    return;
                                }
                            }
                        }
                    }
                    PropertyData ppd = fileData.getPermissionPropertyData();
                    boolean couldPreview;

                    // For enterprise mounts a folder's own permission data decides; otherwise, or
                    // when the folder has none, the mount-level data does.
                    if (mEntId > 0 && ppd != null) {
                        couldPreview = ppd.isFolderCanPreview();
                    } else {
                        couldPreview = mMountPropertyData != null && mMountPropertyData.isFolderCanPreview();
                    }

                    if (!couldPreview) {
                        YKUtilDialog.showNoRightToast(getString(R.string.view_this_folder));
                        return;
                    }
                    // Opens the folder in its own mount, which may differ from the mount currently
                    // stored.
                    openFolder(fileData.getFullpath(), fileData.getMountId());
                }
                break;
            default:
                // Any click on a view other than the row container is taken as picking that file;
                // after the user confirms, it is returned to the caller as the "filedata" extra
                // and the screen closes.
                if(!(data instanceof FileData)){
                    break;
                }
                final FileData selectedFile = (FileData)data;

                DialogHelper.build(this)
                        .setTitle(getString(R.string.tip))
                        .setMessage(String.format(getString(R.string.tip_sure_to_send_this_file_format), selectedFile.getFilename()))
                        .setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                            @Override
                            public void onClick(DialogInterface dialog) {
                                Intent data = new Intent();
                                data.putExtra("filedata", selectedFile);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        })
                        .setOnNegativeListener(null)
                        .create().show();
                break;

        }
    }

    @Override
    public void onLongTimeRequest() {
        if (mFolderAdapter != null) {
            mFolderAdapter.clearList();
        }
    }

    @Override
    public void onNetUnable() {
        // Posted to the UI thread so the empty-view text can be set even when this callback runs
        // on a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTV_CloudEmpty.setText(getString(R.string.tip_net_is_not_available));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int group, int position, long id) {
        CompareMount mount = (CompareMount) mShareMountListAdapter.getRowItem(group, position);
        if (mount != null) {
            mCloudName = mount.getOrgName();
            mEntId = mount.getEntId();
            mMountPropertyData = mount.getPropertyData();
            refreshMenuEnabled(true);
            openFolder("", mount.getMountId());
        }
    }

    private void onBackEvent() {
        // A path that is empty or only slashes is a mount root. Going back from there returns to
        // the library list and clears the old listing.
        if (mCloudPath.replace("/", "").equals("")) {
            bindMountView();
            mView_fileReturnView.setVisibility(View.GONE);
            if (mFolderAdapter != null) {
                mFolderAdapter.clearList();
            }
        } else {
            // Remembers the folder being left so the parent listing can highlight it.
            setRedirectPath(mCloudPath);
            String s = Util.getParentPath(mCloudPath);
            if (!TextUtils.isEmpty(s)) {
                // A non-empty parent gets a trailing slash so names can be appended to it; an
                // empty parent stays "" and opens the mount root.
                s += "/";
            }
            openFolder(s, mCloudMountId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.btn_ok_menu) {
            // Permission is read from the stored record of the current folder; if there is none,
            // the mount-level data decides. Either write or upload permission is enough.
            FileData fileData = FileDataBaseManager.getInstance().getFileByPath(mCloudPath, mCloudMountId);

            boolean hasRight;
            if (fileData != null) {
                PropertyData ppd = fileData.getPermissionPropertyData();
                if (mEntId > 0 && ppd != null) {

                    hasRight = ppd.isFileWrite() || ppd.isFileUpload();
                } else {
                    hasRight = mMountPropertyData != null && (mMountPropertyData.isFileWrite() || mMountPropertyData
                            .isFileUpload());
                }
            } else {
                hasRight = mMountPropertyData != null && (mMountPropertyData.isFileWrite() || mMountPropertyData
                        .isFileUpload());
            }

            if (!hasRight) {
                // Names the refused action in the toast; "select_file" and "dialog_save_file" get
                // an empty label.
                String f;
                if (mFolderAction.equals("move")) {
                    f = getString(R.string.move);

                } else if (mFolderAction.equals("copy")) {
                    f = getString(R.string.copy);
                } else if (mFolderAction.equals("upload_file")) {
                    f = getString(R.string.upload);
                } else {
                    f = "";
                }
                YKUtilDialog.showNoRightToThisFolderToast(f);
                return true;
            }

            if (mFolderAction.equals("upload_file")) {
                // Only the first name collision raises the dialog, and the choice applies to every
                // URI: replace keeps the original names, keep-all asks for new names per file.
                for (Uri uri : mUris) {
                    String fileName = YKUtilFile.getFileName(this, uri);
                    targetFullpath = mCloudPath + fileName;
                    boolean exist = FileDataBaseManager.getInstance().fileExist(targetFullpath, mCloudMountId);
                    if (exist) {
                        YKUtilDialog.showDialogSameFileExist(this, new CallBackEx() {
                            @Override
                            public void callReplace() {
                                doUploadAction(true);
                            }

                            @Override
                            public void callKeepAll() {
                                doUploadAction(false);
                            }
                        }, true);
                        return true;
                    }
                }

                // With no collisions, replace mode simply uploads under the original names.
                doUploadAction(true);
            } else if (mFolderAction.equals("dialog_save_file")) {
                final DialogMessageData messageData = getIntent().getParcelableExtra("dialog_message_data");

                // Only the first file of the dialog message is handled; folders get a trailing
                // slash so their path matches stored folder records.
                final DialogMessageFileData fileEntity = messageData.getFileList().get(0);
                targetFullpath = mCloudPath + fileEntity.getFileName() + (fileEntity.getDir() == 1 ? "/" : "");

                boolean exist = FileDataBaseManager.getInstance().fileExist(targetFullpath, mCloudMountId);
                if (exist) {
                    // The alternative name is worked out before the dialog opens, so the keep-both
                    // choice saves under a name that does not clash.
                    final String keepBothName = FileDataBaseManager.getInstance().getFileNameByKeepBoth(mCloudPath, fileEntity.getFileName(), mCloudMountId);
                    YKUtilDialog.showDialogSameFileExist(this, new CallBackEx() {
                        @Override
                        public void callReplace() {
                            doDialogSaveFile(messageData, fileEntity.getFileName());
                        }

                        @Override
                        public void callKeepAll() {
                            doDialogSaveFile(messageData, keepBothName);
                        }
                    }, true);
                    return true;
                }

                doDialogSaveFile(messageData, fileEntity.getFileName());
            } else {
                // Move and copy end up here, as does "select_file", which takes neither branch of
                // doCopyOrMove.
                String path = mCloudPath;
                // A null origin path skips this check, so the request is sent.
                if (mOriginPath != null && mOriginPath.equals(path) && mOriginMountId == mCloudMountId) {
                    UtilDialog.showNormalToast(R.string.tip_target_path_is_same_with_orginpath);
                } else {
                    doCopyOrMove();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server to save the first message file into the current folder under fileName; the
     * result arrives in onReceivedData under API_ID_SAVE_FILE.
     */
    private void doDialogSaveFile(DialogMessageData messageData, String fileName) {
        DialogMessageFileData fileEntity = messageData.getFileList().get(0);
        mSaveFileTask = YKHttpEngine.getInstance().saveFile(fileEntity.getMountId(), fileEntity.getFullPath
                (), fileName, fileEntity.getFilehash(), fileEntity.getFileSize(), mCloudMountId,
                mCloudPath, messageData.getDialogId(), FolderActivity.this);
        if (mSaveFileTask != null) {
            UtilDialog.showDialogLoading(this, getString(R.string.tip_is_handling), mSaveFileTask);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the screen going to the background to the application object; onResume reports
        // the opposite.
        GKApplication.getInstance().activityPaused();
    }

    @Override
    public void onReceiveCacheData(final ArrayList<FileData> filedatas) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean showHead = shouldShowHead();
                // The head row is added only to non-empty listings, so an empty folder shows the
                // empty view instead.
                if (showHead && filedatas.size() > 0) {
                    FileData headData = FileData.createHeadData();
                    filedatas.add(0, headData);
                }

                if (mFolderAdapter == null) {
                    // The first listing creates the adapter; later ones replace its data.
                    initCloudFileList(filedatas);
                } else {
                    mFolderAdapter.setList(filedatas);
                    mFolderAdapter.notifyDataSetChanged();
                    String redirectPath = getRedirectPath();
                    // Scrolls to and highlights the folder just left, then clears the redirect
                    // path so this happens only once.
                    if (!TextUtils.isEmpty(redirectPath)) {
                        for (int i = 0; i < filedatas.size(); i++) {
                            FileData data = filedatas.get(i);
                            if (data.getFullpath().equals(redirectPath)) {
                                setRedirectPath("");
                                mLv_FileList.setSelection(i);
                                mFolderAdapter.setHighlightItemString(data.getFullpath());
                                break;
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onReceiveHttpData(final ArrayList<FileData> filedatas, final String path, final int mountId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Results for a folder the user has already left are dropped, so a late response
                // cannot replace the current listing.
                if (path.equals(mCloudPath) && mCloudMountId == mountId) {
                    if (shouldShowHead() && filedatas.size() > 0) {
                        FileData headData = FileData.createHeadData();
                        filedatas.add(0, headData);
                    }
                    mFolderAdapter.setList(filedatas);
                    mFolderAdapter.notifyDataSetChanged();
                }
                // The text is shown by the list's empty view, so it is only updated while the
                // library list is hidden.
                if (mLv_mountList != null && mLv_mountList.getVisibility() == View.GONE) {
                    mTV_CloudEmpty.setText(mFolderAction.equals
                            ("select_file") ? R.string.empty_folder : R.string
                            .no_more_folder);
                }
            }
        });
    }

    @Override
    public void onReceivedData(int requestType, Object packageData, int failType) {
        // Runs for every outcome, so the loading dialog never outlives its request.
        UtilDialog.dismissLoadingDialog(this);
        String message;
        // A failType of 1 means the network was unavailable; no result is examined.
        if (failType == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }

        // For each known request, a non-null result with code 200 closes the screen with
        // RESULT_OK, and any other code shows the server's message. A null result skips the return
        // and falls through to the connection-failure toast.
        if (requestType == YKHttpEngine.API_ID_FILE_BATCH_MOVE) {
            if (packageData != null) {
                BaseData resultData = (BaseData) packageData;
                if (resultData.getCode() == 200) {
                    UtilDialog.showNormalToast(R.string.successfully_moved);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    message = resultData.getErrorMsg();
                    UtilDialog.showNormalToast(message);
                }
                return;
            }
        } else if (requestType == YKHttpEngine.API_ID_FILE_BATCH_COPY) {
            if (packageData != null) {
                BaseData resultData = (BaseData) packageData;
                if (resultData.getCode() == 200) {
                    UtilDialog.showNormalToast(R.string.successfully_copied);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    message = resultData.getErrorMsg();
                    UtilDialog.showNormalToast(message);
                }
                return;
            }
        } else if (requestType == YKHttpEngine.API_ID_SAVE_FILE) {
            if (packageData != null) {
                BaseData resultData = (BaseData) packageData;
                if (resultData.getCode() == 200) {
                    YKUtilDialog.showSuccessToast(getString(R.string.text_save));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    message = resultData.getErrorMsg();
                    UtilDialog.showNormalToast(message);
                }
                return;
            }

        } else if (requestType == 11) {
            if (packageData != null) {
                FileOperationData fileOperationData = (FileOperationData) packageData;
                if (fileOperationData.isOK()) {
                    if (fileOperationData.getState() != 1) {
                        UtilDialog.showNormalToast("此文件的服务器缓存已被清理");
                    } else {
                        YKUtilDialog.showSuccessToast(getString(R.string.text_save));
                    }
                    setResult(RESULT_OK);
                    finish();
                } else {
                    message = fileOperationData.getErrorMsg();
                    UtilDialog.showNormalToast(message);
                }
                return;
            }
        } else {
            // Unrecognised request types are ignored without a toast.
            return;
        }

        UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GKApplication.getInstance().activityResumed();
    }

    /**
     * Reverses setInvalidResourceErrorView; openFolder calls it before loading a new folder.
     */
    public void resumeViewFromErrorStat() {
        refreshMenuEnabled(true);
        isError = false;
    }

    public String getRedirectPath() {
        return mRedirectPath;
    }

    public void setRedirectPath(String redirectPath) {
        mRedirectPath = redirectPath;
    }

    public void setRootTitle() {
        // An unrecognised action leaves the id at 0, so the window title is left as it is.
        int titleRsId = 0;
        if (mFolderAction.equals("move")) {
            titleRsId = R.string.tip_where_move_to;
        } else if (mFolderAction.equals("copy")) {
            titleRsId = R.string.tip_where_copy_to;
        } else if (mFolderAction.equals("upload_file")) {
            titleRsId = R.string.tip_where_upload_to;
        } else if (mFolderAction.equals("select_file")) {
            titleRsId = R.string.select_file;
        } else if (mFolderAction.equals("dialog_save_file")) {
            titleRsId = R.string.yk_folder_title_save_to;
        }
        if (titleRsId != 0) {
            setTitle(titleRsId);
        }
    }

    /**
     * The head row appears in any non-root folder, and also at a root for the four actions that
     * began at the library list, where it leads back to that list. A "move" root has no head row.
     */
    public boolean shouldShowHead() {
        return !TextUtils.isEmpty(mCloudPath.replace("/", "")) || mFolderAction.equals
                ("upload_file")
                || mFolderAction.equals("copy") || mFolderAction.equals
                ("select_file") || mFolderAction.equals("dialog_save_file");
    }

    private void refreshMenuEnabled(boolean enabled) {
        isMenuEnabled = enabled;
        // Rebuilds the options menu so onCreateOptionsMenu applies the new state.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        final int finalErrorCode = errorCode;
        final String finalErrorMsg = errorMsg;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Error codes listed as invalid-resource codes also clear the list and disable OK;
                // every error shows its message as a toast and in the empty view.
                if (Constants.RESOURCE_INVALID_CODES.contains(finalErrorCode)) {
                    setInvalidResourceErrorView();
                }
                UtilDialog.showNormalToast(finalErrorMsg);
                mTV_CloudEmpty.setText(finalErrorMsg);
            }
        });
    }

    private void setInvalidResourceErrorView() {
        // Does nothing until an adapter exists, in which case isError stays false and the menu
        // state is unchanged.
        if (mFolderAdapter != null) {
            mFolderAdapter.clearList();
            refreshMenuEnabled(false);
            isError = true;
        }
    }

    private void setPathTitle(String title) {
        mTv_PathTitle.setText(title);
    }

    private void setupViews() {
        mTv_PathTitle = (TextView) findViewById(R.id.folder_path_title_tv);
        mLv_FileList = (ListView) findViewById(R.id.list);
        mLv_mountList = (HeaderListView) findViewById(R.id.pinned_list);

        View emptyView = findViewById(R.id.empty_ll);
        // The empty view shows loading, error and "no folder" texts whenever the file list has no
        // rows.
        mLv_FileList.setEmptyView(emptyView);
        mView_fileReturnView = findViewById(R.id.file_list_return);
        mView_fileReturnView.setOnClickListener(FolderActivity.this);
        // Hidden until a folder is opened; openFolder decides when it shows.
        mView_fileReturnView.setVisibility(View.GONE);
        mTV_CloudEmpty = (TextView) emptyView.findViewById(R.id.empty);
        mTV_CloudEmpty.setText(R.string.tip_is_loading);
    }

    /**
     * Switches to the file list, updates titles and the return control, stores the new mount and
     * path, then requests the listing.
     */
    private void openFolder(String path, int mountId) {
        if (isError) {
            resumeViewFromErrorStat();
        }
        changeShowView(true);
        mTV_CloudEmpty.setText(R.string.tip_is_loading);
        if (mFolderAdapter == null) {
            // With no adapter yet, the list is cleared so the empty view with the loading text
            // shows.
            mLv_FileList.setAdapter(null);
        }

        if (!TextUtils.isEmpty(path)) {
            setPathTitle(Util.getNameFromPath(path));
            mView_fileReturnView.setVisibility(View.VISIBLE);
        } else {
            setPathTitle(mCloudName);
            // At a root the return control shows only for the actions that can go back to the
            // library list.
            mView_fileReturnView.setVisibility(mFolderAction.equals("upload_file") || mFolderAction.equals
                    ("copy") || mFolderAction.equals("select_file")
                    || mFolderAction.equals("dialog_save_file") ? View.VISIBLE : View.GONE);
        }

        // Mount and path are stored before the request so the HTTP callback can match its results
        // against them.
        mCloudMountId = mountId;
        mCloudPath = path;
        cancelAllTask();
        // The last-but-one argument is 1 for every action except "select_file", which passes 0.
        FileListManager.getInstance().getFileListData(this, path, mountId, (!mFolderAction.equals("select_file")
                ? 1 : 0), this);
    }

    private void doUploadAction(final boolean isReplace) {
        // The pool manager stays paused while files are queued and is resumed when queuing ends or
        // is cancelled.
        if (!GKApplication.getInstance().poolManagerIsPause()) {
            GKApplication.getInstance().pausePoolManager();
        }
        mView = getLayoutInflater().inflate(R.layout.loading_view, null);
        mLoadingDialog = new AlertDialog.Builder(FolderActivity.this)
                .setTitle(getString(R.string.upload_handler))
                .setView(mView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (GKApplication.getInstance().poolManagerIsPause()) {
                            GKApplication.getInstance().resumePoolManager();
                        }
                        if (mCountTask != null) {
                            mCountTask.cancel(true);
                            mCancelTask = new AsyncTask() {
                                protected Void deleteAddedFiles(Void... params) {
                                    for (FileData fileData : mAddedFileList) {
                                        FileDataBaseManager.getInstance().deleteFile(fileData);
                                    }
                                    return null;
                                }

                                @Override
                                protected Object doInBackground(Object[] params) {
                                    return deleteAddedFiles((Void[]) params);
                                }

                                @Override
                                protected void onPostExecute(Object aVoid) {
                                    onCancelDone((Void) aVoid);
                                }

                                protected void onCancelDone(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    UtilDialog.dismissLoadingDialog(FolderActivity.this);
                                }
                            }.execute(new Void[0]);
                            UtilDialog.showDialogLoading(FolderActivity.this, getString(R.string.tip_is_canceling), false);
                        }
                    }
                })
                .setCancelable(false)
                .create();
        mTextView = (TextView) mView.findViewById(R.id.loading_view_progress_tv);
        mTextView.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadingDialog.show();
        mCountTask = new AsyncTask() {
            protected Integer uploadSelectedFiles(Void... params) {
                int num = 0;
                // Cleared first so a cancel deletes only records from this run.
                mAddedFileList.clear();
                for (Uri uri : mUris) {
                    String filename = YKUtilFile.getFileName(FolderActivity.this, uri);
                    String newFilename = "";
                    targetFullpath = mCloudPath + filename;
                    // Replace mode passes an empty new name; keep-both mode asks for a
                    // non-clashing name and points targetFullpath at it.
                    if (!isReplace) {
                        newFilename = FileDataBaseManager.getInstance().getFileNameByKeepBoth(mCloudPath, filename, mCloudMountId);
                        targetFullpath = mCloudPath + newFilename;
                    }
                    boolean success = FileDataBaseManager.getInstance().preUploadFile(FolderActivity.this, uri, mCloudMountId,
                            mCloudPath, false, Util.getUnixDateline(), newFilename);

                    FileData fileData = new FileData();
                    fileData.setMountId(mCloudMountId);
                    fileData.setUpFullpath(mCloudPath);
                    fileData.setFullpath(targetFullpath);
                    // Every URI is recorded, even when queuing failed, so cancellation removes all
                    // of them.
                    mAddedFileList.add(fileData);
                    if (success) {
                        // Only successful entries are counted. For example, with three URIs where
                        // the second fails, progress reads 1 and then 2, and the task returns 2.
                        publishProgress(new Integer[]{++num});
                    }
                }
                return num;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return uploadSelectedFiles((Void[]) params);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                onUploadProgress((Integer[]) values);
            }

            protected void onUploadProgress(Integer... values) {
                super.onProgressUpdate(values);
                // Progress text is written only while the dialog exists.
                if (mLoadingDialog != null) {
                    mTextView.setText(String.format(getString(R.string.format_files_in_upload_queue), values[0]));
                }
            }

            @Override
            protected void onPostExecute(Object integer) {
                onUploadFinished((Integer) integer);
            }

            protected void onUploadFinished(Integer integer) {
                super.onPostExecute(integer);
                if (GKApplication.getInstance().poolManagerIsPause()) {
                    GKApplication.getInstance().resumePoolManager();
                }
                // Queued files are handed on for uploading after the pool manager resumes; the
                // toast reports how many were queued.
                FileDataBaseManager.getInstance().addUploadingFiles();
                UtilDialog.showNormalToast(String.format(getString(R.string.tip_upload_selected_file_list), integer));
                mLoadingDialog.dismiss();
                // When at least one file was queued, the file list screen opens at the last
                // computed target path. The picker closes in every case.
                if (integer > 0) {
                    Intent intent = new Intent(FolderActivity.this, FileListActivity.class);
                    intent.putExtra("fullpath", targetFullpath);
                    intent.putExtra("mount_id", mCloudMountId);
                    intent.putExtra("is_redirect", true);
                    startActivity(intent);
                    DebugFlag.logBugTracer("-------->Loop to MainViewActivity");
                }
                finish();
            }
        }.execute(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelAllTask();
        if (mCountTask != null) {
            mCountTask.cancel(true);
        }
        if (mCancelTask != null) {
            mCancelTask.cancel(true);
        }
        if (mSaveFileTask != null) {
            mSaveFileTask.cancel(true);
        }
        if (mHttpRequestTask != null) {
            mHttpRequestTask.cancel(true);
        }
    }
}
