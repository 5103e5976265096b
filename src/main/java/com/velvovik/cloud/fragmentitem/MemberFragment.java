/*
 * Shows a library's members in a paged list and a separate keyword search list, each filled by a
 * background AsyncTask whose result is applied on the UI thread. bindData must run first: it
 * stores the ids and loads the mount and ent data that every fetch and adapter uses. bindView then
 * fetches the first page, and scrolling to the bottom fetches further pages of 500, while the
 * shared start, isLoadingMoreData and hasDataMore fields keep one page request going at a time.
 * waterMarkShown is set once the first page is shown; it gates search and blocks repeat loads
 * until reset clears it. Tapping a row opens a detail screen, and an OK result from it reloads the
 * list and sets refreshLibSetting.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.LibMemberDetailActivity;
import com.velvovik.cloud.adapter.MemberListAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.RelativeMemberData;
import com.velvovik.cloud.data.RelativeMemberListData;
import com.velvovik.cloud.net.MemberDataFetcher;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.fragment.SearchAble;

import java.util.ArrayList;

/**
 * 成员
 * <p>
 */

public class MemberFragment extends TabFragment implements
        MemberListAdapter.MemberListItemListener
        , SearchAble {
    /**
     * Request code that onItemClick passes to startActivityForResult and that onActivityResult
     * matches.
     */
    private static final int REQ_LIB_MEMBER_CHANGE = 0x0;
    @BindView(R.id.empty)
    TextView mTv_normalEmpty;
    @BindView(R.id.yk_library_member_normal_lv)
    ListView mLv_Members;
    @BindView(R.id.yk_common_empty_view_text_tv)
    TextView mTv_searchEmpty;
    @BindView(R.id.yk_common_empty_view_tip_tv)
    TextView mTv_searchEmptyTip;
    @BindView(R.id.yk_library_member_normal_ll)
    View mLl_normalView;
    @BindView(R.id.yk_library_member_search_ll)
    View mLl_searchView;
    @BindView(R.id.yk_library_member_search_lv)
    ListView mLv_search;
    @BindView(R.id.yk_library_member_normal_empty_view_rl)
    View mNormalEmptyView;
    @BindView(R.id.yk_common_empty_view_rl)
    View mSearchEmptyView;

    /**
     * Footer row shown while a further page loads; it is removed once a short page shows there is
     * no more data, and reset adds it back.
     */
    private View mFooter;

    private MemberListAdapter adapter;
    private MemberListAdapter searchAdapter;
    private String keyWord;
    private int entId, mountId;
    /**
     * Offset of the last requested page: 0 after reset, raised by 500 for each further page and
     * lowered again if that fetch fails.
     */
    private int start = 0;
    /**
     * While true, onScroll does not detect the bottom, so a second page request cannot start.
     */
    private boolean isLoadingMoreData = false;
    /**
     * Turns false once a page returns fewer than 500 members, which stops all further paging.
     */
    private boolean hasDataMore = true;
    private CompareMount mount;
    private EntData entData;
    private AsyncTask searchLibraryMembersTask;
    private AsyncTask getMembersFromNetTask;
    private AsyncTask getMoreDataTask;
    private int listMode;

    /**
     * Resets paging state before storing the ids, then loads the mount and ent data from
     * MountDataBaseManager; every fetch reads mount, so this must run before bindView or onSearch.
     */
    public void bindData(int entId, int mountId, int listMode) {
        reset();
        this.entId = entId;
        this.mountId = mountId;
        this.listMode = listMode;
        mount = MountDataBaseManager.getInstance().getMountByMountId(mountId);
        entData = MountDataBaseManager.getInstance().getEntDataFromEntId(this.entId);
    }

    /**
     * Ignored until the first page has loaded. An empty key switches back to the normal list and
     * keeps the old search results; any other key shows the search list with a loading text, and
     * with no network that text becomes the offline message and no request is sent.
     */
    @Override
    public void onSearch(String key) {

        if (!waterMarkShown) {
            return;
        }

        if (key.isEmpty()) {
            mLl_normalView.setVisibility(View.VISIBLE);
            mLl_searchView.setVisibility(View.GONE);
            return;
        }

        mLl_normalView.setVisibility(View.GONE);
        mLl_searchView.setVisibility(View.VISIBLE);
        mLv_search.setEmptyView(mSearchEmptyView);
        mTv_searchEmpty.setText(R.string.tip_is_loading);

        this.keyWord = key;

        if (!YKUtil.isNetworkAvailableEx()) {
            mTv_searchEmpty.setText(R.string.tip_net_is_not_available);
            return;
        }

        searchLibraryMembersTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                ArrayList<MemberData> memberDataList = new ArrayList<>();

                // A null response leaves the empty list in place, so the search view ends on its
                // empty text.
                RelativeMemberListData relativeList = YKHttpEngine.getInstance().searchLibraryMembers(mount.getOrgId(), 0, keyWord, 100, true, true);
                if (relativeList != null) {
                    memberDataList = RelativeMemberData.createMemberList(relativeList.getList());
                }

                // A cancelled task returns null, so onPostExecute leaves the views as they are.
                return isCancelled() ? null : memberDataList;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o != null) {
                    ArrayList<MemberData> memberDataList = (ArrayList<MemberData>) o;

                    // The search adapter is built on the first result and reused afterwards; later
                    // searches only swap its keyword and list.
                    if (searchAdapter == null) {
                        searchAdapter = new MemberListAdapter(getActivity(), memberDataList, listMode, MemberFragment.this, entData);
                        searchAdapter.setKeyWord(keyWord);
                        searchAdapter.setUpEntRole(entId);
                        mLv_search.setAdapter(searchAdapter);
                    } else {
                        searchAdapter.setKeyWord(keyWord);
                        searchAdapter.setList(memberDataList);
                        searchAdapter.notifyDataSetChanged();
                    }
                    // This text appears only when the result list is empty, because
                    // mSearchEmptyView is the empty view of mLv_search.
                    mTv_searchEmpty.setText(R.string.yk_search_empty_view_text);
                    mTv_searchEmptyTip.setVisibility(View.VISIBLE);
                }
            }
        }.execute();

    }

    /**
     * Acts only after the first page has loaded and while the fragment is attached; it reuses the
     * empty-key path of onSearch to show the normal list again.
     */
    @Override
    public void closeSearch() {
        if (!waterMarkShown) {
            return;
        }

        if (isAdded()) {
            onSearch("");
        }

    }

    @Override
    public void refreshView() {
        reBindView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.member_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from the member detail screen reloads from offset 0 and sets the flag read
        // by isRefreshLibSetting.
        switch (requestCode) {
            case REQ_LIB_MEMBER_CHANGE:
                if (resultCode == Activity.RESULT_OK) {
                    reBindView();
                    refreshLibSetting = true;
                }
                break;
        }
    }

    @Override
    public void reBindView() {
        reset();
        bindView();
    }

    /**
     * Returns early when the first page is already shown or the fragment is detached; reBindView
     * calls reset first so that loading can run again.
     */
    @Override
    public void bindView() {
        if (waterMarkShown || !isAdded()) {
            return;
        }

        mTv_normalEmpty.setText(R.string.tip_is_loading);
        getMemberDataFromNet();

    }

    /**
     * Gives the normal list's members, or a new empty list before the first page has built an
     * adapter.
     */
    public ArrayList<MemberData> getCurrentMemberList() {
        if (adapter != null) {
            return adapter.getList();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Loads the page at the current start, which is 0 after reset; when offline it shows the
     * offline text and dialog and fetches nothing.
     */
    private void getMemberDataFromNet() {
        if (!YKUtil.isNetworkAvailableEx()) {
            mTv_normalEmpty.setText(R.string.tip_net_is_not_available);
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }


        getMembersFromNetTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                ArrayList<MemberData> memberDataList = new ArrayList<>();

                try {
                    memberDataList = MemberDataFetcher.getInstance().getMembersInLibrary(mount, start);
                } catch (GKException e) {
                    e.printStackTrace();
                    return null;
                }

                return isCancelled() ? null : memberDataList;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (isCancelled()) {
                    return;
                }

                // A GKException yields null, so a failed fetch shows the no-member text but leaves
                // the first page unloaded, and a later bindView fetches again.
                if (o != null) {
                    ArrayList<MemberData> memberDataList = (ArrayList<MemberData>) o;
                    // Each successful first-page load builds a new adapter that replaces the
                    // previous one.
                    adapter = new MemberListAdapter(getActivity(), memberDataList, listMode, MemberFragment.this, entData);
                    adapter.setUpEntRole(entId);
                    mLv_Members.setAdapter(adapter);
                    // Unlocks search and blocks further bindView calls until reset.
                    waterMarkShown = true;
                }
                mTv_normalEmpty.setText(R.string.yk_empty_view_no_member_text);
            }
        }.execute();
    }
    /**
     * Cancelling keeps the pending tasks from delivering results, because AsyncTask skips
     * onPostExecute for a cancelled task.
     */
    @Override
    public void onDestroy () {
        super.onDestroy();

        if (getMembersFromNetTask != null) {
            getMembersFromNetTask.cancel(true);
        }

        if (getMoreDataTask != null) {
            getMoreDataTask.cancel(true);
        }

        if (searchLibraryMembersTask != null) {
            searchLibraryMembersTask.cancel(true);
        }
    }

    /**
     * Binds the views, then adds the footer and keeps it hidden until a further page starts
     * loading.
     */
    private void initView(View view) {
        ButterKnife.bind(this, view);
        mLv_Members.setEmptyView(mNormalEmptyView);
        mFooter = getActivity().getLayoutInflater().inflate(R.layout.message_footer, null);
        mLv_Members.addFooterView(mFooter);
        mFooter.setVisibility(View.GONE);
        mLv_Members.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isBottom;
            private int currentScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enough = totalItemCount > visibleItemCount;//即列表总数量要 大于可见数量
                boolean bottom = false;
                // The bottom is checked only when no page is loading, the list overflows the
                // screen and more data may exist; otherwise isBottom is cleared.
                if (!isLoadingMoreData && enough && hasDataMore) {
                    if (mLv_Members == null || mLv_Members.getAdapter() == null)
                        return;
                    // getAdapter wraps the footer, so with 500 members the count is 501 and the
                    // bottom is reached when position 500 (the footer) is visible.
                    bottom = mLv_Members.getLastVisiblePosition() == mLv_Members.getAdapter().getCount() - 1;//如果滑动到最后的那一个item也就是其position就是list的总长度-1
                }
                isBottom = bottom;
            }

            // Loading starts only once scrolling is idle and the last onScroll saw the bottom, so
            // a fling past the bottom sends one request after it settles.
            private void isScrollCompleted() {
                if (currentScrollState == SCROLL_STATE_IDLE && isBottom) {//当前已滑动到列表底部并且滑动结束(也就是fling结束)
                    sendGetMoreData();
                }
            }
        });

    }

    /**
     * Sets isLoadingMoreData before the task starts so that further scroll events cannot start
     * another request.
     */
    private void sendGetMoreData() {
        if (hasDataMore) {
            isLoadingMoreData = true;
            mFooter.setVisibility(View.VISIBLE);
            getMoreData();
        }
    }


    /**
     * The offset is raised before the task runs: the first call asks for 500, the next for 1000.
     */
    private void getMoreData() {
        // next page, 500 members per page
        start = start + 500;
        getMoreDataTask = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                ArrayList<MemberData> moreList = new ArrayList<>();
                try {
                    moreList = MemberDataFetcher.getInstance().getMembersInLibrary(mount, start);
                } catch (GKException e) {
                    e.printStackTrace();
                    return null;
                }
                return moreList;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o != null) {
                    ArrayList<MemberData> data = (ArrayList<MemberData>) o;
                    if (adapter != null) {
                        // A short page marks the end; for example, 120 members back at offset 500
                        // gives 620 in all and ends paging.
                        if (data.size() < 500) {
                            hasDataMore = false;
                            removeFooterView();

                        }
                        adapter.addList(data);
                        adapter.notifyDataSetChanged();
                        isLoadingMoreData = false;
                        mFooter.setVisibility(View.GONE);
                    }
                } else {
                    // Undoes the offset so the next bottom scroll retries the same page.
                    start = start - 500;
                    isLoadingMoreData = false;
                    mFooter.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * The count checks keep at most one footer attached when reset and the paging code run
     * repeatedly.
     */
    private void removeFooterView() {
        if (mLv_Members != null && mLv_Members.getFooterViewsCount() > 0) {
            mLv_Members.removeFooterView(mFooter);
        }
    }

    private void addFooterView() {
        if (mLv_Members != null && mLv_Members.getFooterViewsCount() == 0) {
            mLv_Members.addFooterView(mFooter);
        }
    }

    /**
     * Chooses the adapter by which container is visible, so a row position maps to the list on
     * screen.
     */
    private MemberListAdapter getCurrentAdapter() {
        if (mLl_normalView.getVisibility() == View.VISIBLE) {
            return adapter;
        } else {
            return searchAdapter;
        }
    }

    /**
     * Passes the tapped member and the mount id to the detail screen; its result returns through
     * onActivityResult.
     */
    @Override
    public void onItemClick(MemberListAdapter baseAdapter, View view, int position) {
        MemberData data = (MemberData) getCurrentAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), LibMemberDetailActivity.class);
        intent.putExtra("member_data", data);
        intent.putExtra("mount_id", mountId);
        startActivityForResult(intent, REQ_LIB_MEMBER_CHANGE);
    }

    /**
     * Clears the first-page flag and paging state and restores the footer so that the next
     * bindView loads from offset 0; the adapters are left as they are.
     */
    private void reset() {
        waterMarkShown = false;
        start = 0;
        isLoadingMoreData = false;
        hasDataMore = true;
        addFooterView();
    }

    /**
     * Set only in onActivityResult and never cleared in this class.
     */
    private boolean refreshLibSetting;

    public boolean isRefreshLibSetting() {
        return refreshLibSetting;
    }
}
