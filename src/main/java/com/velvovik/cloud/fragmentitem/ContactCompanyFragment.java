/*
 * Shows an enterprise's groups and members in a pinned-header list. The first page loads in the
 * background on the first bindView, and more pages of 500 members are added when the user stops
 * scrolling with the last row visible. bindData sets the mode and enterprise id and must come
 * before bindView. waterMarkShown records that the first load finished, and reBindView clears it
 * along with the paging state so the next bindView loads again. In modes 1, 2 and 3 the selection
 * is shared with the host activity through SelectorViewHelper.MultiFragmentSelectable and synced
 * back and forth, while mode 15 routes member clicks to TransferMemberActivity.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.ContactCompanyActivity;
import com.velvovik.cloud.activitys.TransferMemberActivity;
import com.velvovik.cloud.adapter.ContactCompanyAdapter;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.MemberDataFetcher;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.views.SelectorViewHelper;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;
import java.util.Collections;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * 同事列表-公司结构
 */
public class ContactCompanyFragment extends TabFragment implements ContactCompanyAdapter.ContactCompanyListItemListener, SelectorViewHelper.RemoveListener {

    /**
     * 0 turns off every selection path; 1, 2 and 3 sync selection with the host and send extra
     * data to sub-group screens; 15 marks already-existing members disabled and opens
     * TransferMemberActivity for the rest.
     */
    private int checkMode = 0;
    /**
     * Enterprise whose data is loaded and whose EntData heads the single list section; stays -1
     * until bindData runs.
     */
    private int mEntId = -1;

    private ContactCompanyAdapter mContactCompanyAdapter;
    private PinnedHeaderListView mContactCompanyList;
    private TextView mTv_emptyView;
    private View mNetworkEmptyView;

