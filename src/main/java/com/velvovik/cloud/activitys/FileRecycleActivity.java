/*
 * Shows the recycle bin of one mount as a list and lets the user restore or permanently delete
 * entries. Entries can be handled one at a time, through a multi-select action mode, or all at
 * once with empty trash. A cached copy is read from offline storage first, then the server list is
 * requested. Server replies arrive in onReceivedData keyed by request code: 221 replaces the full
 * list, while 222 and 223 remove the handled entries by uuid hash from mDataList (and from
 * mSearchList while searching) and rewrite the cache. Search filters mDataList into mSearchList
 * without changing it, and isNeedRefresh makes finish report RESULT_OK once anything was restored
 * or deleted.
 */
package com.velvovik.cloud.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cocosw.bottomsheet.BottomSheet;
import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.FileListAdapter;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileListData;
import com.velvovik.cloud.data.NetData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.callback.ParamsCallBack;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.fragment.SearchAble;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for search text, row taps, HTTP replies and the library's search open
 * and close callbacks.
 */
public class FileRecycleActivity extends BaseActionBarActivity implements SearchView.OnQueryTextListener, FileListAdapter.FileListItemListener, HttpEngine.DataListener, SearchAble {

    @BindView(R.id.lib_recycle_lv)
    ListView mListView;
    @BindView(R.id.lib_recycle_refresh_ll)
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * Read from the "mount_id" extra, defaulting to 0; used by every request and as the key of the
     * offline recycle cache.
     */
    private int mountId;
    /**
     * Full list from the latest successful 221 reply; stays null until then, because the cached
     * list is only displayed, never assigned here.
     */
    private ArrayList<FileData> mDataList;
    private FileListAdapter mListAdapter;
    private MenuItem mMenuItem_All;
    private MenuItem mMenuItem_Recover;
    private MenuItem mMenuItem_DelCompletely;
    /**
     * Kept in step with row taps and select-all while in edit mode, and reset to 0 on entry;
     * enables recover and delete only while above 0.
     */
    private int mSelectedFileCount;
    /**
     * Permission data from the intent: isFileWrite gates restoring and isFileDeleteCom gates
     * permanent deletion.
     */
    private PropertyData mMountPropertyData;
    private ImageFetcher mImageFetcher;

    /**
     * True from the first onSearch until closeSearch; decides whether a restore or delete reply
     * redraws mSearchList or mDataList.
     */
    private boolean isSearchMode = false;
    private TextView mEmptyText;
    /**
     * Each running task is kept in a field so onDestroy can cancel it.
     */
    private AsyncTask mListTask;
    private AsyncTask mFileRecoverTask;
    private AsyncTask mFileDelCompletelyTask;

    //搜索
    private ArrayList<FileData> mSearchList;
    /**
     * Holds the very list passed to recover, so the reply knows which entries to prune;
     * mActionDelList holds a copy instead.
     */
    private ArrayList<FileData> mActionRecoverList;
    private ArrayList<FileData> mActionDelList;
    /**
     * Set after a successful restore or delete; makes finish return RESULT_OK and makes
     * closeSearch reload from the server.
     */
    private boolean isNeedRefresh = false;

    /**
     * Callback for the multi-select edit mode that setEditMode(true) starts.
     */
    private ActionMode.Callback mActionMode = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.btn_menu_all:
                    // The check state is flipped first, and every adapter row is then selected or
                    // cleared to match it.
                    mMenuItem_All.setChecked(!mMenuItem_All.isChecked());
                    mListAdapter.selectAll(mMenuItem_All.isChecked());
                    if (mMenuItem_All.isChecked()) {
                        // All rows the adapter currently holds count as selected, which are the
                        // search results while searching.
                        mSelectedFileCount = mListAdapter.getCount();
                        mMenuItem_Recover.setEnabled(true);
                        mMenuItem_DelCompletely.setEnabled(true);
                    } else {
                        mSelectedFileCount = 0;
                        mMenuItem_Recover.setEnabled(false);
                        mMenuItem_DelCompletely.setEnabled(false);
                    }

