/*
 * Shows one library's file tree and lets the user browse, search, sort, select, add and upload
 * files in it. bindMountData must run before bindView, because bindView reads the storage fields
 * it sets. bindView then either loads at once or first checks that a storage server is reachable.
 * Every folder load goes through openFolder, which updates currentPath and mCloudMountId and asks
 * FileListManager for the list. Results return on the main thread through onReceiveCacheData and
 * onReceiveHttpData, which fill the adapter and apply the pending redirect path. Edit mode runs a
 * contextual action bar for move, copy, delete and offline cache. The add sheet launches pickers
 * whose results come back through onActivityResult and are uploaded into the current folder.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.FileRecycleActivity;
import com.velvovik.cloud.activitys.FileUploadActivity;
import com.velvovik.cloud.activitys.FunctionExtendWebViewActivity;
import com.velvovik.cloud.activitys.LibPersonalActivity;
import com.velvovik.cloud.activitys.LibSettingActivity;
import com.velvovik.cloud.activitys.PictureConfirmActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.adapter.FileListAdapter;
import com.velvovik.cloud.callhelper.CameraPicTakeHelper;
import com.velvovik.cloud.callhelper.EmptyViewHelper;
import com.velvovik.cloud.data.CEditData;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.data.HeadUrlResData;
import com.velvovik.cloud.data.LocalFileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.data.ServerData;
import com.velvovik.cloud.data.ServerListData;
import com.velvovik.cloud.file.FileListManager;
import com.velvovik.cloud.net.DownloadNetTransformHelper;
import com.velvovik.cloud.net.FileDataBaseManager;
import com.velvovik.cloud.net.FileHelper;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.UploadCountHelper;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.AudioRecordActivity;
import com.velvovik.library.activitys.ImageGridActivity;
import com.velvovik.library.activitys.ImageScannerActivity;
import com.velvovik.library.callback.ParamsCallBack;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.imagepicker.ImagePicker;
import com.velvovik.library.loader.GlideImageLoader;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * The fragment is its own click listener, used for the empty-view return button, and its own
 * long-click listener. The long-click handler returns false, so long clicks are not consumed here.
 */
public class LibraryFileFragment extends FileFragment implements View.OnClickListener, View.OnLongClickListener {

    private static final String LOG_TAG = "LibraryFileFragment";

    /**
     * Server type passed with mStoragePoint to getServerSite when bindView has to find a storage
     * server first.
     */
    private static final String SERVERS_TYPE = "download";
    /**
     * Stack of firstVisibleItem values. A value is pushed each time a folder row is opened and
     * popped by redirectAndHighLight after a back step, so the parent list returns to its old
     * scroll position. Redirects and loadByExpiredType clear it, because their navigation does not
     * follow the stack.
     */
    private final ArrayList<Integer> mPositionPopStack = new ArrayList<>();
    /**
     * Action-mode menu items, assigned in onCreateActionMode. They stay null until edit mode has
     * started the action mode, and the edit-mode code paths rely on that order.
     */
    private MenuItem mCopyBtn, mDeleteBtn, mMoveBtn, mSelectAllBtn, mCacheBtn;
    /**
     * Positive button of the new-folder dialog, captured in onShow. It is disabled while text is
     * invalid and while the create request is running.
     */
    private View mBtn_NewFolderOk;

    /**
     * Passed to FileUploadActivity as org_id; it is 0 until bindMountData runs.
     */
    private int mOrgId = 0;
    /**
     * When this is above 0, a file's own permission data, if present, decides access before the
     * mount-wide mMountPropertyData is used.
     */
    private int mEntId;
    private int mOrgType;
    /**
     * True while the screen follows an incoming redirect. It keeps the redirect path alive after
     * highlighting, and it is passed as the highlight flag.
     */
    private boolean isRedirect;
    /**
     * Set by onBackEvent so the next redirectAndHighLight restores the saved scroll position;
     * refresh clears it so a plain reload does not pop the stack.
     */
    private boolean mRestoreScrollOnBack;

    private UploadCountHelper mHelper;

    private CameraPicTakeHelper mCameraPicHelper;
    /**
     * The async tasks are held in fields so onDestroy, or the new-folder cancel button, can cancel
     * them.
     */
    private AsyncTask mNewFolderTask;
    protected AsyncTask mCEditUrlTask;
    private AsyncTask mMultiCacheTask;
    private AsyncTask mHostNameHeadTask;
    private AsyncTask mGetServerTask;
    private AsyncTask mGetFileInfo;

    /**
     * Built from the first server's connect URL plus "/status" and probed before the first load.
     */
    private String mHostNameUrl;
    /**
     * 0 makes bindView look up and probe a storage server before loading; any other value loads
     * directly.
     */
    private int mStorageEthernet;
    private String mStoragePoint;

