/*
 * Lets the user pick a file from one team's libraries, either by browsing libraries grouped under
 * the team or by searching files by keyword. onCreate reads the team id and select type from the
 * intent, sets up the thumbnail fetcher and calls bindView, whose background task loads the mounts
 * and fills the sectioned list. Typing in the action-bar search view calls onSearch, which swaps
 * the normal layout for the search layout and starts a network search; the result returns through
 * onReceivedData into bindFileListView. Tapping a library opens LibraryFileSelectActivity, and
 * tapping a search hit opens EntLibraryFilePermissionsActivity; both receive the member extras
 * this activity was started with.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.ContactMemberAdapter;
import com.velvovik.cloud.adapter.FileListAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileListData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.fragment.SearchAble;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * 选择团队文件库
 */
public class EntLibrarySelectActivity extends BaseActionBarActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener,
        HttpEngine.DataListener, SearchAble {
    @BindView(R.id.yk_ent_library_select_list)
    PinnedHeaderListView mLv_library;
    @BindView(R.id.empty)
    TextView mTv_normalEmpty;
    private ContactMemberAdapter mAdapter;
    /**
     * Set only after the mount list loads successfully; while it is true, bindView does nothing.
     */
    private boolean isViewBinded;
    private int mEntId;
    /**
     * Kept so that onDestroy can cancel a mount load that is still running.
     */
    private AsyncTask mEntLibraryTask;

    @BindView(R.id.yk_ent_library_file_select_search_ll)
    View mLl_searchView;
    @BindView(R.id.yk_ent_library_file_select_search_lv)
    ListView mLv_search;
    @BindView(R.id.yk_ent_library_select_normal_ll)
    View mLl_normalView;
    @BindView(R.id.yk_common_empty_view_text_tv)
    TextView mTv_searchEmpty;
    @BindView(R.id.yk_common_empty_view_tip_tv)
    TextView mTv_searchEmptyTip;
    private FileListAdapter mFileListAdapter;
    private ImageFetcher mImageFetcher;
    private String mKeyWord;
    /**
     * Holds the running search so that a new keyword or onDestroy can cancel it.
     */
    private AsyncTask mSearchLibraryFilesTask;
    /**
     * Copied from the intent: 1 forwards the member name, and 0 or 1 allow a search hit to open
     * the permissions screen.
     */
    private int mSelectType;
    /**
     * 点击某个库进入文件列表
     */
    private PinnedHeaderListView.OnItemClickListener mEntLibraryClickListener = new PinnedHeaderListView.OnItemClickListener() {
        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int i, long l) {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long l) {
            // The adapter stays null until the mount load finishes, so taps made before then are
            // ignored.
            if (mAdapter != null) {
                CompareMount compareMount = (CompareMount) mAdapter.getItem(section, position);

                if (compareMount == null) return;

                // A library opens only when its properties allow file preview; otherwise a "no
                // right to operate" toast is shown.
                if (compareMount.getPropertyData().isFilePreview()) {
                    Intent intent = new Intent(EntLibrarySelectActivity.this, LibraryFileSelectActivity.class);
                    if (mSelectType == 1) {
                        intent.putExtra("member_name", getIntent().getStringExtra("member_name"));
                    }
                    intent.putExtra("member_id", getIntent().getIntExtra("member_id", 0));
                    intent.putExtra("select_library_file_type", mSelectType);
                    // The target screen is told which library to list through the mount id, along
                    // with the same member and select-type extras.
                    intent.putExtra("mount_id", compareMount.getMountId());
                    startActivity(intent);
                } else {
                    YKUtilDialog.showNormalToast(R.string.yk_no_right_to_operate);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_ent_library_select);
        ButterKnife.bind(this);
        setTitle(R.string.file_select_title);

        // A missing extra gives team id 0, and the team lookup in bindView is then run with 0.
        mEntId = getIntent().getIntExtra("ent_id", 0);
        mSelectType = getIntent().getIntExtra("select_library_file_type", 0);

        mImageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.list_item_image_size));
        // Thumbnails are cached under ".thumbnail/", and the three drawables are passed as the
        // fetcher's default images.
        mImageFetcher.addImageCache(this, ".thumbnail/");
        mImageFetcher.setDefaultSourceId(R.drawable.ic_ai, R.drawable.ic_psd, R.drawable.ic_image);

        initView();
        bindView();
    }

    private void initView() {
        mLv_library.setEmptyView(findViewById(R.id.empty_ll));
        mLv_library.setOnItemClickListener(mEntLibraryClickListener);
    }

    public void bindView() {
        // Skips the load once the list is bound, so repeated calls do not start duplicate tasks;
        // reBindView clears the flag to force a reload.
        if (!isViewBinded) {
            mTv_normalEmpty.setText(R.string.tip_is_loading);
            mEntLibraryTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    // Runs off the UI thread because it reads from the mount database manager.
                    return loadMountsGroupByEnt(params);
                }

                @Override
                protected void onPostExecute(Object object) {
                    super.onPostExecute(object);
                    // A null result leaves the "loading" text showing and the flag false, so a
                    // later bindView call tries again.
                    if (object != null) {
                        SparseArray mounts = (SparseArray) object;
                        EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(mEntId);
                        // The adapter gets a one-element group list holding only this activity's
                        // team, so the list shows a single section of that team's mounts.
                        ArrayList<EntData> entGroup = new ArrayList<>();
                        entGroup.add(entData);
                        mAdapter = new ContactMemberAdapter(EntLibrarySelectActivity.this, mounts, entGroup, 0);
                        mLv_library.setAdapter(mAdapter);
                        isViewBinded = true;
                        // The empty text changes from "loading" to "no files" only after data
                        // arrives, so an empty team is not shown as still loading.
                        mTv_normalEmpty.setText(R.string.yk_library_no_file_tip);
                    }
                }
            }.execute();
        }
    }

    protected Object loadMountsGroupByEnt(Void... params) {
        return MountDataBaseManager.getInstance().getMountsGroupByEnt();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.yk_menu_ent_library_file_select, menu);
        MenuItem searchViewItem = menu.findItem(R.id.yk_ent_library_file_select_search_menu);
        setupSearchView(searchViewItem, menu, getString(R.string.global_search_file_hint), this, null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The load and search tasks are cancelled here, so no result is delivered after the
        // activity is destroyed.
        if (mEntLibraryTask != null) {
            mEntLibraryTask.cancel(true);
        }
        if (mSearchLibraryFilesTask != null) {
            mSearchLibraryFilesTask.cancel(true);
        }
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This listener is attached only in bindFileListView, after the search adapter exists, so
        // mFileListAdapter is not null here.
        FileData fileData = (FileData) mFileListAdapter.getItem(position);
        if (mSelectType == 1
                || mSelectType == 0) {
            Intent intent = new Intent(EntLibrarySelectActivity.this, EntLibraryFilePermissionsActivity.class);
            int type;
            // Select type 1 sends send_file_type 4 together with the member name; type 0 sends 5
            // without it.
            if (mSelectType == 1) {
                intent.putExtra("member_name", getIntent().getStringExtra("member_name"));
                type = 4;
            } else {
                type = 5;
            }
            intent.putExtra("send_file_type", type);
            int memberId = getIntent().getIntExtra("member_id", 0);

            // The single member id is wrapped in a list, because the permissions screen reads
            // member_ids as a list.
            ArrayList<Integer> memberIds = new ArrayList<Integer>();
            memberIds.add(memberId);
            intent.putExtra("member_ids", memberIds);
            intent.putExtra("filedata", fileData);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mImageFetcher != null) {
            // While paused, fetcher tasks exit early and the cache is flushed; onResume turns
            // early exit off again.
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        onSearch(newText);
        // Returning false leaves the search view's default handling in place after the search
        // starts.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        onSearch(query);
        return false;
    }

    @Override
    public void onReceivedData(int hashCode, Object obj, int statusCode) {
        // Status 1 is handled as "network not available": both the search empty text and a toast
        // report it, and no result is parsed.
        if (statusCode == 1) {
            mTv_searchEmpty.setText(R.string.tip_net_is_not_available);
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }

        // file search result
        if (hashCode == 116) {
            FileListData fileListData = (FileListData) obj;

            if (fileListData != null) {
                if (fileListData.isOK()) {
                    bindFileListView(fileListData.getFileList());
                } else {
                    UtilDialog.showNormalToast(fileListData.getErrorMsg());
                }
            } else {
                // A null result object is reported as a failed server connection; a result that is
                // not OK shows the server's own error message.
                UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    /**
     * 显示文件搜索结果
     *
     * @param list
     */
    private void bindFileListView(ArrayList<FileData> list) {
        // The adapter is created on the first result and reused after that, with the current
        // keyword passed in each time.
        if (mFileListAdapter == null) {
            mFileListAdapter = new FileListAdapter(this, list, mLv_search, mImageFetcher, null, true);
            mFileListAdapter.setKeyWord(mKeyWord);
            mLv_search.setAdapter(mFileListAdapter);
        } else {
            mFileListAdapter.setKeyWord(mKeyWord);
            mFileListAdapter.setList(list);
            mFileListAdapter.notifyDataSetChanged();
        }
        mLv_search.setOnItemClickListener(this);

        // The empty text is set only after results arrive, so an empty result list shows "no
        // results" and not "loading".
        mTv_searchEmpty.setText(R.string.yk_search_empty_view_text);
        mTv_searchEmptyTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearch(String keyword) {
        // An empty keyword, which closeSearch also sends, shows the library list again and starts
        // no search.
        if (keyword.isEmpty()) {
            mLl_normalView.setVisibility(View.VISIBLE);
            mLl_searchView.setVisibility(View.GONE);
            return;
        } else {
            mLl_normalView.setVisibility(View.GONE);
            mLl_searchView.setVisibility(View.VISIBLE);
        }

        // Old hits are cleared at once, so results from the previous keyword are not shown while
        // the new search runs.
        if (mFileListAdapter != null) {
            mFileListAdapter.clearList();
        }

        mLv_search.setEmptyView(findViewById(R.id.yk_common_empty_view_rl));
        mTv_searchEmpty.setText(R.string.tip_is_loading);
        // Only the newest keyword's request is kept; any earlier request still running is
        // cancelled.
        if (mSearchLibraryFilesTask != null) {
            mSearchLibraryFilesTask.cancel(true);
        }
        mKeyWord = keyword;

        // When offline, the search layout shows the network message and no request is sent.
        if (!YKUtil.isNetworkAvailableEx()) {
            mTv_searchEmpty.setText(R.string.tip_net_is_not_available);
            return;
        }

        // This activity is passed as the listener, so the result arrives in onReceivedData.
        mSearchLibraryFilesTask = YKHttpEngine.getInstance().fileSearch(this, mKeyWord, 0);
    }

    @Override
    public void closeSearch() {
        onSearch("");
    }

    public void reBindView() {
        // Clearing the flag makes the following bindView call reload the mounts even if the list
        // was already bound.
        if (isViewBinded) {
            isViewBinded = false;
        }
        bindView();
    }
}
