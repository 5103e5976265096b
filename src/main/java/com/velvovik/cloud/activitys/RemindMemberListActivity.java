package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.MemberSelectAdapter;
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
import com.velvovik.cloud.views.SelectorViewHelper;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.data.ItemDataSelectListener;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.fragment.SearchAble;

import java.util.ArrayList;
import java.util.Iterator;

public class RemindMemberListActivity extends BaseActionBarActivity implements SearchView
        .OnQueryTextListener, View.OnClickListener, SelectorViewHelper.RemoveListener, SelectorViewHelper.RoleAble,
        ItemDataSelectListener, SearchAble {
    @BindView(R.id.list)
    ListView mLv_Members;
    @BindView(R.id.empty)
    TextView mTv_normalEmpty;
    @BindView(R.id.yk_common_empty_view_text_tv)
    TextView mTv_searchEmpty;
    @BindView(R.id.yk_common_empty_view_tip_tv)
    TextView mTv_searchEmptyTip;
    @BindView(R.id.yk_member_remind_normal_ll)
    View mLl_normalView;
    @BindView(R.id.yk_member_remind_search_ll)
    View mLl_searchView;
    @BindView(R.id.yk_member_remind_search_lv)
    ListView mLv_search;
    @BindView(R.id.select_container_ll)
    LinearLayout mLl_containerView;
    @BindView(R.id.remind_all_member_ll)
    LinearLayout mLl_checkAllItem;
    @BindView(R.id.yk_internet_empty_view_rl)
    View mNetworkEmptyView;

    private SelectorViewHelper<MemberData> mHelper;
    private ArrayList<MemberData> mSelectedData;
    private MemberSelectAdapter mRemindPersonAdapter;
    private MemberSelectAdapter mSearchAdapter;
    private boolean mViewBinded;
    private String mKeyWord;
    private CompareMount compareMount;

    // 分页加载参数
    private int start = 0;
    private boolean isLoadingMoreData = false;
    private boolean hasDataMore = true;

    private View mFooter;
    private AsyncTask mGetDataTask;
    private AsyncTask mSearchLibraryMembersTask;
    private AsyncTask mGetMoreDataTask;

    private int mType;
    private EntData mEntData;

    public RemindMemberListActivity() {
        mSelectedData = new ArrayList<>();
    }

    private void bindList(ArrayList<MemberData> memberDatas) {
        mRemindPersonAdapter = new MemberSelectAdapter(this, memberDatas, this, true, mEntData);
        mLv_Members.setAdapter(mRemindPersonAdapter);
        mTv_normalEmpty.setText(R.string.yk_empty_view_no_member_text);
        mViewBinded = true;
        mLl_checkAllItem.setVisibility(memberDatas.size() > 0 ? View.VISIBLE : View.GONE);
        supportInvalidateOptionsMenu();
    }

    private void bindView() {
        mHelper = new SelectorViewHelper<>(this, this);
        mLl_containerView.setVisibility(View.VISIBLE);
        mHelper.initView(mLl_containerView);
        mHelper.bindList(mSelectedData);
        mHelper.setOnConfirmButton(this);
        mHelper.addListener(this, RemindMemberListActivity.class.getSimpleName());
        mNetworkEmptyView.setVisibility(View.GONE);

        mLv_Members.setEmptyView(findViewById(R.id.yk_remind_member_empty_view_rl));
        mTv_normalEmpty.setText(R.string.tip_is_loading);
        if (mType == 0) {
            mFooter = getLayoutInflater().inflate(R.layout.message_footer, null);
            mLv_Members.addFooterView(mFooter);
            mFooter.setVisibility(View.GONE);
            mLv_Members.setOnScrollListener(new AbsListView.OnScrollListener() {

                private int currentScrollState;
                private boolean isBottom;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    currentScrollState = scrollState;
                    isScrollCompleted();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean hasScrollRange = totalItemCount > visibleItemCount;
                    boolean hasDataMore = false;
                    if (!isLoadingMoreData && hasScrollRange && RemindMemberListActivity.this.hasDataMore) {
                        if (mLv_Members == null || mLv_Members.getAdapter() == null) {
                            return;
                        }
                        hasDataMore = mLv_Members.getLastVisiblePosition() == mLv_Members.getAdapter().getCount()
                                - 1;
                    }
                    isBottom = hasDataMore;
                }

                private void isScrollCompleted() {
                    if (currentScrollState == SCROLL_STATE_IDLE && isBottom) {
                        sendGetMoreData();
                    }
                }
            });
            getMemberData();
        }
        mLl_checkAllItem.setOnClickListener(this);
    }

    private MemberSelectAdapter getCurrentAdapter() {
        if (mLl_normalView.getVisibility() == View.VISIBLE) {
            return mRemindPersonAdapter;
        } else {
            return mSearchAdapter;
        }
    }

    /**
     * 读取成员数据
     */
    private void getMemberData() {
        if (!YKUtil.isNetworkAvailableEx()) {
            mTv_normalEmpty.setText(R.string.tip_net_is_not_available);
            mNetworkEmptyView.setVisibility(View.VISIBLE);
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }
        if (mType == 0) {
            mGetDataTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    ArrayList<MemberData> memberDatas = new ArrayList<>();
                    try {
                        memberDatas = MemberDataFetcher.getInstance().getMembersInLibrary
                                (compareMount, start);
                        if (memberDatas != null) {
                            dealData(memberDatas);
                        }
                    } catch (GKException e) {
                        e.printStackTrace();
                    }
                    return memberDatas;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    ArrayList<MemberData> memberDatas = (ArrayList<MemberData>) o;
                    bindList(memberDatas != null ? memberDatas : new ArrayList<MemberData>());
                    mTv_normalEmpty.setText(R.string.yk_empty_view_no_member_text);
                }
            }.execute();
        }
    }

    private void dealData(ArrayList<MemberData> memberDatas) {
        Iterator<MemberData> iterator = memberDatas.iterator();
        while (iterator.hasNext()) {
            MemberData oneData = iterator.next();
            if (oneData.getMemberId() != YKHttpEngine.getInstance().getMemberId()
                    && oneData.getState() == 1) {
                continue;
            }
            iterator.remove();
        }
        synchronized (mSelectedData) {
            if (mSelectedData.size() > 0) {
                for (MemberData oneData : memberDatas) {
                    for (MemberData otherData : mSelectedData) {
                        if (oneData.getMemberId() == otherData.getMemberId()) {
                            oneData.setSelected(true);
                        }
                    }
                }
            }
        }
    }

    private void getMoreData() {
        start += 500;
        mGetMoreDataTask = new AsyncTask<Void, Void, Object>() {
            private int pageSize;

            @Override
            protected Object doInBackground(Void... voids) {
                ArrayList<MemberData> memberDatas = new ArrayList<>();
                try {
                    memberDatas = MemberDataFetcher.getInstance().getMembersInLibrary
                            (compareMount, start);
                    if (memberDatas != null) {
                        pageSize = memberDatas.size();
                        dealData(memberDatas);
                    }
                } catch (GKException e) {
                    e.printStackTrace();
                    return null;
                }
                return memberDatas;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o == null) {
                    start -= 500;
                    isLoadingMoreData = false;
                    mFooter.setVisibility(View.GONE);
                    return;
                }
                ArrayList<MemberData> memberDatas = (ArrayList<MemberData>) o;

                if (mRemindPersonAdapter != null) {
                    if (pageSize < 500) {
                        hasDataMore = false;
                        removeFooterView();
                    }
                    mRemindPersonAdapter.addList(memberDatas);
                    mRemindPersonAdapter.notifyDataSetChanged();

                    isLoadingMoreData = false;
                    mFooter.setVisibility(View.GONE);
                }
            }
        }.execute();

    }

    private void removeFooterView() {
        if (mLv_Members != null && mLv_Members.getFooterViewsCount() > 0) {
            mLv_Members.removeFooterView(mFooter);
        }
    }

    private void sendGetMoreData() {
        if (hasDataMore) {
            isLoadingMoreData = true;
            mFooter.setVisibility(View.VISIBLE);
            getMoreData();
        }
    }

    private void updateNormalSelectData() {
        if (mType == 0) {
            for (MemberData data : mRemindPersonAdapter.getList()) {
                data.setSelected(false);
                for (MemberData selectData : mSelectedData) {
                    if (data.getMemberId() == selectData.getMemberId()) {
                        data.setSelected(true);
                        break;
                    }
                }
            }
        }
        mRemindPersonAdapter.notifyDataSetChanged();
    }

    /**
     * SearchAble
     */
    @Override
    public void closeSearch() {
        onSearch("");
        updateNormalSelectData();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCheckOnSelected(boolean on, int position) {
        MemberData data = (MemberData) getCurrentAdapter().getItem(position);
        data.setSelected(on);
        synchronized (mSelectedData) {
            if (data.isSelected()) {
                mSelectedData.add(data);
            } else {
                mSelectedData.remove(data);
            }
        }
        getCurrentAdapter().notifyDataSetChanged();
        mHelper.bindList(mSelectedData);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        switch (v.getId()) {
            case R.id.remind_all_member_ll:
                data.putExtra("remind_is_all", true);
                break;
            case R.id.select_container_member_selected_confirm_btn:
                String remindPersons = "";
                for (Selectable selectable : mSelectedData) {
                    MemberData memberData = (MemberData) selectable;
                    if (memberData.isSelected()) {
                       remindPersons += "@" + memberData.getName() + "\u0001";
                    }
                }
                data.putExtra("remind_persons", remindPersons);
                data.putExtra("member_datas", mSelectedData);
                break;
            default:
                return;
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_member_remind);
        setTitle(R.string.remind_member_activity_title);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        mType = intent.getIntExtra("remind_member_type", 0);

        if (mType == 0) {
            int mountId = intent.getIntExtra("mount_id", 0);
            compareMount = new CompareMount();
            MountDataBaseManager.getInstance().getMount(mountId, compareMount);
            mEntData = MountDataBaseManager.getInstance().getEntDataFromEntId(compareMount.getEntId());
        }
        bindView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mViewBinded) {
            getMenuInflater().inflate(R.menu.yk_menu_member_remind, menu);
            setupSearchView(menu.findItem(R.id.menu_member_remind_search), menu, getString(R
                    .string.yk_hint_search_for_remind_member), this, null);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGetDataTask != null) {
            mGetDataTask.cancel(true);
        }

        if (mGetMoreDataTask != null) {
            mGetMoreDataTask.cancel(true);
        }

        if (mSearchLibraryMembersTask != null) {
            mSearchLibraryMembersTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        onSearch(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        onSearch(query);
        return false;
    }

    @Override
    public void onRemove(Selectable data) {
        getCurrentAdapter().unSelect((MemberData) data);
        synchronized (mSelectedData) {
            mSelectedData.remove(data);
        }
        mHelper.bindList(mSelectedData);
    }

    @Override
    public void onSearch(String key) {
        if (mType == 0) {
            if (key.isEmpty()) {
                mLl_normalView.setVisibility(View.VISIBLE);
                mLl_searchView.setVisibility(View.GONE);
                return;
            }
            mLl_normalView.setVisibility(View.GONE);
            mLl_searchView.setVisibility(View.VISIBLE);
            mLv_search.setEmptyView(findViewById(R.id.yk_common_empty_view_rl));

            mTv_searchEmpty.setText(R.string.tip_is_loading);
            this.mKeyWord = key;
            if (!YKUtil.isNetworkAvailableEx()) {
                mTv_searchEmpty.setText(R.string.tip_net_is_not_available);
               return;
            }
            mSearchLibraryMembersTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    ArrayList<MemberData> data = new ArrayList<>();
                    RelativeMemberListData memberListData = YKHttpEngine.getInstance().searchLibraryMembers(compareMount
                            .getOrgId(), 0, mKeyWord, 100, true, true);
                    if (memberListData != null) {
                        data = RelativeMemberData.createMemberList(memberListData.getList());
                        dealData(data);
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(Object o) {
                   super.onPostExecute(o);
                    if (o == null) {
                        return;
                    }
                    ArrayList<MemberData> data = (ArrayList<MemberData>) o;
                    if (mSearchAdapter == null) {
                        mSearchAdapter = new MemberSelectAdapter(RemindMemberListActivity.this, data,
                                RemindMemberListActivity.this, true, mEntData);
                        mSearchAdapter.setKeyWord(mKeyWord);
                        mLv_search.setAdapter(mSearchAdapter);
                    } else {
                        mSearchAdapter.setKeyWord(mKeyWord);
                        mSearchAdapter.setList(data);
                        mSearchAdapter.notifyDataSetChanged();
                    }

                    mTv_searchEmpty.setText(R.string.yk_search_empty_view_text);
                    mTv_searchEmptyTip.setVisibility(View.VISIBLE);
               }
            }.execute();
        }
    }

    @Override
    public boolean roleSelectable() {
        return false;
    }
}