    /**
     * Contextual action bar used in edit mode. Each file action first has the adapter collect the
     * selection and then acts inside the callback.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Captured once so every branch passes the same mount permission data to the adapter.
            final PropertyData propertyDate = mMountPropertyData;
            switch (item.getItemId()) {
                case R.id.btn_menu_move:
                    // The second argument is true here and false for copy; the callback gets the
                    // selected files, and startFolderSelect is told move by the code 1.
                    fileListAdapter.getSelectedPathsAndAct(propertyDate, true, new ParamsCallBack() {
                        @Override
                        public void callBack(Object params) {
                            ArrayList<FileData> selectedFiles = (ArrayList<FileData>) params;
                            // 1: move
                            startFolderSelect(1, selectedFiles, mCloudMountId, currentPath);
                            // Finishing the action mode triggers onDestroyActionMode, which
                            // returns the fragment to normal mode.
                            mode.finish();
                        }
                    });
                    break;
                case R.id.btn_menu_delete:
                    fileListAdapter.getSelectedDatasAndAct(propertyDate, new ParamsCallBack() {
                        @Override
                        public void callBack(Object params) {
                            // The action mode is passed on instead of being finished here, so the
                            // delete confirmation decides when edit mode ends.
                            confirmDeleteFiles((ArrayList<FileData>) params, mode, mCloudMountId);
                        }
                    });
                    break;
                case R.id.btn_menu_copy:
                    fileListAdapter.getSelectedPathsAndAct(propertyDate, false, new ParamsCallBack() {
                        @Override
                        public void callBack(Object params) {
                            ArrayList<FileData> selectedFiles = (ArrayList<FileData>) params;
                            // 2: copy
                            startFolderSelect(2, selectedFiles, mCloudMountId, currentPath);
                            mode.finish();
                        }
                    });
                    break;
                case R.id.btn_menu_all:
                    // The checked state is toggled by hand because the menu item does not toggle
                    // itself; the new state then drives both the adapter and the buttons.
                    mSelectAllBtn.setChecked(!mSelectAllBtn.isChecked());
                    fileListAdapter.selectAll(mSelectAllBtn.isChecked());
                    if (mSelectAllBtn.isChecked()) {
                        // mSelectedCount is set to the adapter's count without the header row, so
                        // checkSelectAllState's equality test keeps the box checked until a row is
                        // deselected.
                        mSelectedCount = getSelectableCount();
                        mDeleteBtn.setEnabled(true);
                        mMoveBtn.setEnabled(true);
                        mCopyBtn.setEnabled(true);
                        mCacheBtn.setEnabled(true);
                    } else {
                        mSelectedCount = 0;
                        mDeleteBtn.setEnabled(false);
                        mMoveBtn.setEnabled(false);
                        mCopyBtn.setEnabled(false);
                        mCacheBtn.setEnabled(false);
                    }
                    break;
                case R.id.btn_menu_cache:
                    final ActionMode actionMode = mode;
                    // The total size is read before the network check, so the mobile-data prompt
                    // can show the real amount.
                    final long fileSize = fileListAdapter.getSelectedFileSize();
                    DownloadNetTransformHelper.getInstance().checkDataFlowMobileNetwork(getActivity(), fileSize, new DownloadNetTransformHelper.DownloadProceedListener() {
                        @Override
                        public void onDownloadProceed() {
                            // Limits for a silent cache: 50 files and 100 MiB (104,857,600 bytes).
                            // For example, 60 files show the count tip, and 40 files of 150 MB
                            // total show the size tip. Both tips still let the user continue to
                            // doMultiCache.
                            int topLimit = 50;
                            long sizeLimit = 100 * 1024 * 1024;
                            int selectedCount = fileListAdapter.getSelectedFileCount();
                            if (selectedCount > topLimit) {
                                fileMultiCacheTip(actionMode, getString(R.string.yk_library_file_multi_cache_count_tip, selectedCount));
                            } else if (fileSize > sizeLimit) {
                                fileMultiCacheTip(actionMode, getString(R.string.yk_library_file_multi_cache_size_tip, Util.formatFileSize(getActivity(), fileSize)));
                            } else {
                                doMultiCache(actionMode);
                            }
                        }

                        @Override
                        public void onDownloadCancel() {
                            //nothing to do
                        }
                    });
                    break;
                default:
                    return false;
            }
            // Handled items also return false here.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The file buttons start disabled until a row is selected; select-all is enabled only
            // when the adapter holds rows.
            getActivity().getMenuInflater().inflate(R.menu.menu_file_list_edit_mode, menu);
            mCopyBtn = menu.findItem(R.id.btn_menu_copy);
            mDeleteBtn = menu.findItem(R.id.btn_menu_delete);
            mMoveBtn = menu.findItem(R.id.btn_menu_move);
            mSelectAllBtn = menu.findItem(R.id.btn_menu_all);
            mCacheBtn = menu.findItem(R.id.btn_menu_cache);
            mDeleteBtn.setEnabled(false);
            mMoveBtn.setEnabled(false);
            mCopyBtn.setEnabled(false);
            mCacheBtn.setEnabled(false);
            mSelectAllBtn.setEnabled(fileListAdapter.getCount() > 0);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // back to normal mode
            setEditMode(0);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Repeats the initial state from onCreateActionMode, so any re-preparation disables
            // the file buttons until the next row click.
            mDeleteBtn.setEnabled(false);
            mCopyBtn.setEnabled(false);
            mMoveBtn.setEnabled(false);
            mCacheBtn.setEnabled(false);
            mSelectAllBtn.setEnabled(fileListAdapter.getCount() > 0);
            return true;
        }
    };

    /**
     * Checks the network first, then has the adapter collect the selection for caching and hands
     * it to FileHelper. onPrepare stores the task and shows a loading dialog tied to it.
     * onComplete hides the dialog, warns when folders were selected and ends the action mode.
     */
    private void doMultiCache(final ActionMode actionMode) {
        if (!Util.isNetworkAvailableEx()) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }
        fileListAdapter.getSelectedDatasForCache(mMountPropertyData, new ParamsCallBack() {
            @Override
            public void callBack(Object params) {
                ArrayList<FileData> cacheFiles = (ArrayList<FileData>) params;
                FileHelper.getInstance().multiLibraryFileCache(getActivity(), cacheFiles, new FileHelper.MultiCacheCompleteListener() {
                    @Override
                    public void onComplete() {
                        UtilDialog.dismissLoadingDialog(getActivity());

                        // The folder tip is shown only when folders are part of the selection.
                        if (fileListAdapter.isSelectedFileContainFolder()) {
                            YKUtilDialog.showNormalToast(R.string.yk_library_file_multi_cache_folder_tip);
                        }
                        actionMode.finish();
                    }

                    @Override
                    public void onPrepare(AsyncTask asyncTask) {
                        mMultiCacheTask = asyncTask;
                        UtilDialog.showDialogLoading(getActivity(), getString(R.string.tip_is_handling), mMultiCacheTask);
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation before a large cache. The negative button does nothing, and the
     * positive button runs the same doMultiCache as the unguarded path.
     */
    private void fileMultiCacheTip(final ActionMode actionMode, String string) {
        DialogHelper.build(getActivity()).setMessage(string).setOnNegativeListener(null).setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                doMultiCache(actionMode);
            }
        }).create().show();
    }

    /**
     * 0 is normal mode and 1 is edit mode; setEditMode is the only setter.
     */
    private int mEditMode;
    /**
     * Running count of selected rows, kept in step by onItemClick and select-all; it drives button
     * enabling and the select-all check.
     */
    private int mSelectedCount;

    /**
     * Id of the mount shown; openFolder overwrites it with the mount of each folder opened.
     */
    private int mCloudMountId;
    private String mCloudName;
    /**
     * Time of the last ACTION_DOWN on the add button, compared on ACTION_UP against
     * longClickDuration.
     */
    private long then;
    /**
     * Hold time in milliseconds; a press longer than 5000 ms shows a tip dialog instead of the add
     * sheet.
     */
    private int longClickDuration = 5000;
    /**
     * Mount-wide permissions, the fallback whenever per-file permission data is absent or mEntId
     * is not above 0.
     */
    private PropertyData mMountPropertyData;

    /**
     * The box is checked only while mSelectedCount equals the adapter count without the header
     * row. This relies on onItemClick and select-all keeping the counter in step with the real
     * selection.
     */
    private void checkSelectAllState() {
        mSelectAllBtn.setChecked(getSelectableCount() == mSelectedCount);
    }

    /**
     * Adapter count minus one when the first row is the header. For example, a subfolder with 10
     * files holds 11 rows and returns 10.
     */
    private int getSelectableCount() {
        int count = fileListAdapter.getCount();
        if (count > 0) {
            FileData first = (FileData) fileListAdapter.getItem(0);
            if (first != null && first.isHeader()) {
                count--;
            }
        }
        return count;
    }

    /**
     * Collects the name of every adapter row, including the header row if present, for the audio
     * recorder and scanner screens. Returns null when the adapter has no list.
     */
    private ArrayList<String> getFileNameList() {
        ArrayList<FileData> fileDatas = fileListAdapter.getList();
        if (fileDatas != null) {
            int size = fileDatas.size();
            ArrayList<String> fileNameList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                fileNameList.add(fileDatas.get(i).getFilename());
            }
            return fileNameList;
        }
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN is needed to receive the later ACTION_UP for the
                // same gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    then = System.currentTimeMillis();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    long now = System.currentTimeMillis();
                    if ((now - then) > longClickDuration) {
                        DialogHelper.build(getActivity()).setTitle(getString(R.string.tip)).setMessage(R.string.yk_bugtags_log_submit_ok_tip).setOnPositiveListener(null).create().show();
                        return false;
                    }

                    // The current folder is looked up in the local file database. Without a stored
                    // record, only the mount permissions decide.
                    FileData dir = FileDataBaseManager.getInstance().getFileByPath(currentPath, mCloudMountId);
                    boolean hasRight;
                    if (dir != null) {
                        PropertyData propertyDate = dir.getPermissionPropertyData();
                        // Either write or upload permission is enough to add content.
                        if (mEntId > 0 && propertyDate != null) {
                            hasRight = propertyDate.isFileWrite() || propertyDate.isFileUpload();
                        } else {
                            hasRight = mMountPropertyData != null && (mMountPropertyData.isFileWrite() || mMountPropertyData.isFileUpload());
                        }
                    } else {
                        hasRight = mMountPropertyData != null && (mMountPropertyData.isFileWrite() || mMountPropertyData.isFileUpload());
                    }
                    if (!hasRight) {
                        YKUtilDialog.showNoRightToast(getString(R.string.add_file));
                    } else {
                        showAddSheet();
                    }
                    return false;
                }
                // Other touch actions, such as move and cancel, are consumed so the button does
                // nothing else.
                return true;
            }
        });

        // The empty view's return button goes to onClick, which steps up one folder.
        emptyReturnView.setOnClickListener(this);
    }

    /**
     * Without a network connection, the disconnect dialog is shown and no sheet opens.
     */
    protected void showAddSheet() {
        if (!Util.isNetworkAvailableEx()) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }

        // Grid sheet of add actions. Folder and file creation are handled in this fragment; audio
        // and scan results come back to onActivityResult.
        new BottomSheet.Builder(getActivity()).title(R.string.add).sheet(R.menu.menu_sheet_add).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                    case R.id.action_folder:
                        newFolderDialog();
                        break;
                    case R.id.action_audio:
                        // The current folder's names are passed with the recording request; its
                        // result arrives as REQUESTCODE_TAKE_AUDIO.
                        ArrayList<String> fileNameList = getFileNameList();
                        intent = new Intent(getActivity(), AudioRecordActivity.class);
                        intent.putStringArrayListExtra("extra_audio_filename_list", fileNameList);
                        intent.putExtra("extra_aduio_root_path", YKUtilOffline.getAudioCachePath());
                        startActivityForResult(intent, Constants.REQUESTCODE_TAKE_AUDIO);
                        break;
                    case R.id.action_file:
                        createFile();
                        break;
                    case R.id.action_photo:
                        createPictureAndVideo();
                        break;
                    case R.id.action_scan:
                        intent = new Intent(getActivity(), ImageScannerActivity.class);
                        intent.putStringArrayListExtra("extra_scan_filename_list", getFileNameList());
                        intent.putExtra("extra_root_path", YKUtilOffline.getScanCachePath());
                        // The scanned file comes back as REQUESTCODE_SCAN and is uploaded to the
                        // current folder.
                        startActivityForResult(intent, Constants.REQUESTCODE_SCAN);
                        break;
                }
            }
        }).grid().show();
    }

    public LibraryFileFragment() {
    }

    /**
     * Copies the mount's id, permissions, names, ids and storage settings into fields. It also
     * primes the empty-view helper with mEntId, because loadByExpiredType later reads the expired
     * type from it. Must run before bindView.
     */
    public void bindMountData(CompareMount mount) {
        mCloudMountId = mount.getMountId();
        mMountPropertyData = mount.getPropertyData();
        mCloudName = mount.getOrgName();
        mOrgId = mount.getOrgId();
        mEntId = mount.getEntId();
        mOrgType = mount.getOrgType();

        mStorageEthernet = mount.getStorageEthernet();
        mStoragePoint = mount.getStoragePoint();

        emptyViewHelper.initExpiredData(mEntId);
    }

    @Override
    public void bindView() {
        if (mStorageEthernet == 0) {
            mGetServerTask = new AsyncTask<Void, Void, Object>() {

                @Override
                protected Object doInBackground(Void... object) {
                    return YKHttpEngine.getInstance().getServerSite(SERVERS_TYPE, mStoragePoint);
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        ServerListData serversData = (ServerListData) result;
                        if (serversData.isOK()) {
                            ArrayList<ServerData> list = serversData.getServerList();
                            if (list.size() > 0) {
                                ServerData server = list.get(0);
                                // Only the first server in the list is used for the status probe.
                                mHostNameUrl = server.getConnectUrl() + "/status";
                            } else {
                                // An empty server list ends the flow here, with no status probe.
                                if (searchMenuItem != null) {
                                    searchMenuItem.setVisible(false);
                                }
                                addButton.setVisibility(View.GONE);
                                emptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.STORAGE_ETHERNET);
                                return;
                            }

                            // Started from the first task's onPostExecute, so the probe always
                            // runs after mHostNameUrl is set.
                            mHostNameHeadTask = new AsyncTask<Void, Void, Object>() {

                                @Override
                                protected Object doInBackground(Void... object) {
                                    return YKHttpEngine.getInstance().getUrlStatus(mHostNameUrl);
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    super.onPostExecute(result);
                                    if (result != null) {
                                        HeadUrlResData data = (HeadUrlResData) result;
                                        // Any code other than 200 is treated as an unreachable
                                        // server.
                                        if (data.getCode() == 200) {
                                            loadByExpiredType();
                                        } else {
                                            if (searchMenuItem != null) {
                                                searchMenuItem.setVisible(false);
                                            }
                                            addButton.setVisibility(View.GONE);
                                            emptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.STORAGE_ETHERNET);
                                        }
                                    }
                                }
                            }.execute();
                        } else {
                            if (searchMenuItem != null) {
                                searchMenuItem.setVisible(false);
                            }
                            addButton.setVisibility(View.GONE);
                            emptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.STORAGE_ETHERNET);
                        }
                    }
                }
            }.execute();
        } else {
            loadByExpiredType();
        }
    }

    @Override
    protected void refreshByMountId(int mountId) {
        if(mountId > 0 && mCloudMountId == mountId){
            MountDataBaseManager mountDbManager = MountDataBaseManager.getInstance();
            CompareMount mountData = mountDbManager.getMountByMountId(mountId);
            bindMountData(mountData);
        }

    }

    /**
     * Reads "fullpath" and "dir" from the intent. A dir value of 1 opens that folder; any other
     * value opens the parent folder and highlights the file.
     */
    public void dealWithRedirect(Intent intent) {
        isRedirect = true;
        String fullPath = intent.getStringExtra("fullpath");
        int isDir = intent.getIntExtra("dir", 0);

        if (isDir == 1) {
            redirectToFolder(fullPath, mCloudMountId);
        } else {
            redirectToFile(fullPath, mCloudMountId);
        }
    }

    public int getEditModeState() {
        return this.mEditMode;
    }

    public String getFullPath() {
        return this.currentPath;
    }

    public int getMountId() {
        return this.mCloudMountId;
    }

    public int getOrgId() {
        return this.mOrgId;
    }

    /**
     * The pending redirect path is the superclass field extraPath, written only through
     * setRedirectPath.
     */
    public String getRedirectPath() {
        return this.extraPath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the scan and image-picker cases fill this list and fall through to
        // uploadSelectedFile; every other case returns first.
        ArrayList<LocalFileData> selectedFile = new ArrayList<>();
        switch (requestCode) {

            case 1013: // folder select (move / copy)
                if (resultCode == android.app.Activity.RESULT_OK) {
                    // After a move or copy, edit mode is left and the folder reloaded so moved
                    // entries disappear or copies appear.
                    setEditMode(0);
                    refresh();
                }
                return;
            case Constants.REQUESTCODE_GET_LIB_SETTING_CHANGED:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String changedName = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(changedName)) {
                        setPageTitle(changedName);
                    }
                    // Other library screens are told the library changed, since its name may
                    // differ now.
                    LibraryFragment.notifyLibraryFragment(getActivity(), false);
                }
                return;

            case Constants.REQUESTCODE_SCAN:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The scanner returns a Uri; a missing one ends handling without an upload.
                    Uri resultUri = (Uri) data.getExtras().get("scannedResult");
                    if (resultUri != null) {
                        String filePath = resultUri.getPath();
                        File item = new File(filePath);
                        LocalFileData fileData = new LocalFileData();
                        fileData.setFilename(item.getName());
                        fileData.setFullpath(item.getAbsolutePath());
                        fileData.setDateline(item.lastModified());
                        fileData.setSelected(true);
                        selectedFile.add(fileData);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                break;

            case Constants.REQUESTCODE_TAKE_AUDIO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The loading dialog gets no task, so it closes only in onPostExecute.
                    UtilDialog.showDialogLoading(getActivity(), getString(R.string.tip_is_preparing_for_uploading), null);
                    new android.os.AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // Preparing the upload runs off the main thread, and the file is added
                            // to the uploading set only when preparation succeeded.
                            String audioFile = data.getStringExtra("extra_audio_path");
                            Uri uri = YKUtilFile.getUri(new File(audioFile));
                            boolean isSuccess = FileDataBaseManager.getInstance().preUploadFile(getActivity(), uri, mCloudMountId, currentPath, false, 0L, "");
                            if (isSuccess) {
                                FileDataBaseManager.getInstance().addUploadingFiles();
                            }
                            return isSuccess;
                        }

                        @Override
                        protected void onPostExecute(Boolean isSuccess) {
                            super.onPostExecute(isSuccess);
                            UtilDialog.dismissLoadingDialog(getActivity());
                            if (isSuccess) {
                                // The name is derived again on the main thread so the redirect
                                // path points at the new file. For example, currentPath "docs/"
                                // and a file named rec.m4a give "docs/rec.m4a", which refresh then
                                // highlights.
                                String audioFile = data.getStringExtra("extra_audio_path");
                                Uri uri = YKUtilFile.getUri(new File(audioFile));
                                String filenameFile = YKUtilFile.getFileName(getActivity(), uri);
                                setRedirectPath(currentPath + filenameFile);
                                refresh();
                            }
                        }

                    }.execute();
                }
                return;

            case Constants.REQUESTCODE_FROM_IMAGEPICKER:
                if (data == null) {
                    return;
                }

                // Result code 1004 carries a list of image paths, and 1006 carries one video path;
                // any other code uploads nothing.
                if (resultCode == 1004) {
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("extra_selected_img_path_list");
                    if (images != null && images.size() > 0) {
                        int size = images.size();
                        for (int i = 0; i < size; i++) {
                            String filePath = images.get(i);
                            File item = new File(filePath);
                            LocalFileData fileData = new LocalFileData();
                            fileData.setFilename(item.getName());
                            fileData.setFullpath(filePath);
                            fileData.setFilesize(item.length());
                            fileData.setDateline(item.lastModified());
                            fileData.setSelected(true);
                            selectedFile.add(fileData);
                        }
                    } else {
                        return;
                    }
                } else if (resultCode == 1006) {
                    String videoPath = data.getStringExtra("extra_video_item");
                    if (videoPath == null) {
                        return;
                    }
                    File item = new File(videoPath);
                    LocalFileData fileData = new LocalFileData();
                    fileData.setFilename(item.getName());
                    fileData.setFullpath(item.getAbsolutePath());
                    fileData.setFilesize(item.length());
                    fileData.setDateline(item.lastModified());
                    fileData.setSelected(true);
                    selectedFile.add(fileData);
                } else {
                    return;
                }
                break;
            case Constants.REQUESTCODE_FILE_RECYLE:
                if (resultCode == Activity.RESULT_OK) {
                    // The recycle screen may have restored files, so the list is refreshed on
                    // RESULT_OK.
                    onRefresh();
                }
                return;
            case Constants.REQUESTCODE_TAKE_PIC:
                if (resultCode == Activity.RESULT_OK) {
                    // The helper is set by createPicture; the photo is passed to
                    // PictureConfirmActivity with the mount and folder instead of being uploaded
                    // here.
                    if( mCameraPicHelper != null) {
                        Intent intent = new Intent(getActivity(), PictureConfirmActivity.class);
                        ArrayList<String> picArrayList = new ArrayList<>();
                        String picPath = Util.getRealPathFromURI(mCameraPicHelper.getCameraImageUri());
                        picArrayList.add(picPath);
                        intent.putExtra("pic_array_list", picArrayList);
                        intent.putExtra("mount_id", mCloudMountId);
                        intent.putExtra("fullpath", currentPath);
                        startActivity(intent);
                    }
                }

                return;
            default:
                return;
        }
        // Reached only with at least one entry from the scan or picker branches.
        uploadSelectedFile(selectedFile);
    }

    /**
     * Works only in normal mode. The current folder becomes the redirect path, so the parent list
     * can find it, and the saved scroll position is restored.
     */
    public void onBackEvent() {
        if (mEditMode == 0) {
            isRedirect = false;
            mRestoreScrollOnBack = true;
            String fullPath = currentPath;
            setRedirectPath(fullPath);
            String parentPath = Util.getParentPath(fullPath);
            // Root stays empty; any other parent gets a trailing slash, so a parent of "a/b"
            // becomes "a/b/" to match the folder path format.
            parentPath += TextUtils.isEmpty(parentPath) || parentPath.endsWith("/") ? "" : "/";
            openFolder(parentPath, mCloudMountId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_list_return:
                onBackEvent();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Expired libraries get no options menu, so search, sort, edit and settings are
        // unavailable.
        if (emptyViewHelper.getExpiredType().equals(EmptyViewHelper.ExpiredType.NO_EXPIRED)) {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

		@Override
    public void onDestroy() {
        super.onDestroy();

        // All pending loads and requests are cancelled so no callbacks reach the destroyed
        // fragment; only mCEditUrlTask is also set to null.
        cancelGetFilesDataTask();
        if (mMultiCacheTask != null) {
            mMultiCacheTask.cancel(true);
        }

        if (mGetServerTask != null) {
            mGetServerTask.cancel(true);
        }

        if (mHostNameHeadTask != null) {
            mHostNameHeadTask.cancel(true);
        }

        if (mCEditUrlTask != null) {
            mCEditUrlTask.cancel(true);
            mCEditUrlTask = null;
        }

        if (mGetFileInfo != null) {
            mGetFileInfo.cancel(true);
        }
    }

    @Override
    public void onItemClick(FileListAdapter adapter, View view, int position) {
        FileData fileData = (FileData) adapter.getItem(position);

        if (fileData == null) {
            DebugFlag.logInfo(LOG_TAG, "onItemClick: file data is null");
            return;
        }

        if (view.getId() == R.id.file_item_rl || view.getId() == R.id.file_list_return) {

            // The header row is never selectable; in edit mode tapping it does nothing.
            if (fileData.isHeader()) {
                if (mEditMode == 0) {
                    onBackEvent();
                }
                return;
            }

            if (mEditMode == 1) {
                fileData.setSelected(!fileData.getSelected());
                fileListAdapter.notifyDataSetChanged();
                // The counter moves with the toggled state, so toggling the same row twice leaves
                // it unchanged.
                mSelectedCount = fileData.getSelected() ? mSelectedCount + 1 : mSelectedCount - 1;
                if (mSelectedCount > 0) {
                    mDeleteBtn.setEnabled(true);
                    mMoveBtn.setEnabled(true);
                    mCopyBtn.setEnabled(true);
                    mCacheBtn.setEnabled(true);
                } else {
                    mDeleteBtn.setEnabled(false);
                    mMoveBtn.setEnabled(false);
                    mCopyBtn.setEnabled(false);
                    mCacheBtn.setEnabled(false);
                }
                checkSelectAllState();
            } else {
                PropertyData propertyData = fileData.getPermissionPropertyData();
                // Opening a folder needs folder-preview permission, taken from the file when
                // mEntId is above 0 and the file has permission data, and from the mount
                // otherwise.
                if (fileData.getDir() == 1) {
                    boolean preview;
                    if (mEntId > 0 && propertyData != null) {
                        preview = propertyData.isFolderCanPreview();
                    } else {
                        preview = mMountPropertyData != null && mMountPropertyData.isFolderCanPreview();
                    }
                    if (preview) {
                        // The current scroll position is saved before descending so onBackEvent
                        // can restore it.
                        mPositionPopStack.add(firstVisibleItem);
                        fileListAdapter.hidePreShowView(false);

                        openFolder(fileData.getFullpath(), fileData.getMountId());
                    } else {
                        YKUtilDialog.showNoRightToast(getString(R.string.view_this_folder));
                    }
                } else {
                    // Files the enterprise allows to be edited online open in a web view with a
                    // URL from the server, instead of the normal file opener.
                    EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(mEntId);
                    if (entData != null && entData.getbCEdit() && YKUtilFile.isCeditFilePreview(fileData.getFilename())) {
                        mCEditUrlTask = YKHttpEngine.getInstance().getCEditUrl(new HttpEngine.DataListener() {
                            @Override
                            public void onReceivedData(int requestId, Object data, int dataLoad) {
                                // 1: network error
                                if (dataLoad == 1) {
                                    UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                                    return;
                                }
                                switch (requestId) {
                                    case YKHttpEngine.API_ID_FILE_CEDIT:
                                        if (data != null) {
                                            CEditData cEditData = (CEditData) data;
                                            if (cEditData.isOK()) {
                                                FunctionExtendWebViewActivity.actionInnerWebView(getActivity(), true, cEditData.getUrl());
                                            } else {
                                                UtilDialog.showNormalToast(cEditData.getErrorMsg());
                                            }
                                        }
                                        break;
                                }

                            }
                        }, fileData.getMountId(), fileData.getFullpath(), 0);
                    } else {
                        // Otherwise the latest file info is fetched first. On success it is stored
                        // and the list refreshed before opening. When the server fails or says not
                        // OK, a matching local cache copy is opened instead, and an error toast
                        // shows only when none exists.
                        mGetFileInfo = new AsyncTask<Void, Void, Object>() {
                            @Override
                            protected Object doInBackground(Void... voids) {
                                return YKHttpEngine.getInstance().getFileInfoSync(fileData.getFullpath(), fileData.getMountId(), "");
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                super.onPostExecute(result);
                                if (result != null) {
                                    FileData dataResult = (FileData) result;
                                    if (dataResult.isOK()) {
                                        FileDataBaseManager.getInstance().revertData(dataResult);
                                        refresh();
                                        openFileWithPermission(dataResult, mEntId, mMountPropertyData, 24, null);
                                    } else {
                                        if (YKUtil.isCacheFileExist(fileData.getFilehash(), fileData.getFilesize(), fileData.getFilename())) {
                                            openFileWithPermission(fileData, mEntId, mMountPropertyData, 24, null);
                                        } else {
                                            UtilDialog.showNormalToast(dataResult.getErrorMsg());
                                        }
                                    }
                                } else {
                                    if (YKUtil.isCacheFileExist(fileData.getFilehash(), fileData.getFilesize(), fileData.getFilename())) {
                                        openFileWithPermission(fileData, mEntId, mMountPropertyData, 24, null);
                                    } else {
                                        UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                                    }
                                }
                            }
                        }.execute();
                    }
                }

            }
        } else if (view.getId() == R.id.file_item_drop_down_control_share) {
            // Share and more act on the tapped row directly, whatever the edit mode.
            showShareDialogWithPermission(fileData, mEntId, mMountPropertyData, 0);
        } else if (view.getId() == R.id.file_item_drop_down_control_more) {
            showFileMenu(fileData, mEntId, 0, 0);
        } else {
            super.onItemClick(adapter, view, position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.btn_menu_search:
                intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("mount_id", mCloudMountId);
                // Opens search scoped to this mount, with search_limits set to 1.
                intent.putExtra("search_limits", 1);
                startActivity(intent);
                break;
            case R.id.btn_menu_edit_mode:
                setEditMode(1);
                break;
            case R.id.btn_menu_library_setting:
                // 20: personal library
                if (mOrgType == 20) {
                    intent = new Intent(getActivity(), LibPersonalActivity.class);
                    intent.putExtra("mount_id", mCloudMountId);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LibSettingActivity.class);
                    intent.putExtra("mount_id", mCloudMountId);
                    startActivityForResult(intent, Constants.REQUESTCODE_GET_LIB_SETTING_CHANGED);
                }
                break;
            case R.id.btn_menu_sort:
                new BottomSheet.Builder(getActivity()).title(R.string.popupmenu_sort).sheet(R.menu.menu_sheet_sort).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 0: default, 1: by time, 2: by size
                        int sortType = 0;
                        // Any sheet item other than size or time keeps the default type 0.
                        switch (which) {
                            case R.id.sort_size:
                                sortType = 2;
                                break;
                            case R.id.sort_time:
                                sortType = 1;
                                break;
                        }

                        fileListAdapter.setSortType(sortType);
                        // Only the default order reloads the folder; the time and size orders are
                        // left to the adapter.
                        if (sortType == 0) {
                            openFolder(currentPath, mCloudMountId);
                        }
                    }
                }).show();
                break;
            case R.id.btn_menu_library_recycle:
                // The recycle bin opens only with the mount's recycle permission; it returns
                // REQUESTCODE_FILE_RECYLE so onActivityResult can refresh.
                if (mMountPropertyData != null && mMountPropertyData.isFileRecycle()) {
                    intent = new Intent(getActivity(), FileRecycleActivity.class);
                    intent.putExtra("mount_id", mCloudMountId);
                    intent.putExtra("mount_property_data", mMountPropertyData);
                    startActivityForResult(intent, Constants.REQUESTCODE_FILE_RECYLE);
                }else {
                    YKUtilDialog.showNoRightToast(getString(R.string.view_file));
                }
                break;

            case R.id.btn_menu_cancel:
                setEditMode(0);
                break;
        }
        // The superclass is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceiveCacheData(final ArrayList<FileData> data_cache) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isRootPath())
                    if (data_cache.size() > 0) data_cache.add(0, FileData.createHeadData());

                if (fileListAdapter == null) {
                    initListAdapter(data_cache, true);
                } else {
                    fileListAdapter.setList(data_cache);
                    fileListAdapter.notifyDataSetChanged();
                }

                // Marks that the server result may still change this cached list.
                needRefresh = true;
                if (!TextUtils.isEmpty(getRedirectPath())) {
                    redirectAndHighLight(data_cache);
                } else {
                    // A load started by refresh sets loadingFlag, so that load keeps the scroll
                    // position and clears the flag; any other load scrolls to the top.
                    if (!loadingFlag) {
                        if (listView != null && listView.getCount() > 0) {
                            listView.setSelection(0);
                        }
                    } else {
                        loadingFlag = false;
                    }
                }
            }
        });
    }

    @Override
    public void onReceiveHttpData(final ArrayList<FileData> data, final String path, final int mountId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (path.equals(currentPath) && mCloudMountId == mountId) {
                    if (!isRootPath())
                        if (data != null && data.size() > 0) data.add(0, FileData.createHeadData());
                    if (data != null) fileListAdapter.setList(data);
                    fileListAdapter.notifyDataSetChanged();
                    emptyTextView.setText(R.string.empty_folder);
                    // The empty view differs between a subfolder and the library root.
                    if (!isRootPath()) {
                        emptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.FILE_FOLDER);
                    } else {
                        emptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.FILE_LIBRARY);
                    }

                    if (!TextUtils.isEmpty(getRedirectPath())) {
                        if (data != null) redirectAndHighLight(data);
                        // The redirect is consumed once the server list arrives, so later reloads
                        // do not jump again.
                        setRedirectPath("");
                    }
                }
                onRefreshComplete();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.REQUESTCODE_PERMISSION_REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createPicture();
                }
                break;
        }
    }

    /**
     * Scans for the row whose full path equals the redirect path and stops at the first match.
     * After a back step it restores the saved position; otherwise it scrolls to the matching row
     * and highlights it.
     */
    public void redirectAndHighLight(ArrayList<FileData> data) {
        for (int i = 0; i < data.size(); i++) {
            FileData fileData = data.get(i);
            if (fileData.getFullpath().equals(getRedirectPath())) {

                // Outside a redirect the path is cleared at once so it is used only once.
                if (!isRedirect) {
                    setRedirectPath("");
                }

                // After a back step the saved position is popped instead of scrolling to the
                // matched row, and the highlight flag is false.
                if (mRestoreScrollOnBack && mPositionPopStack.size() > 0) {
                    mRestoreScrollOnBack = false;
                    int lastIndex = mPositionPopStack.size() - 1;
                    int toPosition = mPositionPopStack.get(lastIndex);
                    listView.setSelection(toPosition);
                    mPositionPopStack.remove(lastIndex);
                    fileListAdapter.setHighlightItemString(fileData.getFullpath(), false);
                } else {
                    listView.setSelection(i);
                    fileListAdapter.setHighlightItemString(fileData.getFullpath(), isRedirect);
                }
                return;
            }

        }
    }

    /**
     * Opens the file's parent folder with the file as the redirect path, so the list scrolls to it
     * and highlights it. The scroll stack is cleared because this jump is not a step down the
     * tree.
     */
    public void redirectToFile(String fullPath, int velvovikId) {
        DebugFlag.logBugTracer("-------->redirectToFile");

        mPositionPopStack.clear();
        setRedirectPath(fullPath);
        String parentPath = Util.getParentPath(fullPath);
        // Same trailing-slash rule as onBackEvent: root stays empty, and any other parent ends
        // with "/".
        parentPath += parentPath.equals("") || parentPath.endsWith("/") ? "" : "/";
        openFolder(parentPath, velvovikId);
    }

    /**
     * Opens the folder itself with its own path as the redirect path; that path only matches a row
     * if the folder lists an entry with the same full path.
     */
    public void redirectToFolder(String fullPath, int velvovikId) {
        mPositionPopStack.clear();
        setRedirectPath(fullPath);
        openFolder(fullPath, velvovikId);
    }

    @Override
    public void refresh() {
        // Skipped before the adapter exists and during edit mode, so a reload cannot drop the
        // current selection.
        if (fileListAdapter == null || mEditMode == 1) {
            return;
        }
        // loadingFlag keeps the scroll position in onReceiveCacheData; clearing
        // mRestoreScrollOnBack keeps the stack untouched.
        loadingFlag = true;
        mRestoreScrollOnBack = false;
        openFolder(currentPath, mCloudMountId);
    }

    @Override
    public void refreshCloudTargetPath(String path) {
        if (path.equals(currentPath)) {
            refresh();
        }
    }

    @Override
    public void setEditMode(int editMode) {
        // The early return makes the call from onDestroyActionMode harmless when the mode is
        // already 0.
        if (this.mEditMode == editMode) return;
        this.mEditMode = editMode;
        // The mode is stored even without an adapter, but the UI changes are skipped.
        if (fileListAdapter == null) {
            return;
        }
        // 1: edit mode, 0: normal mode
        if (this.mEditMode == 1) {
            // Entering edit mode resets the counter and starts the action bar, whose callback
            // supplies the menu buttons.
            mSelectedCount = 0;
            AppCompatActivity mContext = (AppCompatActivity) getActivity();
            mContext.startSupportActionMode(mActionModeCallback);
            addButton.hide();
        } else {
            addButton.show();
        }

        fileListAdapter.setIsShowCheck(mEditMode == 1);
        if (editMode == 0) {
            // Leaving edit mode clears every row's selection.
            fileListAdapter.clearSelected();
        }
        fileListAdapter.notifyDataSetChanged();
        // Pull-to-refresh works only in normal mode.
        pullRefreshLayout.setEnabled(mEditMode == 0);

        if (isControlShow()) hideControl(true);
    }

    @Override
    public void setRedirectPath(String redirectPath) {
        extraPath = redirectPath;
    }

    /**
     * Chooses the first screen from the expired type set by bindMountData. Without expiry it
     * follows a redirect from the activity intent or opens the root; either expired type shows its
     * empty view and hides the add button.
     */
    protected void loadByExpiredType() {
        mPositionPopStack.clear();

        Intent intent;
        // Without an activity, an empty intent is used, so is_redirect reads false and the root
        // opens.
        if (getActivity() != null) {
            intent = getActivity().getIntent();
        } else {
            intent = new Intent();
        }

        EmptyViewHelper.ExpiredType expiredType = emptyViewHelper.getExpiredType();

        switch (expiredType) {
            case NO_EXPIRED:
                isRedirect = intent.getBooleanExtra("is_redirect", false);
                if (isRedirect) {
                    dealWithRedirect(intent);
                } else {
                    // The empty string is the library root.
                    openFolder("", mCloudMountId);
                }
                break;
            case PRODUCT_EXPIRED:
                emptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.EXPIRED_PRODUCT);
                addButton.hide();
                break;
            case TRAIL_EXPIRED:
                emptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.EXPIRED_TRIAL);
                addButton.hide();
                break;
        }
    }

    private void cancelGetFilesDataTask() {
        FileListManager.getInstance().cancelFileTask();
    }

    /**
     * List positions 0, 1 and 2 map to uploadType 1, 2 and 3; any other position starts the upload
     * screen with no uploadType.
     */
    private void createFile() {

        DialogHelper dialogHelper = DialogHelper.build(getActivity());
        dialogHelper.setList(R.array.upload_file_type).setListItemClickListener(new DialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), FileUploadActivity.class);
                intent.putExtra("mount_id", mCloudMountId);
                intent.putExtra("path", currentPath);
                intent.putExtra("org_id", mOrgId);
                switch (position) {
                    case 0:
                        intent.putExtra("uploadType", 1);
                        break;
                    case 1:
                        intent.putExtra("uploadType", 2);
                        break;
                    case 2:
                        intent.putExtra("uploadType", 3);
                        break;
                }
                startActivity(intent);
            }
        });
        dialogHelper.create().show();
    }

    /**
     * Runs after the camera permission is granted; the helper is kept so onActivityResult can read
     * the photo's Uri.
     */
    private void createPicture() {
        mCameraPicHelper = new CameraPicTakeHelper();
        mCameraPicHelper.createPicture(getActivity());
    }

    /**
     * The picker is a shared singleton, so clear runs first and every option is set again before
     * each launch. Results return as REQUESTCODE_FROM_IMAGEPICKER with code 1004 or 1006.
     */
    private void createPictureAndVideo() {
        int accountId = YKConfig.getAccountId(getActivity());

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.clear();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(true);
        imagePicker.setShowVideoFolder(true);
        imagePicker.setShowCamera(true);
        imagePicker.setSelectLimit(0);
        imagePicker.setHaveTakeVideo(true);
        imagePicker.setCrop(false);
        imagePicker.setHideAllPick(false);

        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        intent.putExtra("extra_imagepikcer_accountid", accountId);
        startActivityForResult(intent, Constants.REQUESTCODE_FROM_IMAGEPICKER);
    }

    /**
     * Builds the new-folder dialog, validates the name live, checks the local database for
     * duplicates, then creates the folder on the server and records it locally.
     */
    private void newFolderDialog() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_edit_with_check, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_edit);
        editText.setHint(R.string.dialog_new_folder_hint);
        final TextView checkText = (TextView) view.findViewById(R.id.dialog_check);
        final TextView doingText = (TextView) view.findViewById(R.id.dialog_doing);

        DialogHelper dialogHelper = DialogHelper.build(getActivity()).setTitle(getResources().getString(R.string.new_folder)).setView(view);

        dialogHelper.setOnNegativeListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                // Cancelling stops a pending create request so its callback does not run against
                // the dismissed dialog.
                if (mNewFolderTask != null) {
                    mNewFolderTask.cancel(true);
                    mNewFolderTask = null;
                }
            }
        });
        // Auto-dismiss is off so errors can be shown in the dialog; it closes only after a
        // successful create.
        dialogHelper.setAutoDismiss(false);
        dialogHelper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                doingText.setText(R.string.tip_is_creating);
                doingText.setVisibility(View.VISIBLE);
                String foldername = Util.getTrimDirName(editText.getText().toString());
                // Folder paths end with "/". For example, currentPath "docs/" and the name "plans"
                // give "docs/plans/".
                final String fullPath = currentPath + foldername + "/";
                final int mountId = mCloudMountId;
                // A duplicate name found in the local database shows a message without contacting
                // the server.
                if (FileDataBaseManager.getInstance().fileExist(fullPath, mountId)) {
                    doingText.setVisibility(View.GONE);
                    checkText.setVisibility(View.VISIBLE);
                    checkText.setText(R.string.same_file_name_exist);
                } else {

                    // Disabled while the request runs to stop double submission; every response
                    // enables it again.
                    mBtn_NewFolderOk.setEnabled(false);

                    mNewFolderTask = YKHttpEngine.getInstance().addFileAsync(mountId, fullPath, "", 0, new HttpEngine.DataListener() {
                        @Override
                        public void onReceivedData(int requestId, Object data, int dataLoad) {
                            mBtn_NewFolderOk.setEnabled(true);
                            // 1: network error
                            if (dataLoad == 1) {
                                doingText.setText(R.string.tip_net_is_not_available);
                                return;
                            }
                            switch (requestId) {
                                case YKHttpEngine.API_ID_FILEADD:
                                    if (data != null) {
                                        FileOperationData operation = (FileOperationData) data;
                                        if (operation.isOK()) {
                                            dialog.dismiss();

                                            // The new folder is added to the local database right
                                            // away so the refresh lists it.
                                            FileData file = new FileData();
                                            file.setFullpath(fullPath);
                                            file.setUpFullpath(Util.getParentPath(fullPath));
                                            file.setDir(1);
                                            file.setMountId(mountId);
                                            file.setFilename(foldername);
                                            file.setUuidHash(operation.getHash());

                                            FileDataBaseManager.getInstance().addFile(file);
                                            // The path from the server response is used as the
                                            // redirect path, so the new folder is highlighted
                                            // after refresh.
                                            setRedirectPath(operation.getFullPath());
                                            refresh();
                                        } else {
                                            doingText.setText(operation.getErrorMsg());
                                        }
                                    } else {
                                        doingText.setText(R.string.tip_connect_server_failed);
                                    }
                                    break;
                            }
                        }
                    }, getActivity());
                }
            }
        });

        dialogHelper.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button can only be found once the dialog is shown; it starts disabled
                // because the field is empty.
                mBtn_NewFolderOk = ((MaterialDialog) (dialogInterface)).getActionButton(DialogAction.POSITIVE);
                mBtn_NewFolderOk.setEnabled(false);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        boolean isContainSpecial = Util.isContainSpecail(s.toString());
                        boolean isContainGBKLimitChar = Util.isContainExpression(s);
                        boolean isInvalidDirName = Util.isInvalidName(s.toString());
                        // Special-character problems take priority over the invalid-name message.
                        if (isContainSpecial || isContainGBKLimitChar) {
                            checkText.setText(R.string.tip_name_contain_special_char);
                        } else if (isInvalidDirName) {
                            checkText.setText(R.string.name_invalid_file_name);
                        }
                        checkText.setVisibility(isContainSpecial || isInvalidDirName || isContainGBKLimitChar ? View.VISIBLE : View.GONE);
                        // The button is enabled only for non-blank text without special or limited
                        // characters that is not an invalid name. For example, three spaces trim
                        // to empty and keep it disabled.
                        mBtn_NewFolderOk.setEnabled(!(isContainSpecial || isContainGBKLimitChar || TextUtils.isEmpty(s.toString().trim()) || isInvalidDirName) && s.length() > 0);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        });

        dialogHelper.create().show();
        Util.showSoftKeyBoard(getActivity(), editText);
    }

    private void openFolder(final String path, final int mountId) {
        // Nothing runs once the fragment is detached.
        if (!isAdded()) return;

        if (resourceInvalid) resumeViewFromErrorStat();
        emptyTextView.setText(R.string.tip_is_loading);
        emptyViewHelper.hideContentView();

        // The fields are updated before the request so onReceiveHttpData can ignore results for
        // other folders.
        mCloudMountId = mountId;
        currentPath = path;
        hideControl(false);
        // An empty path means the library root: the mount name is the title and the return button
        // is hidden.
        boolean isRoot = TextUtils.isEmpty(path);

        final String nodeName = Util.getNameFromPath(path);

        setPageTitle(isRoot ? mCloudName : nodeName);

        emptyReturnView.setVisibility(isRoot ? View.GONE : View.VISIBLE);

        // cancel the previous task and start the new one.
        cancelGetFilesDataTask();
        // The fragment itself is passed as the listener for this load.
        FileListManager.getInstance().getFileListData(getActivity(), path, mountId, 0, this);
    }

    private void uploadSelectedFile(ArrayList<LocalFileData> selectedFile) {
        // Nothing is uploaded while the mount id is still 0.
        if (mCloudMountId != 0) {
            mHelper = new UploadCountHelper(selectedFile, getActivity());
            mHelper.uploadSelectedFileList(currentPath, mCloudMountId);
        }
    }
}