    /**
     * Both task references are kept only so onDetach can cancel whichever load is still running.
     */
    private AsyncTask mGetDataFromNetTask;//获取数据
    private AsyncTask mGetMoreDataTask;//获取更多数据
    /**
     * Replaced by the activity's list in dealSelectCheckData and bindView and by a new list in
     * onActivityResult; onCheckOnSelected and onRemove change it and then push it back to the
     * host.
     */
    private ArrayList<Selectable> mSelectedData = new ArrayList();//已选中的成员
    /**
     * Offset of the member page being requested. It goes up by 500 before each load-more and down
     * by 500 when that load fails, so a failed request for offset 500 is retried at 500.
     */
    private int start = 0;
    private View mFooter;
    /**
     * Set while a load-more runs, so onScroll ignores the bottom until onPostExecute clears it.
     */
    private boolean isLoadingMoreData = false;
    /**
     * Turns false once a page returns fewer than 500 members, which stops all further paging until
     * reBindView.
     */
    private boolean hasDataMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_company_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View fragmentView) {
        mContactCompanyList = (PinnedHeaderListView) fragmentView.findViewById(R.id.contact_company_list);
        View emptyTipView = fragmentView.findViewById(R.id.empty_ll);
        // The empty view is reused for the loading, offline, server-failure and no-member texts
        // set in getDataFromNet and bindView.
        mContactCompanyList.setEmptyView(emptyTipView);
        mTv_emptyView = (TextView) emptyTipView.findViewById(R.id.empty);
        mContactCompanyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mNetworkEmptyView = emptyTipView.findViewById(R.id.yk_internet_empty_view_rl);
        mNetworkEmptyView.setVisibility(View.GONE);
        // The footer is added once here but kept hidden; it shows only while a load-more is
        // running.
        mFooter = getActivity().getLayoutInflater().inflate(R.layout.message_footer, null);
        mContactCompanyList.addFooterView(mFooter);
        mFooter.setVisibility(View.GONE);
        mContactCompanyList.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int currentScrollState;
            private boolean isBottom;

            // Starts a load only when the list is idle and the last row was visible at the latest
            // onScroll, so a fling loads once it stops, not part way through.
            private void isScrollCompleted() {
                if (currentScrollState == SCROLL_STATE_IDLE && this.isBottom) {
                    sendGetMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // When every row fits on screen there is nothing to page to. With 20 rows total
                // and 20 visible, loadMore is false and isBottom is cleared.
                boolean loadMore = totalItemCount > visibleItemCount;
                if (isLoadingMoreData || !loadMore || !hasDataMore) {
                    this.isBottom = false;
                    return;
                }

                if (mContactCompanyList != null && mContactCompanyList.getAdapter() != null) {
                    // The footer was added before setAdapter, so getAdapter returns the wrapping
                    // adapter whose count includes the footer while it is attached; in that case
                    // isBottom means the footer row is visible.
                    this.isBottom = mContactCompanyList.getLastVisiblePosition()
                            == mContactCompanyList.getAdapter().getCount() - 1;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                isScrollCompleted();
            }
        });
        ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).addListener(this, ContactCompanyFragment.class.getSimpleName());

    }

    /**
     * 移除点击更多footer
     **/
    private void removeFooterView() {
        // The count check keeps the footer from being removed twice; it relies on mFooter being
        // the only footer.
        if (mContactCompanyList != null && mContactCompanyList.getFooterViewsCount() > 0) {
            mContactCompanyList.removeFooterView(mFooter);
        }
    }

    /**
     * 添加点击更多footer
     **/
    private void addFooterView() {
        // Re-attaches the footer after a last page removed it, so paging can resume after
        // reBindView.
        if (mContactCompanyList != null && mContactCompanyList.getFooterViewsCount() == 0) {
            mContactCompanyList.addFooterView(mFooter);
        }
    }

    /**
     * 第一次获取数据
     **/
    public void getDataFromNet(final int groupId, final int entId) {
        // When offline no task runs and waterMarkShown stays false, so a later bindView tries
        // again and hides the network view.
        if (!YKUtil.isNetworkAvailableEx()) {
            mTv_emptyView.setText(R.string.tip_net_is_not_available);
            mNetworkEmptyView.setVisibility(View.VISIBLE);
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }
        mGetDataFromNetTask = new AsyncTask<Void, Void, Object>() {
            // Written on the background thread and read in onPostExecute to mark selection; stays
            // null when either fetch returned null.
            private ArrayList<MemberData> mFetchedMembers;

            @Override
            protected Object doInBackground(Void... params) {

                // The result is keyed by entId. Groups come first, then members sorted by
                // MemberComparator. It stays empty if either fetch returns null; a thrown error
                // returns null so the data is not marked as loaded.
                SparseArray sparseArrayList = new SparseArray();
                try {
                    ArrayList<GroupData> groupDatas = MemberDataFetcher.getInstance().getGroupInGroup(groupId, entId);
                    ArrayList<MemberData> memberDatas = MemberDataFetcher.getInstance().getMembersInGroup(groupId, entId, start);
                    if (groupDatas != null && memberDatas != null) {
                        mFetchedMembers = memberDatas;
                        ArrayList existDatas = new ArrayList();
                        Collections.sort(memberDatas, new MemberDataManager.MemberComparator());//排序
                        existDatas.addAll(groupDatas);
                        existDatas.addAll(memberDatas);
                        if (sparseArrayList.get(entId) == null) {
                            sparseArrayList.put(entId, existDatas);
                        }
                    }

                } catch (GKException e) {
                    e.printStackTrace();
                    return null;
                }

                return isCancelled() ? null : sparseArrayList;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // null means the fetch threw. An empty SparseArray still builds the adapter and
                // counts as loaded, so the no-member text is shown.
                if (o != null) {
                    if (mFetchedMembers != null) {
                        dealSelectCheckData(mFetchedMembers);
                    }
                    SparseArray sparseArrayList = (SparseArray) o;
                    ArrayList<EntData> mList = new ArrayList();
                    // The adapter gets one section header, the enterprise looked up by mEntId, and
                    // its rows are the SparseArray entry under that id.
                    EntData data = MountDataBaseManager.getInstance().getEntDataFromEntId(mEntId);
                    mList.add(data);
                    mContactCompanyAdapter = new ContactCompanyAdapter(getActivity(), mList, sparseArrayList, checkMode, ContactCompanyFragment.this);
                    mContactCompanyList.setAdapter(mContactCompanyAdapter);
                    // From now on bindView only re-syncs selection flags instead of fetching
                    // again.
                    waterMarkShown = true;
                    mTv_emptyView.setText(R.string.yk_empty_view_no_member_text);
                } else {
                    mTv_emptyView.setText(R.string.tip_connect_server_failed);
                }
            }
        }.execute();
    }

    /**
     * Marks fetched members in place before they reach the adapter. In modes 1, 2 and 3, a member
     * whose id is in the host's selection is set selected, and one in the host's existing list is
     * set checked. In mode 15, existing members get state 0. Each inner loop stops at the first id
     * match.
     */
    private void dealSelectCheckData(ArrayList<MemberData> mDatas) {
        //选择模式
        if (checkMode == 1 || checkMode == 3 || checkMode == 2) {
            // Adopts the host's selection list so later toggles in onCheckOnSelected change the
            // list the host handed back.
            mSelectedData = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getSelectDatas();
            if (mSelectedData.size() > 0) {
                for (MemberData data : mDatas) {
                    for (Object o : mSelectedData) {
                        if (data.getMemberId() == ((MemberData) o).getMemberId()) {
                            data.setSelected(true);
                            break;
                        }
                    }
                }
            }
            // The existing list's elements are cast to MemberData when iterated.
            ArrayList existed = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getExistedtDatas();
            if (existed != null && existed.size() > 0) {
                for (MemberData data : (ArrayList<MemberData>) existed) {
                    for (MemberData mMemberData : mDatas) {
                        if (data.getMemberId() == mMemberData.getMemberId()) {
                            mMemberData.setChecked(true);
                            break;
                        }
                    }
                }
            }
        } else if (checkMode == 15) {
            //更改角色
            ArrayList existed = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getExistedtDatas();
            if (existed != null && existed.size() > 0) {
                for (MemberData data : (ArrayList<MemberData>) existed) {
                    for (MemberData mMemberData : mDatas) {
                        if (data.getMemberId() == mMemberData.getMemberId()) {
                            // State 0 is the state onItemClick and onCheckOnSelected treat as
                            // disabled, so members already in the target cannot be picked in mode
                            // 15.
                            mMemberData.setState(0);
                            break;
                        }
                    }
                }
            }
        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void refreshView() {

    }

    /**
     * 分页获取更多数据
     **/
    private void getMoreData() {
        // Moves the offset before the request, so the first load-more asks for offset 500 and the
        // next for 1000.
        start += 500;
        mGetMoreDataTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                ArrayList<MemberData> mDatas = new ArrayList<MemberData>();
                try {
                    // Load-more pages always use group 0 and mEntId, which matches the first load
                    // that bindView starts with group 0.
                    mDatas = MemberDataFetcher.getInstance().getMembersInGroup(0, mEntId, start);
                    if (mDatas != null) {
                        return mDatas;
                    }
                } catch (GKException e) {
                    e.printStackTrace();
                    return null;
                }

                // Reached only when the fetch returned null, so null is returned and onPostExecute
                // takes the failure branch.
                return mDatas;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o != null) {
                    ArrayList<MemberData> mDatas = (ArrayList<MemberData>) o;
                    if (mContactCompanyAdapter != null) {
                        dealSelectCheckData(mDatas);
                        // A short page is the last one. A page of 320 members sets hasDataMore
                        // false and drops the footer, and the 320 rows are still added below.
                        if (mDatas.size() < 500) {
                            hasDataMore = false;
                            removeFooterView();
                        }
                        mContactCompanyAdapter.addMemberList(mDatas);
                        mContactCompanyAdapter.notifyDataSetChanged();
                        isLoadingMoreData = false;
                        mFooter.setVisibility(View.GONE);
                    }

                } else {
                    // Rolls back the offset and clears the flag so the next scroll to the bottom
                    // retries the same page.
                    start -= 500;
                    isLoadingMoreData = false;
                    mFooter.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * 发送加载更多数据
     **/
    private void sendGetMoreData() {
        // The flag is set before the task starts so onScroll stops reporting the bottom until this
        // load finishes.
        if (hasDataMore) {
            isLoadingMoreData = true;
            mFooter.setVisibility(View.VISIBLE);
            getMoreData();
        }
    }

    @Override
    public void onItemClick(ContactCompanyAdapter adapter, View view,
                            int position, int group) {

        if (mContactCompanyAdapter != null) {
            // group is the adapter section and position the row within it; a row is either a
            // GroupData or a MemberData.
            Object object = mContactCompanyAdapter.getItem(group, position);
            if (object instanceof GroupData) {
                GroupData mGroupData = (GroupData) object;
                Intent intent = new Intent(getActivity(), ContactCompanyActivity.class);
                // In browsing mode, a group click does nothing here. In selection modes, the
                // sub-group screen receives the current selection and mode-specific extras, and
                // its result comes back under REQUESTCODE_SELECTED_MEMBER_DATAS.
                if (checkMode > 0) {
                    ArrayList<Selectable> mExitedSelectableData = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getExistedtDatas();
                    // Mode 3 forwards the file being shared and the send type from the host's own
                    // intent.
                    if (checkMode == 3) {
                        FileData fileData = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getFileData();
                        int sendType = getActivity().getIntent().getIntExtra("send_file_type", 0);
                        intent.putExtra("filedata", fileData);
                        intent.putExtra("send_file_type", sendType);
                    }
                    // Mode 1 forwards the selected role index and the organisation id.
                    if (checkMode == 1) {
                        int index = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getRoleSelectedIndex();
                        int mOrgId = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getOrgId();
                        intent.putExtra("org_id", mOrgId);
                        intent.putExtra("role_selected_item", index);
                    }
                    // Mode 2 forwards the group that members are being added to.
                    if (checkMode == 2) {
                        int mGroupIdJoin = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getGroupId();
                        intent.putExtra("add_group_member_group_id", mGroupIdJoin);
                    }
                    intent.putExtra("group_data", mGroupData);
                    intent.putExtra("ent_id", mGroupData.getEntId());
                    intent.putExtra("member_datas", mSelectedData);
                    intent.putExtra("check_mode", checkMode);
                    intent.putExtra("member_in_dialog", mExitedSelectableData);
                    // Started through the activity, so the result reaches the host activity rather
                    // than this fragment directly.
                    getActivity().startActivityForResult(intent, Constants.REQUESTCODE_SELECTED_MEMBER_DATAS);
                    return;
                }
            } else {
                MemberData memberData = (MemberData) object;
                // Outside selection modes a member click does nothing. Active members (state 1)
                // act only in mode 15, while disabled (0) and not-yet-activated (2) members get a
                // toast naming them.
                if (checkMode > 0) {
                    if (memberData.getState() == 1) {

                        if (checkMode == 15) {
                            Intent intent = new Intent(getActivity(), TransferMemberActivity.class);
                            intent.putExtra("member_data", memberData);
                            // CLEAR_TOP with SINGLE_TOP reuses a TransferMemberActivity already on
                            // the stack instead of stacking another one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            return;
                        }

                    } else if (memberData.getState() == 0) {//已禁用成员
                        String disbaleTip = String.format(getString(R.string.yk_contact_disable_member_select_tip), memberData.getName());
                        UtilDialog.showNormalToast(disbaleTip);
                    } else if (memberData.getState() == 2) {//待激活成员
                        String disbaleTip = String.format(getString(R.string.yk_contact_inactivited_member_select_tip), memberData.getName());
                        UtilDialog.showNormalToast(disbaleTip);
                    }
                }
            }

        }

    }

    @Override
    public void bindView() {
        if (!waterMarkShown) {
            // getDataFromNet touches views and the activity, so loading waits until the fragment
            // is attached.
            if (isAdded()) {
                mTv_emptyView.setText(R.string.tip_is_loading);
                mNetworkEmptyView.setVisibility(View.GONE);
                getDataFromNet(0, mEntId);
            }
        } else {

            // Later calls only re-apply the host's current selection, which may have changed on
            // another tab or screen.
            if (checkMode == 1 || checkMode == 3 || checkMode == 2) {
                if (getActivity() instanceof SelectorViewHelper.MultiFragmentSelectable) {
                    mSelectedData = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getSelectDatas();
                    if (mContactCompanyAdapter != null) {
                        ArrayList mDatas = mContactCompanyAdapter.getCheckList();
                        if (mDatas != null) {
                            for (Object o : mDatas) {
                                if (o instanceof MemberData) {
                                    MemberData data = (MemberData) o;
                                    if (mSelectedData.size() > 0) {
                                        // Each non-matching entry clears the flag before the next
                                        // is tested, and break keeps it true on a match, so a
                                        // member ends selected only when its id is in the list.
                                        for (Selectable selectable : mSelectedData) {
                                            if (data.getMemberId() == ((MemberData) selectable).getMemberId()) {
                                                data.setSelected(true);
                                                break;
                                            }
                                            data.setSelected(false);
                                        }
                                    } else {
                                        data.setSelected(false);
                                    }
                                }
                            }
                            mContactCompanyAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        }

    }

    @Override
    public void reBindView() {
        // Resets paging to offset 0 and re-adds the footer only if a load had finished, then
        // bindView fetches again.
        if (waterMarkShown) {
            waterMarkShown = false;
            start = 0;
            isLoadingMoreData = false;
            hasDataMore = true;
            addFooterView();

        }
        bindView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // cancel(true) keeps onPostExecute from running, so neither task updates views after the
        // fragment leaves its activity.
        if (mGetDataFromNetTask != null) {
            mGetDataFromNetTask.cancel(true);
        }
        if (mGetMoreDataTask != null) {
            mGetMoreDataTask.cancel(true);
        }
    }

    @Override
    public void onCheckOnSelected(boolean isChecked, int position) {
        // Only section 0 is read, the single enterprise section built in getDataFromNet.
        MemberData memberData = (MemberData) mContactCompanyAdapter.getItem(0, position);
        if (memberData.getState() == 1) {
            // Mode 3 caps the selection at 9. With 9 already picked, checking another shows a
            // toast and leaves its flag unchanged.
            if (checkMode == 3 && isChecked && mSelectedData.size() >= 9) {
                UtilDialog.showNormalToast(R.string.yk_share_file_max_tip);
                return;
            }
            memberData.setSelected(isChecked);
            mContactCompanyAdapter.notifyDataSetChanged();
            if (memberData.isSelected()) {
                mSelectedData.add(memberData);
            } else {
                mSelectedData.remove(memberData);
            }
            ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).refreshSelectedData(mSelectedData);
        } else if (memberData.getState() == 0) {
            String disbaleTip = String.format(getString(R.string.yk_contact_disable_member_select_tip), memberData.getName());
            UtilDialog.showNormalToast(disbaleTip);
        } else if (memberData.getState() == 2) {
            String disbaleTip = String.format(getString(R.string.yk_contact_inactivited_member_select_tip), memberData.getName());
            UtilDialog.showNormalToast(disbaleTip);
        }

    }

    /**
     * Must run before the first bindView; otherwise the load uses entId -1 and mode 0.
     */
    public void bindData(int checkMode, int entId) {
        this.checkMode = checkMode;
        this.mEntId = entId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUESTCODE_SELECTED_MEMBER_DATAS:
                if (resultCode == Activity.RESULT_OK) {
                    // The sub-group screen returns the whole selection, which replaces the local
                    // list and is used to reset every member's flag.
                    ArrayList<MemberData> mListData = data.getParcelableArrayListExtra("member_datas");
                    ArrayList<Selectable> mList = new ArrayList<Selectable>();
                    mList.addAll(mListData);
                    mSelectedData = mList;
                    if (mContactCompanyAdapter != null) {
                        ArrayList mDatas = mContactCompanyAdapter.getCheckList();
                        for (Object o : mDatas) {
                            if (o instanceof MemberData) {
                                MemberData memberData = (MemberData) o;
                                memberData.setSelected(false);
                                // Same pattern as in bindView: only a member whose id is in the
                                // returned list stays selected.
                                for (MemberData mData : mListData) {
                                    if (memberData.getMemberId() == mData.getMemberId()) {
                                        memberData.setSelected(true);
                                        break;
                                    }
                                    memberData.setSelected(false);
                                }
                            }
                        }
                        mContactCompanyAdapter.notifyDataSetChanged();
                    }
                    break;
                }
        }
    }

    @Override
    public void onRemove(Selectable selectable) {
        // Nothing changes, not even mSelectedData, until the first load has built the adapter.
        if (mContactCompanyAdapter != null) {
            mContactCompanyAdapter.unSelect((MemberData) selectable);
            mSelectedData.remove(selectable);
            ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).refreshSelectedData(mSelectedData);
        }
    }
}