                    break;
                case R.id.btn_menu_recover:
                    // The adapter receives the permission data and hands the chosen entries back
                    // through the callback, which opens the confirmation with actionMode so
                    // dismissal can close the mode.
                    mListAdapter.getSelectedDataForRecover(mMountPropertyData, new ParamsCallBack() {
                        @Override
                        public void callBack(Object object) {
                            recoverConfirm((ArrayList<FileData>) object, actionMode);
                        }
                    });
                    break;
                case R.id.btn_menu_del_completely:
                    mListAdapter.getSelectedDataForDelCompletely(mMountPropertyData, new ParamsCallBack() {
                        @Override
                        public void callBack(Object object) {
                            delFileCompletelyConfirm((ArrayList<FileData>) object, actionMode);
                        }
                    });
                    break;
            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            getMenuInflater().inflate(R.menu.menu_recycle_edit_mode, menu);
            mMenuItem_All = menu.findItem(R.id.btn_menu_all);
            mMenuItem_Recover = menu.findItem(R.id.btn_menu_recover);
            mMenuItem_DelCompletely = menu.findItem(R.id.btn_menu_del_completely);
            mMenuItem_Recover.setEnabled(false);
            mMenuItem_DelCompletely.setEnabled(false);
            // Recover and delete start disabled until a row is selected; select-all is disabled
            // when there are no rows.
            mMenuItem_All.setEnabled(mListAdapter.getCount() > 0);

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Leaving the mode by back or the done button also clears the selection and hides the
            // checkboxes.
            setEditMode(false);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Any re-prepare of the mode disables the action buttons again, whatever
            // mSelectedFileCount holds.
            mMenuItem_Recover.setEnabled(false);
            mMenuItem_DelCompletely.setEnabled(false);
            mMenuItem_All.setEnabled(mListAdapter.getCount() > 0);
            return true;
        }
    };


    @Override
    public void finish() {
        // A result is only set when the bin changed, so the caller can tell whether to reload.
        if (isNeedRefresh) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_recycle);

        ButterKnife.bind(this);

        this.setTitle(getResources().getString(R.string.popupmenu_lib_recycle));

        // Order matters: mountId and permissions are read first, the image fetcher must exist
        // before the adapter that takes it, and the adapter and empty text must exist before the
        // cache load draws into them.
        initData();
        initImageFetcher();
        initListView();
        setCacheListData();
        initSwipeRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recycle, menu);
        // The search view reports typing to this activity through onQueryTextChange.
        setupSearchView(menu.findItem(R.id.btn_menu_file_search), menu, getString(R.string
                .search_file_empty_description), this, null);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any list load, restore or delete still running so no reply is delivered after
        // destruction.
        if (mListTask != null) {
            mListTask.cancel(true);
            mListTask = null;
        }

        if (mFileRecoverTask != null) {
            mFileRecoverTask.cancel(true);
            mFileRecoverTask = null;
        }
        if (mFileDelCompletelyTask != null) {
            mFileDelCompletelyTask.cancel(true);
            mFileDelCompletelyTask = null;
        }
    }

    @Override
    public void onItemClick(FileListAdapter adapter, View view, int position) {
        FileData data;
        ArrayList<FileData> datas;

        data = (FileData) adapter.getItem(position);
        // The id of the tapped view picks the action: the row body toggles selection in edit mode,
        // and the drop-down buttons act on this single entry.
        switch (view.getId()) {
            case R.id.file_item_rl:

                data.setSelected(!data.getSelected());
                mListAdapter.notifyDataSetChanged();
                // For example, with 2 selected, tapping an unselected row gives 3 and tapping a
                // selected one gives 1.
                mSelectedFileCount = data.getSelected() ? (mSelectedFileCount + 1) : (mSelectedFileCount - 1);
                if (mSelectedFileCount > 0) {
                    mMenuItem_Recover.setEnabled(true);
                    mMenuItem_DelCompletely.setEnabled(true);
                } else {
                    mMenuItem_Recover.setEnabled(false);
                    mMenuItem_DelCompletely.setEnabled(false);
                }

                // Select-all shows checked only when every row is selected, for example 5 of 5.
                mMenuItem_All.setChecked((mListAdapter.getCount() == mSelectedFileCount));

                break;
            case R.id.file_item_drop_down_recover:
                if (mMountPropertyData.isFileWrite()) {
                    datas = new ArrayList<FileData>();
                    datas.add(data);
                    // A null mode is passed because no action mode needs closing for a
                    // single-entry action.
                    recoverConfirm(datas, null);
                } else {
                    YKUtilDialog.showNoRightToast(getString(R.string.lib_member_menu_recover));
                }
                break;
            case R.id.file_item_drop_down_del_completely:
                if (mMountPropertyData.isFileDeleteCom()) {
                    datas = new ArrayList<FileData>();
                    datas.add(data);
                    delFileCompletelyConfirm(datas, null);
                } else {
                    YKUtilDialog.showNoRightToast(getString(R.string.delete_completely));
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_menu_edit_mode:
                setEditMode(true);

                break;
            case R.id.btn_menu_sort:
                // The sort sheet is skipped only for a loaded empty list; a null list (before the
                // first server reply) still shows it.
                if (mDataList != null && mDataList.size() == 0) {

                } else {
                    new BottomSheet.Builder(this).title(R.string.popupmenu_sort).sheet(R
                            .menu.menu_sheet_sort).listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the id of the chosen sheet item: time gives 1, size gives
                            // 2, and anything else keeps 0.
                            int sortType = 0;

                            switch (which) {
                                case R.id.sort_time:
                                    sortType = 1;
                                    break;
                                case R.id.sort_size:
                                    sortType = 2;
                                    break;
                            }

                            mListAdapter.setSortType(sortType);
                        }
                    }).show();
                }

                break;
            case R.id.btn_menu_empty_trash:
                if (mDataList == null || mDataList.size() == 0) {

                } else {
                    if (mMountPropertyData.isFileDeleteCom()) {
                        // Empty trash hands the whole full list to the permanent-delete
                        // confirmation.
                        delFileCompletelyConfirm(mDataList, null);
                    } else {
                        YKUtilDialog.showNoRightToast(getString(R.string.delete_completely));
                    }

                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every keystroke re-filters the list; returning false leaves the search view's own
        // handling in place.
        onSearch(s);
        return false;
    }

    @Override
    public void onReceivedData(int requestCode, Object object, int statusCode) {
        // The pull-to-refresh spinner is stopped for every reply, even a failed one.
        finishRefresh();
        // A statusCode of 1 shows the disconnected dialog and returns before any request-specific
        // handling.
        if (statusCode == 1) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }
        String errorMsg;
        FileListData fileListData;
        switch (requestCode) {
            // List reply: an OK reply replaces mDataList and the cache, otherwise its error
            // message is shown.
            case 221:
                if (object != null) {
                    fileListData = (FileListData) object;

                    if (fileListData.isOK()) {

                        ArrayList<FileData> mGetFileList = fileListData.getFileList();
                        if (mGetFileList != null) {
                            // A non-null server list becomes the full list and the offline copy; a
                            // null one becomes an empty list and is not cached.
                            mDataList = mGetFileList;
                            updateCacheList(mDataList);

                        } else {
                            mDataList = new ArrayList<FileData>();
                        }

                        refreshList(mDataList);
                    } else {
                        errorMsg = fileListData.getErrorMsg();
                        UtilDialog.showNormalToast(errorMsg);
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
                break;
            // Restore reply: on success the restored entries are pruned locally before anything is
            // redrawn.
            case 222:
                UtilDialog.dismissLoadingDialog(this);

                if (object != null) {
                    NetData netData = (NetData) object;

                    if (netData.isHttpCodeOK()) {

                        deleteList(mDataList, mActionRecoverList);
                        updateCacheList(mDataList);
                        // While searching, only the search results are redrawn and no reload is
                        // made, as closeSearch reloads later through isNeedRefresh; otherwise the
                        // list is redrawn at once and then reloaded from the server.
                        if (isSearchMode) {
                            deleteList(mSearchList, mActionRecoverList);
                            refreshList(mSearchList);
                        } else {
                            refreshList(mDataList);
                            getListData();
                        }

                        // Cleared only after both lists have been pruned against it.
                        mActionRecoverList.clear();
                        isNeedRefresh = true;
                    } else {
                        errorMsg = netData.getErrorMsg();
                        UtilDialog.showNormalToast(errorMsg);
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }

                break;
            // Permanent-delete reply, handled like the restore reply but against mActionDelList.
            case 223:

                UtilDialog.dismissLoadingDialog(this);

                if (object != null) {
                    NetData netData = (NetData) object;

                    if (netData.isHttpCodeOK()) {
                        deleteList(mDataList, mActionDelList);
                        updateCacheList(mDataList);

                        if (isSearchMode) {
                            deleteList(mSearchList, mActionDelList);
                            refreshList(mSearchList);
                        } else {
                            refreshList(mDataList);
                            getListData();
                        }

                        mActionDelList.clear();
                        isNeedRefresh = true;
                    } else {
                        errorMsg = netData.getErrorMsg();
                        UtilDialog.showNormalToast(errorMsg);
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }

                break;
        }
    }

    @Override
    public void onSearch(String query) {
        isSearchMode = true;

        // Filtering always starts from the full list, so narrowing or widening the query works;
        // for example "rep" keeps "Report.pdf" and "old_REP.doc".
        mSearchList = searchCollectFileList(query, mDataList);
        mListAdapter.setKeyWord(query);
        refreshList(mSearchList);
    }

    @Override
    public void closeSearch() {
        isSearchMode = false;

        // Clearing the keyword removes highlighting before the full list is shown again.
        mListAdapter.setKeyWord("");
        refreshList(mDataList);

        // A reload is needed only if something was restored or deleted while searching, since
        // those replies skipped it.
        if (isNeedRefresh) {
            getListData();
        }
    }

    private void getListData() {
        // The loading text shows until refreshList swaps in the no-file tip.
        mEmptyText.setText(getString(R.string.tip_is_loading));
        // The returned task replaces mListTask, so onDestroy cancels the latest load.
        mListTask = YKHttpEngine.getInstance().getFileRecycle(this, "", mountId);
    }

    private void initSwipeRefresh() {
        // Pull-to-refresh just repeats the server request; setEditMode disables it during
        // selection.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getListData();
            }
        });
    }

    private void finishRefresh() {
        if (mSwipeRefresh != null && mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Without the extra the mount id falls back to 0.
        mountId = intent.getIntExtra("mount_id", 0);
        mMountPropertyData = intent.getParcelableExtra("mount_property_data");
    }

    private void initImageFetcher() {
        mImageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R
                .dimen.list_item_image_size));
        // Thumbnails are cached under the ".thumbnail/" subdirectory.
        mImageFetcher.addImageCache(this, ".thumbnail/");
    }

    private void initListView() {

        // mDataList is still null here; rows arrive later through setList in refreshList.
        mListAdapter = new FileListAdapter(this, mDataList, mListView, mImageFetcher, this, true);
        // Recycle mode is on outside edit mode; setEditMode flips it.
        mListAdapter.setRecycleMode(true);

        View emptyView = findViewById(R.id.empty_ll);
        mEmptyText = (TextView) emptyView.findViewById(R.id.empty);
        mEmptyText.setText(getString(R.string.tip_is_loading));

        // The empty view stands in for the list whenever the adapter has no rows.
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mListAdapter);
    }


    /**
     * In edit mode the checkboxes show, recycle mode is off and pull-to-refresh is disabled, so
     * the list cannot reload during a selection.
     */
    private void setEditMode(boolean isShow) {
        if (mListAdapter != null) {
            if (isShow) {
                // The count is reset before the mode starts, since onCreateActionMode also leaves
                // recover and delete disabled.
                mSelectedFileCount = 0;
                startSupportActionMode(mActionMode);
            } else {
                // Leaving edit mode clears every row's selected flag.
                mListAdapter.clearSelected();
            }

            mListAdapter.setRecycleMode(!isShow);
            mListAdapter.setIsShowCheck(isShow);
            mListAdapter.notifyDataSetChanged();

            mSwipeRefresh.setEnabled(!isShow);
        }
    }

    private void setCacheListData() {


        // Reads the offline copy in the background and is stored in mListTask so onDestroy can
        // cancel it.
        mListTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return loadCachedFileList(params);
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);

                ArrayList<FileData> mCacheFileList = (ArrayList<FileData>) object;
                if (mCacheFileList != null) {
                    // The cached list is only displayed and not stored in mDataList.
                    refreshList(mCacheFileList);
                }

                // The server request starts only after the cache is drawn, so its reply replaces
                // the cached view rather than being overwritten by it.
                getListData();
            }


            protected Object loadCachedFileList(Void... params) {
                return YKUtilOffline.getRecycleFolder(mountId).getFileList();
            }
        }.execute();
    }


    private void hideControl(boolean isHide) {
        if (mListAdapter != null) {
            mListAdapter.hidePreShowView(isHide);
        }
    }

    /**
     * Swaps the adapter's list, redraws, and switches the empty text from loading to the no-file
     * tip.
     */
    private void refreshList(ArrayList<FileData> list) {
        if (mListAdapter != null) {
            hideControl(false);
            mListAdapter.setList(list);
            mListAdapter.notifyDataSetChanged();

            mEmptyText.setText(R.string.yk_library_no_file_tip);
        }
    }

    //更新回收站的离线缓存
    private void updateCacheList(ArrayList<FileData> list) {
        // Wraps the list in a FileListData so it can be stored as the offline copy under mountId.
        FileListData fileListData = new FileListData();
        fileListData.setFileList(list);
        YKUtilOffline.setRecycleFolder(fileListData, mountId);
    }

    private void recoverConfirm(final ArrayList<FileData> dataList, final ActionMode mode) {
        DialogHelper dialogHelper = DialogHelper.build(this);
        dialogHelper.setMessage(getString(R.string.dialog_msg_recycle_file_recover)).setTitle(getString(R.string.tip));
        dialogHelper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                recover(dataList);
            }
        });

        // Dismissal fires whether the user confirmed or cancelled, closing the action mode if one
        // was given and leaving edit mode either way.
        dialogHelper.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mode != null) {
                    mode.finish();
                }
                setEditMode(false);
            }
        });

        dialogHelper.setOnNegativeListener(null);
        dialogHelper.create().show();
    }

    private void recover(ArrayList<FileData> dataList) {
        String fullPaths = "";

        for (FileData data : dataList) {
            // Each path is followed by "|", so "/a.txt" and "/b/c.doc" give "/a.txt|/b/c.doc|",
            // and an empty list gives "".
            fullPaths = fullPaths + data.getFullpath() + "|";
        }

        // The reply handler prunes the lists against this same object.
        mActionRecoverList = dataList;
        // The task passed here is the new recover task, so cancelling the dialog cancels this
        // request. Offline the task is null and its callback has already run, so no dialog shows.
        mFileRecoverTask = YKHttpEngine.getInstance().setFileRecover(mountId, fullPaths, this);
        // No loading dialog shows when the engine returns no task.
        if (mFileRecoverTask != null) UtilDialog.showDialogLoading(this, getString(R.string.tip_is_recoving), mFileRecoverTask);
    }

    private void delFileCompletelyConfirm(final ArrayList<FileData> dataList, final ActionMode mode) {

        DialogHelper dialogHelper = DialogHelper.build(this);
        dialogHelper.setMessage(getString(R.string.dialog_msg_recycle_file_del_completely)).setTitle(getString(R.string.tip));
        dialogHelper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                // Runs only on confirmation; dismissal still fires afterwards.
                delFileCompletely(dataList);
            }
        });

        dialogHelper.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mode != null) {
                    mode.finish();
                }
                setEditMode(false);
            }
        });

        dialogHelper.setOnNegativeListener(null);
        dialogHelper.create().show();
    }

    private void delFileCompletely(ArrayList<FileData> dataList) {
        String fullPaths = "";

        for (FileData data : dataList) {
            fullPaths = fullPaths + data.getFullpath() + "|";
        }

        // A copy is taken because empty trash passes mDataList itself, which the reply then
        // iterates and prunes against this list and which clear() would otherwise empty.
        mActionDelList = new ArrayList<FileData>(dataList);
        mFileDelCompletelyTask = YKHttpEngine.getInstance().setFileDelCompletely(mountId, fullPaths, this);
        if (mFileDelCompletelyTask != null) UtilDialog.showDialogLoading(this, getString(R.string.tip_is_deleting), mFileDelCompletelyTask);
    }

    //参数A 为将要删除数据， 参数B 为 删除的标识
    private void deleteList(ArrayList<FileData> listA, ArrayList<FileData> listB) {
        // Removes from listA every entry whose uuid hash equals that of any entry in listB;
        // removal goes through the iterator so listA can shrink while it is walked.
        Iterator<FileData> fileDataIterator = listA.iterator();
        while (fileDataIterator.hasNext()) {
            FileData fileData = fileDataIterator.next();
            for (int i = 0; i < listB.size(); i++) {
                if (fileData.getUuidHash().equals(listB.get(i).getUuidHash())) {
                    fileDataIterator.remove();
                }
            }
        }
    }

    /**
     * Returns the entries whose name contains the keyword, ignoring case, or null when list is
     * null.
     */
    public ArrayList<FileData> searchCollectFileList(String keyword, ArrayList<FileData> list) {
        if (list != null) {
            ArrayList<FileData> searchList = new ArrayList<FileData>();

            // 关键字按字面匹配，避免括号等字符导致正则异常
            Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
            for (int i = 0; i < list.size(); i++) {
                // find() matches anywhere in the name, not only at the start.
                if (pattern.matcher(list.get(i).getFilename()).find()) {
                    searchList.add(list.get(i));
                }
            }

            return searchList;
        }

        return null;
    }
}
