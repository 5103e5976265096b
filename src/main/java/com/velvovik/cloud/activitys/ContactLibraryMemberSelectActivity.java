/*
 * Android screen for picking members of one library, found through the mount id in the launching
 * intent. The choice is then used to add members to the library with a role, add them to a group,
 * or send a file, depending on the "check_mode" extra. The member list loads in pages of 500 as
 * the user scrolls to the bottom, and typing a keyword switches to a separate search list. Both
 * lists push their picks into mSelectedData, which the selector strip shows. The confirm button
 * acts on that list, and finish always hands it back with the chosen role index.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.MemberSelectAdapter;
import com.velvovik.cloud.callhelper.MemberSelectHelper;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.RelativeMemberData;
import com.velvovik.cloud.data.RelativeMemberListData;
import com.velvovik.cloud.net.MemberDataFetcher;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.views.SelectorViewHelper;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.data.ItemDataSelectListener;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.fragment.SearchAble;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * Acts as its own listener for search input, clicks, strip removals, role capability, row clicks
 * and checkbox toggles, so both adapters and the selector helper call back into this one object.
 */
public class ContactLibraryMemberSelectActivity extends BaseActionBarActivity implements SearchView.OnQueryTextListener
        , View.OnClickListener, SelectorViewHelper.RemoveListener, SelectorViewHelper.RoleAble, ItemDataSelectListener
        , SearchAble {

    @BindView(R.id.select_container_ll)
    LinearLayout mLl_containerView;
    @BindView(R.id.yk_contact_library_member_select_normal_ll)
    View mLl_normalView;
    @BindView(R.id.yk_contact_library_member_select_search_ll)
    View mLl_searchView;
    @BindView(R.id.list)
    ListView mLv_Members;
    @BindView(R.id.yk_contact_library_member_select_search_lv)
    ListView mLv_search;
    @BindView(R.id.empty)
    TextView mTv_normalEmpty;
    @BindView(R.id.yk_common_empty_view_text_tv)
    TextView mTv_searchEmpty;
    @BindView(R.id.yk_common_empty_view_tip_tv)
    TextView mTv_searchEmptyTip;
    @BindView(R.id.yk_internet_empty_view_rl)
    View mNetworkEmptyView;

    /**
     * Selector strip that shows mSelectedData; it is rebound after every change to that list.
     */
    private SelectorViewHelper<MemberData> mHelper;
    private MemberSelectAdapter mMemberAdapter;
    /**
     * Adapter for search results; it is created on the first search and reused for later ones.
     */
    private MemberSelectAdapter mSearchAdapter;
    private int mMountId;
    private CompareMount compareMount;
    /**
     * The background task references are kept only so onDestroy can cancel them.
     */
    private AsyncTask mGetDataTask;
    private AsyncTask mGetMoreDataTask;
    /**
     * Set once the first page has loaded; it gates the search menu and stops bindView from
     * reloading.
     */
    private boolean mViewBinded;
    /**
     * Mode from the "check_mode" extra: 1, 2 and 3 pick the confirm action, 15 marks dialog
     * members disabled and opens a transfer screen on click, and multi-check modes preselect rows.
     */
    private int mCheckMode;
    private String mKeyWord;
    private AsyncTask mSearchLibraryMembersTask;
    private ArrayList<EntRoleData> mEntRoles;
    private ArrayList<String> mRoleNames;
    /**
     * Index into mEntRoles and mRoleNames; -1 means no role chosen yet, and -2 makes
     * roleSelectable return false.
     */
    private int mRoleSelectedIndex = -1;
    private EntData mEntData;
    private MemberSelectHelper mMemberSelectHelper;
    /**
     * Shared by the UI thread and background tasks in dealSelectCheckData, so changes lock on it.
     */
    private ArrayList<MemberData> mSelectedData = new ArrayList();

    /**
     * Offset passed to the fetcher; getMoreData adds 500 per page, so the second page asks from
     * 500.
     */
    private int start = 0;//读取的起始条数
    private boolean isLoadingMoreData = false;// 是否正在获取下一页数据
    private boolean hasDataMore = true;// 是否还有数据
    private View mFooter;//下拉更多视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_contact_library_member_select);
        ButterKnife.bind(this);
        // The mount id decides which library's members are fetched; compareMount is filled in
        // place by the database lookup before its ent id and name are read.
        mMountId = getIntent().getIntExtra("mount_id", 0);
        mCheckMode = getIntent().getIntExtra("check_mode", 0);
        compareMount = new CompareMount();
        MountDataBaseManager.getInstance().getMount(mMountId, compareMount);
        mEntData = MountDataBaseManager.getInstance().getEntDataFromEntId(compareMount.getEntId());
        setTitle(compareMount.getOrgName());
        // Role names must be built before initView, because initView reads mRoleNames when a
        // preselected index came in.
        if (mCheckMode == 1) {
            mRoleSelectedIndex = getIntent().getIntExtra("role_selected_item", -1);
            getRoleName(compareMount.getEntId());
        }
        // Members picked on an earlier visit come back in as the starting selection.
        ArrayList mArrayMember = getIntent().getParcelableArrayListExtra("member_datas");
        if (mArrayMember != null) mSelectedData.addAll(mArrayMember);
        initView();
        bindView();
        mMemberSelectHelper = new MemberSelectHelper();
    }


    private void initView() {
        mHelper = new SelectorViewHelper<>(this, this);
        mHelper.initView(mLl_containerView);
        mHelper.bindList(mSelectedData);
        mHelper.setOnConfirmButton(this);
        mHelper.addListener(this, ContactLibraryMemberSelectActivity.class.getSimpleName());
        // Tapping the role area opens the role picker, whose result comes back in onActivityResult
        // under request code 1016.
        mLl_containerView.findViewById(R.id.select_container_role_ll).setOnClickListener(this);
        if (mRoleSelectedIndex > -1) mHelper.setTitle(mRoleNames.get(mRoleSelectedIndex));
        mLv_Members.setEmptyView(findViewById(R.id.yk_contact_library_member_select_empty_view_rl));
        mNetworkEmptyView.setVisibility(View.GONE);
        // The footer is added before any adapter is set and stays hidden until a next page is
        // requested.
        mFooter = getLayoutInflater().inflate(R.layout.message_footer, null);
        mLv_Members.addFooterView(mFooter);
        mFooter.setVisibility(View.GONE);
        mLv_Members.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set by onScroll and read when scrolling stops, so a page is requested only once the
            // list comes to rest at its end.
            private boolean isBottom = false;
            private int currentScrollState;


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A list that fits on screen cannot scroll, so it never triggers paging.
                boolean canScroll = totalItemCount > visibleItemCount;
                // 不在加载中、列表可滚动且还有数据时，判断是否到了最底部
                if (!isLoadingMoreData && canScroll && hasDataMore) {
                    if (mLv_Members == null || mLv_Members.getAdapter() == null) {
                        return;
                    }

                    // getAdapter returns the wrapper that includes the footer row; with 500
                    // members and the footer the count is 501, so the footer at index 500 must be
                    // visible.
                    if (mLv_Members.getLastVisiblePosition()
                            == mLv_Members.getAdapter().getCount() - 1) {
                        isBottom = true;
                    } else {
                        isBottom = false;
                    }
                } else {
                    isBottom = false;
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            private void isScrollCompleted() {

                // Waiting for SCROLL_STATE_IDLE means one fling to the bottom causes one request
                // instead of one for every scroll frame.
                if (this.currentScrollState == SCROLL_STATE_IDLE && isBottom) {
                    sendGetMoreData();
                }
            }

        });
    }


    /**
     * Runs once from onCreate; the empty view shows a loading text until the first page arrives.
     */
    private void bindView() {
        if (!mViewBinded) {
            mTv_normalEmpty.setText(R.string.tip_is_loading);
            getMemberData();
        }
    }

    private void getMemberData() {
        // Without a network no task starts, and both the empty text and the network view report
        // it.
        if (!YKUtil.isNetworkAvailableEx()) {
            mTv_normalEmpty.setText(R.string.tip_net_is_not_available);
            mNetworkEmptyView.setVisibility(View.VISIBLE);
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }

        mGetDataTask = new AsyncTask<Void, Void, ArrayList<MemberData>>() {
            private boolean mFailed;

            @Override
            protected ArrayList<MemberData> doInBackground(Void... params) {
                ArrayList<MemberData> memberDatas = new ArrayList<>();
                try {
                    // Loads the first page from the current offset, which is 0 on entry.
                    memberDatas = MemberDataFetcher.getInstance().getMembersInLibrary(compareMount, start);
                    if (memberDatas != null) {
                        // Selection and disabled flags are set here on the background thread,
                        // before the adapter sees the rows.
                        dealSelectCheckData(memberDatas);
                        return memberDatas;
                    }
                } catch (GKException e) {
                    e.printStackTrace();
                    // Only an exception sets mFailed; a null from the fetcher returns null too but
                    // shows the no-member text instead of the network error.
                    mFailed = true;
                    return null;
                }
                return memberDatas;
            }


            @Override
            protected void onPostExecute(ArrayList<MemberData> memberDatas) {
                super.onPostExecute(memberDatas);
                if (memberDatas != null) {
                    // The last argument pair turns checkboxes off in mode 15 and gives the adapter
                    // the enterprise data.
                    mMemberAdapter = new MemberSelectAdapter(ContactLibraryMemberSelectActivity.this, memberDatas, ContactLibraryMemberSelectActivity.this, mCheckMode != 15, mEntData);
                    mLv_Members.setAdapter(mMemberAdapter);
                    mViewBinded = true;
                    // The search menu is built only when mViewBinded is true, so the menu is
                    // rebuilt now that it is set.
                    supportInvalidateOptionsMenu();
                }
                if (mFailed) {
                    mTv_normalEmpty.setText(R.string.tip_net_is_not_available);
                    mNetworkEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mTv_normalEmpty.setText(R.string.yk_empty_view_no_member_text);
                }
                // Refreshes the strip with the incoming selection once the list exists.
                mHelper.bindList(mSelectedData);
            }
        }.execute();
    }

    private void sendGetMoreData() {
        // isLoadingMoreData stays true until a page is appended, which keeps onScroll from marking
        // the bottom again meanwhile.
        if (hasDataMore) {
            isLoadingMoreData = true;
            mFooter.setVisibility(View.VISIBLE);
            getMoreData();
        }
    }

    private void getMoreData() {
        // The offset moves forward before the task starts, so the background thread reads the new
        // page start.
        start = start + 500;
        mGetMoreDataTask = new AsyncTask<Void, Void, ArrayList<MemberData>>() {
            @Override
            protected ArrayList<MemberData> doInBackground(Void... params) {
                ArrayList<MemberData> memberDatas = new ArrayList<>();
                try {
                    memberDatas = MemberDataFetcher.getInstance().getMembersInLibrary(compareMount, start);
                    if (memberDatas != null) {
                        dealSelectCheckData(memberDatas);
                        return memberDatas;
                    }
                } catch (GKException e) {
                    e.printStackTrace();
                }
                return memberDatas;
            }


            @Override
            protected void onPostExecute(ArrayList<MemberData> memberDatas) {
                super.onPostExecute(memberDatas);

                if (memberDatas != null) {
                    if (mMemberAdapter != null) {
                        // A page shorter than 500 is taken as the last one; for example, 320 rows
                        // set hasDataMore to false and drop the footer.
                        if (memberDatas.size() < 500) {
                            hasDataMore = false;
                            removeFooterView();
                        }
                        mMemberAdapter.addList(memberDatas);
                        mMemberAdapter.notifyDataSetChanged();
                        isLoadingMoreData = false;
                        mFooter.setVisibility(View.GONE);
                    }
                }
            }
        }.execute();
    }

    private void removeFooterView() {
        // The footer count check keeps a second call from removing a footer that is already gone.
        if (mLv_Members != null && mLv_Members.getFooterViewsCount() > 0)
            mLv_Members.removeFooterView(mFooter);
    }

    /**
     * Marks fetched rows from the intent's "member_in_dialog" list and from the current selection,
     * matching on member id because the fetched objects are new instances.
     */
    private void dealSelectCheckData(ArrayList<MemberData> list) {
        // In mode 15, members already in the dialog get state 0, which the click handlers treat as
        // disabled and answer with a toast.
        if (mCheckMode == 15) {
            ArrayList<MemberData> dialogMembers = getIntent().getParcelableArrayListExtra("member_in_dialog");
            for (MemberData memberData : dialogMembers) {
                for (MemberData data : list) {
                    if (memberData.getMemberId() == data.getMemberId()) {
                        data.setState(0);
                        break;
                    }
                }
            }
        } else if (Constants.MEMBER_MULTI_CHECK_MODE_ARR.contains(mCheckMode)) {
            ArrayList<MemberData> checks = getIntent().getParcelableArrayListExtra("member_in_dialog");
            if (checks != null && checks.size() > 0)
                for (MemberData memberData : checks) {
                    for (MemberData data : list) {
                        if (memberData.getMemberId() == data.getMemberId()) {
                            data.setChecked(true);
                            break;
                        }
                    }
                }
            synchronized (mSelectedData) {
                if (mSelectedData.size() > 0) {
                    for (MemberData memberData : list) {
                        for (MemberData data : mSelectedData) {
                            if (memberData.getMemberId() == data.getMemberId()) {
                                memberData.setSelected(true);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * The visibility of the normal layout decides which list, and so which adapter, the row
     * callbacks refer to.
     */
    private boolean isNormalView() {
        return mLl_normalView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before the first page loads there is no search menu, so searching cannot start against a
        // missing adapter.
        if (mViewBinded) {
            getMenuInflater().inflate(R.menu.yk_menu_contact_lib_member_select, menu);
            this.setupSearchView(menu.findItem(R.id.yk_contact_lib_member_select_search_menu)
                    , menu
                    , getString(R.string.yk_library_search_members_hint)
                    , this
                    , null);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Outstanding requests and tasks are stopped so their callbacks do not reach a destroyed
        // screen; cancel(true) also interrupts running background work.
        if (mMemberSelectHelper != null) {
            mMemberSelectHelper.closeRequest();
        }
        if (mGetDataTask != null) mGetDataTask.cancel(true);
        if (mGetMoreDataTask != null) mGetMoreDataTask.cancel(true);
        if (mSearchLibraryMembersTask != null) mSearchLibraryMembersTask.cancel(true);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        onSearch(query);
        // Returning false leaves the SearchView's own handling in place; both submit and every
        // keystroke run the same search.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        onSearch(newText);
        return false;
    }

    /**
     * Every exit, back included, returns RESULT_OK with the current selection and role index so
     * the caller can restore them next time.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("member_datas", mSelectedData);
        intent.putExtra("role_selected_item", mRoleSelectedIndex);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 选择角色返回
            case 1016:
                if (resultCode == RESULT_OK) {
                    // The picker's index is stored as is; the strip title changes only for a real
                    // role.
                    mRoleSelectedIndex = data.getIntExtra("role_selected_item", -1);
                    if (mRoleSelectedIndex > -1) {
                        mHelper.setTitle(mRoleNames.get(mRoleSelectedIndex));
                    }
                }
                break;
        }
    }

    @Override
    public void onRemove(Selectable selectable) {
        // The unselect goes to whichever list is showing before the item leaves mSelectedData,
        // then the strip is rebound.
        getCurrentAdapter().unSelect((MemberData) selectable);
        synchronized (mSelectedData) {
            mSelectedData.remove(selectable);
        }
        mHelper.bindList(mSelectedData);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Sends the role list to the picker; mEntRoles is null when role names were never
            // loaded or the ent id was not positive.
            case R.id.select_container_role_ll:
                Intent intent = new Intent(ContactLibraryMemberSelectActivity.this, RoleSelectedActivity.class);
                intent.putExtra("role_datas", mEntRoles);
                startActivityForResult(intent, 1016);
                break;
            case R.id.select_container_member_selected_confirm_btn:
                switch (mCheckMode) {
                    // 添加库成员
                    case 1:
                        // A role is required only when roleSelectable is true and none was chosen.
                        if (roleSelectable() && mRoleSelectedIndex < 0) {
                            UtilDialog.showNormalToast(R.string.tip_select_a_role);
                            return;
                        }
                        // Selected ids are joined with commas and no trailing comma; ids 3, 7 and
                        // 9 give "3,7,9", and an empty selection gives "".
                        String member_id = "";
                        for (int i = 0; i < mSelectedData.size(); i++) {
                            if (i == mSelectedData.size() - 1) {
                                member_id += mSelectedData.get(i).getMemberId();
                            } else {
                                member_id += mSelectedData.get(i).getMemberId() + ",";
                            }
                        }
                        // Sends role id 0 when no role was chosen.
                        int ent_role_id = mRoleSelectedIndex > -1 ? mEntRoles.get(mRoleSelectedIndex).getId() : 0;
                        int org_id = getIntent().getIntExtra("org_id", 0);
                        mMemberSelectHelper.addLibraryMember(this, compareMount.getEntId(), org_id, member_id, ent_role_id);
                        break;
                    // 添加分组成员
                    case 2:
                        String member_ids = "";
                        for (int i = 0; i < mSelectedData.size(); i++) {
                            if (i == mSelectedData.size() - 1) {
                                member_ids += mSelectedData.get(i).getMemberId();
                            } else {
                                member_ids += mSelectedData.get(i).getMemberId() + ",";
                            }
                        }
                        int group_id = getIntent().getIntExtra("add_group_member_group_id", 0);
                        int ent_id = getIntent().getIntExtra("ent_id", 0);
                        mMemberSelectHelper.addGroupMember(this, ent_id, group_id, member_ids);
                        break;
                    // 发送文件给同事
                    case 3:
                        // Sending a file passes the selected ids as an Integer list to the
                        // permissions screen instead of calling the helper.
                        FileData data = getIntent().getParcelableExtra("filedata");
                        ArrayList<Integer> ids = new ArrayList();
                        for (int i = 0; i < mSelectedData.size(); i++) {
                            ids.add(mSelectedData.get(i).getMemberId());
                        }
                        int sendFileType = getIntent().getIntExtra("send_file_type", 0);
                        Intent i = new Intent(this, EntLibraryFilePermissionsActivity.class);
                        i.putExtra("filedata", data);
                        i.putExtra("send_file_type", sendFileType);
                        i.putExtra("member_ids", ids);
                        startActivity(i);
                        break;
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Position is read from whichever adapter is showing, normal or search.
        MemberData memberData = ((MemberData) getCurrentAdapter().getItem(position));
        // State 1 is the only selectable state; a click on such a row does nothing outside mode
        // 15.
        if (memberData.getState() == 1) {
            if (mCheckMode == 15) {
                Intent intent = new Intent(this, TransferMemberActivity.class);
                intent.putExtra("member_data", memberData);
                // These flags bring an existing transfer screen to the top and reuse it instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            return;
        } else if (memberData.getState() == 0) {
            UtilDialog.showNormalToast(String.format(getString(R.string.yk_contact_disable_member_select_tip), memberData.getName()));
        } else if (memberData.getState() == 2) {
            UtilDialog.showNormalToast(String.format(getString(R.string.yk_contact_inactivited_member_select_tip), memberData.getName()));
        }
    }

    @Override
    public void onCheckOnSelected(boolean isSelected, int dataPos) {
        // The same state rules as a row click apply, so disabled (0) and state 2 members only get
        // a toast.
        MemberData memberData = (MemberData) getCurrentAdapter().getItem(dataPos);
        if (memberData.getState() == 1) {
            // In send-file mode at most 9 members can be picked; a tenth check is refused before
            // the row changes.
            if (mCheckMode == 3 && isSelected && mSelectedData.size() >= 9) {
                UtilDialog.showNormalToast(R.string.yk_share_file_max_tip);
                return;
            }
            // The row flag changes before the list does, so the add or remove branch follows the
            // new state.
            memberData.setSelected(isSelected);
            synchronized (mSelectedData) {
                if (memberData.isSelected()) {
                    mSelectedData.add(memberData);
                } else {
                    mSelectedData.remove(memberData);
                }
            }
            getCurrentAdapter().notifyDataSetChanged();
            mHelper.bindList(mSelectedData);
        } else if (memberData.getState() == 0) {
            UtilDialog.showNormalToast(String.format(getString(R.string.yk_contact_disable_member_select_tip), memberData.getName()));
        } else if (memberData.getState() == 2) {
            UtilDialog.showNormalToast(String.format(getString(R.string.yk_contact_inactivited_member_select_tip), memberData.getName()));
        }
    }

    @Override
    public void onSearch(String keyWord) {
        // An empty keyword, including the one closeSearch sends, just switches back to the normal
        // list without a request.
        if (keyWord.isEmpty()) {
            mLl_normalView.setVisibility(View.VISIBLE);
            mLl_searchView.setVisibility(View.GONE);
        } else {
            mLl_normalView.setVisibility(View.GONE);
            mLl_searchView.setVisibility(View.VISIBLE);
            mLv_search.setEmptyView(findViewById(R.id.yk_common_empty_view_rl));
            mTv_searchEmpty.setText(R.string.tip_is_loading);
            // Kept in a field because the background task and the adapter highlight read it after
            // this method returns.
            mKeyWord = keyWord;
            if (!YKUtil.isNetworkAvailableEx()) {
                mTv_searchEmpty.setText(R.string.tip_net_is_not_available);
                return;
            }

            // Each keystroke starts its own task; the field keeps only the latest one for
            // onDestroy to cancel.
            mSearchLibraryMembersTask = new AsyncTask<Void, Void, ArrayList<MemberData>>() {
                @Override
                protected ArrayList<MemberData> doInBackground(Void... params) {
                    ArrayList<MemberData> memberDatas = new ArrayList<>();
                    RelativeMemberListData data = YKHttpEngine.getInstance().searchLibraryMembers(compareMount.getOrgId(), 0, mKeyWord, 100, true, true);
                    if (data != null) {
                        // Search hits come back as relative member records and are turned into
                        // MemberData so the same adapter and marking logic apply.
                        memberDatas = RelativeMemberData.createMemberList(data.getList());
                        dealSelectCheckData(memberDatas);
                    }
                    return memberDatas;
                }

                @Override
                protected void onPostExecute(ArrayList<MemberData> memberDatas) {
                    super.onPostExecute(memberDatas);
                    if (memberDatas != null) {
                        // The search adapter is built on the first result set and afterwards only
                        // gets its list and keyword replaced.
                        if (mSearchAdapter == null) {
                            mSearchAdapter = new MemberSelectAdapter(ContactLibraryMemberSelectActivity.this, memberDatas, ContactLibraryMemberSelectActivity.this, mCheckMode != 15, mEntData);
                            mSearchAdapter.setKeyWord(mKeyWord);
                            mLv_search.setAdapter(mSearchAdapter);
                        } else {
                            mSearchAdapter.setKeyWord(mKeyWord);
                            mSearchAdapter.setList(memberDatas);
                            mSearchAdapter.notifyDataSetChanged();
                        }
                        // The no-result text replaces the loading text only after a response; it
                        // shows only when the list is empty.
                        mTv_searchEmpty.setText(R.string.yk_search_empty_view_text);
                        mTv_searchEmptyTip.setVisibility(View.VISIBLE);
                    }
                }
            }.execute();

        }
    }

    @Override
    public void closeSearch() {
        // Switching views first makes getCurrentAdapter point at the normal list again, and then
        // the choices made during search are applied to it.
        onSearch("");
        updateNormalSelectData();
    }

    /**
     * 关闭了搜索框后，更新未搜索列表的选中信息
     */
    private void updateNormalSelectData() {

        // Search results are separate objects, so choices made while searching are copied back
        // here by member id. Each row's flag is cleared first, and the row becomes selected once
        // an id matches.
        if (Constants.MEMBER_MULTI_CHECK_MODE_ARR.contains(mCheckMode)) {
            ArrayList<MemberData> memberDatas = mMemberAdapter.getList();
            for (MemberData memberData : memberDatas) {
                memberData.setSelected(false);
                for (MemberData data : mSelectedData) {
                    if (memberData.getMemberId() == data.getMemberId()) {
                        memberData.setSelected(true);
                        break;
                    }
                }
            }
        }
        // Runs in every mode, so the normal list redraws even when no flags were changed.
        mMemberAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean roleSelectable() {
        // Roles apply only to adding library members (mode 1), and an incoming index of -2 turns
        // the requirement off.
        return mCheckMode == 1 && mRoleSelectedIndex != -2;
    }

    /**
     * Returns null for the search branch until the first search result has arrived.
     */
    private MemberSelectAdapter getCurrentAdapter() {
        if (isNormalView()) {
            return mMemberAdapter;
        } else {
            return mSearchAdapter;
        }
    }

    /**
     * Role names are kept parallel to mEntRoles, so an index from the picker selects both the
     * strip title and the role id sent on confirm.
     */
    private void getRoleName(int entId) {
        mRoleNames = new ArrayList<>();
        if (entId > 0) {
            mEntRoles = MountDataBaseManager.getInstance().getRoleDatasFromEnt(entId);
            for (int i = 0; i < mEntRoles.size(); i++) {
                String roleName = mEntRoles.get(i).getName();
                mRoleNames.add(roleName);
            }
        }
    }
}
