/*
 * Shows one enterprise's contact list in a pinned-header list, with departments first and then
 * members, and loads more members in pages of 500 as the user scrolls to the bottom. initView
 * builds the list, footer and scroll listener and chooses the enterprise id. bindView then reads
 * the expiry state and either shows an empty or expired view or calls getDataFromNet, which builds
 * the adapter. The scroll listener calls sendGetMoreData and then getMoreData, which appends each
 * page to the same adapter. The fields start, isLoadingMoreData and hasDataMore coordinate the
 * paging, and reBindView resets them before a full reload.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.ContactDepartmentAddActivity;
import com.velvovik.cloud.activitys.ContactMemberAddEmailActivity;
import com.velvovik.cloud.activitys.EntDepartmentActivity;
import com.velvovik.cloud.activitys.MemberDetailActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.adapter.ContactCompanyAdapter;
import com.velvovik.cloud.callhelper.EmptyViewHelper;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.EntPropertyData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.MemberDataFetcher;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.exception.GKException;

import java.util.ArrayList;
import java.util.Collections;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class EntContactFragment extends TabFragment implements ContactCompanyAdapter.ContactCompanyListItemListener {

    /**
     * Enterprise whose contacts are shown. It is read from YKConfig but replaced by the first
     * mounted enterprise when the stored id is not mounted, and it is 0 when none is mounted.
     */
    private int mEntId;

    private ListView mLv_entContact;

    /**
     * Member offset of the last requested page: 0 for the first page, then 500, 1000 and so on.
     * reBindView resets it to 0, and the initial fetch also reads it.
     */
    private int start = 0;
    /**
     * True while a page request runs, so onScroll skips bottom detection and no second request
     * starts.
     */
    private boolean isLoadingMoreData = false;
    /**
     * Cleared once a page comes back with fewer than 500 members; after that sendGetMoreData does
     * nothing.
     */
    private boolean hasDataMore = true;

    /**
     * Loading row shown only while a page is being fetched. It is removed when no data is left and
     * added back by addFooterView.
     */
    private View mFooter;

    private TextView mTV_empty;
    private EmptyViewHelper mEmptyViewHelper = new EmptyViewHelper();
    private ContactCompanyAdapter mAdapter;
    /**
     * Both tasks are kept so that onDetach can cancel them.
     */
    private AsyncTask mGetDataFromNetTask;
    private AsyncTask mGetMoreDataTask;

    /**
     * Checks the footer count first, so calling reBindView more than once never stacks duplicate
     * footers.
     */
    private void addFooterView() {
        if (mLv_entContact != null && mLv_entContact.getFooterViewsCount() == 0) {
            mLv_entContact.addFooterView(mFooter);
            mFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the enterprise's manage-group list contains 0, the group id this
     * fragment loads. A missing enterprise, property data or list gives false. For example, [3, 0]
     * gives true, while [3] or an empty list gives false.
     */
    private boolean canManageContactMembers() {
        boolean contactManagerPermission = false;
        if (mEntId > 0) {
            EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(mEntId);
            if (entData != null) {
                EntPropertyData entPropertyData = entData.getEntPropertyData();
                if (entPropertyData != null) {
                    ArrayList<Integer> manageGroups = entPropertyData.getManageGroupArr();
                    if (manageGroups != null && manageGroups.size() > 0) {
                        if (manageGroups.contains(0)) {
                            contactManagerPermission = true;
                        }
                    }
                }
            }
        }
        return contactManagerPermission;
    }

    private void getMoreData() {
        // The offset moves forward before the task starts, so the background fetch reads the new
        // page offset.
        start += 500;

        mGetMoreDataTask = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                ArrayList<MemberData> members = new ArrayList<>();

                try {
                    members = MemberDataFetcher.getInstance().getMembersInGroup(0, mEntId, start);
                } catch (GKException e) {
                    e.printStackTrace();
                    return null;
                }

                return members;
            }

            @Override
            protected void onPostExecute(Object args) {
                super.onPostExecute(args);
                if (args == null) {
                    // The page was not fetched: step the offset back so the next scroll asks again.
                    start -= 500;
                    isLoadingMoreData = false;
                    mFooter.setVisibility(View.GONE);
                    return;
                }

                ArrayList<MemberData> members = (ArrayList<MemberData>) args;
                if (mAdapter != null) {
                    // A short page is the last one. For example, if 137 members come back,
                    // hasDataMore becomes false and the footer is removed. A full page of exactly
                    // 500 keeps paging, and the next request may return 0.
                    if (members.size() < 500) {
                        hasDataMore = false;
                        removeFooterView();
                    }
                    mAdapter.addMemberList(members);
                    mAdapter.notifyDataSetChanged();
                    isLoadingMoreData = false;
                    mFooter.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Must run before bindView, which uses mTV_empty, mLv_entContact and the expiry data set here.
     */
    private void initView(View view) {
        mLv_entContact = (PinnedHeaderListView) view.findViewById(R.id.ent_contact_list);
        View emptyView = view.findViewById(R.id.empty_rl);
        mLv_entContact.setEmptyView(emptyView);

        mTV_empty = (TextView) emptyView.findViewById(R.id.empty);

        mFooter = getActivity().getLayoutInflater().inflate(R.layout.message_footer, null);
        // The footer is added here, before getDataFromNet sets any adapter, and is then hidden
        // until a page loads.
        mLv_entContact.addFooterView(mFooter);
        mFooter.setVisibility(View.GONE);

        mEmptyViewHelper.initEmptyViewContent(emptyView, getActivity());

        mTV_empty.setText(R.string.tip_is_loading);

        mLv_entContact.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // onScroll records whether the last row is visible. A load starts only when scrolling
        // comes to rest (SCROLL_STATE_IDLE) at that point.
        mLv_entContact.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentScrollState;
            private boolean isBottom;

            private void isScrollCompleted() {
                if (this.currentScrollState == SCROLL_STATE_IDLE && isBottom) {
                    sendGetMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A list that fits on screen never counts as at the bottom, so it never requests
                // another page.
                boolean canScroll = totalItemCount > visibleItemCount;
                boolean atBottom = false;
                if (!isLoadingMoreData && canScroll && hasDataMore) {
                    // list or adapter not ready yet: keep the previous state
                    if (null == mLv_entContact || null == mLv_entContact.getAdapter()) {
                        return;
                    }
                    // The adapter the ListView returns wraps the footer row, so the count includes
                    // it. With 30 rows plus the footer, the count is 31, and the list is at the
                    // bottom when the last visible position is 30.
                    atBottom = mLv_entContact.getLastVisiblePosition() == (mLv_entContact.getAdapter().getCount() - 1);
                }
                // When the guard fails (a load is running, no data is left, or the list is short),
                // isBottom resets to false.
                isBottom = atBottom;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                isScrollCompleted();
            }
        });

        mEntId = YKConfig.getContactEntId(getActivity());

        // With no mounted enterprises the id becomes 0, which bindView shows as the no-enterprise
        // tip.
        ArrayList<Integer> entIdList = MountDataBaseManager.getInstance().getAllEntIds();
        if (entIdList.size() > 0) {
            if (!entIdList.contains(mEntId)) {
                mEntId = entIdList.get(0);
            }
        } else {
            mEntId = 0;
        }

        // The expiry state must be computed for the chosen id before bindView reads
        // getExpiredType.
        mEmptyViewHelper.initExpiredData(mEntId);
    }

    public static void notifyEntContactFragment(Context context) {
        // The refresh action is sent only to receivers that hold the named permission.
        Intent refreshIntent = new Intent(UIConstant.ACTION_REFRESH_ENT_CONTACT);
        context.sendBroadcast(refreshIntent, "broadcast.permission.yunku3");
    }

    private void removeFooterView() {
        if (mLv_entContact != null && mLv_entContact.getFooterViewsCount() > 0) {
            mLv_entContact.removeFooterView(mFooter);
        }
    }

    private void sendGetMoreData() {
        // Sets the loading flag before starting the task so further bottom hits in onScroll are
        // ignored.
        if (hasDataMore) {
            isLoadingMoreData = true;
            mFooter.setVisibility(View.VISIBLE);
            getMoreData();
        }
    }

    /**
     * Does nothing once data is loaded. Otherwise it clears any old rows and then branches on the
     * expiry state. The fetch branch returns early because getDataFromNet refreshes the menu
     * itself when it succeeds.
     */
    @Override
    public void bindView() {
        if (isDataLoaded || !isAdded()) {
            // data already loaded or fragment not attached to an activity
            return;
        }

        mTV_empty.setText(R.string.tip_is_loading);
        mEmptyViewHelper.hideContentView();

        if (mAdapter != null) {
            mAdapter.clearList();
            mFooter.setVisibility(View.GONE);
        }

        EmptyViewHelper.ExpiredType expiredType = mEmptyViewHelper.getExpiredType();
        switch (expiredType) {
            case NO_EXPIRED:
                if (mEntId == 0) {
                    // No enterprise: the adapter is removed so the empty view with the
                    // no-enterprise tip appears.
                    mLv_entContact.setAdapter(null);
                    mTV_empty.setText(R.string.yk_contact_no_ent_tip);
                    mEmptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.CONTACT_MEMBER);
                } else {
                    getDataFromNet(0, mEntId);
                    return;
                }
                break;
            case TRAIL_EXPIRED:
                mEmptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.EXPIRED_TRIAL);
                break;
            case PRODUCT_EXPIRED:
                mEmptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.EXPIRED_PRODUCT);
                break;
            default:
                return;
        }
        // Rebuilds the menu so onCreateOptionsMenu sees the current expiry and load state.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * With no network it shows the no-internet view and a dialog and starts no task. Otherwise it
     * fetches the departments and one member page of groupId in the background, sorts the members,
     * and stores departments followed by members in a SparseArray keyed by entId. The adapter is
     * then built from that array and a one-element enterprise list.
     */
    public void getDataFromNet(final int groupId, final int entId) {
        if (!YKUtil.isNetworkAvailableEx()) {
            mTV_empty.setText(R.string.tip_net_is_not_available);
            mEmptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.NO_INTERNET);
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }
        mGetDataFromNetTask = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                SparseArray array = new SparseArray<>();
                // departments first, then members
                try {
                    ArrayList<GroupData> groupList = MemberDataFetcher.getInstance().getGroupInGroup(groupId, entId);
                    ArrayList<MemberData> memberList = MemberDataFetcher.getInstance().getMembersInGroup(groupId, entId, start);
                    // If either list is null, the array stays empty but not null, so onPostExecute
                    // still builds an adapter with no rows.
                    if (groupList != null && memberList != null) {
                        ArrayList<Object> membersNGroups = new ArrayList<Object>();

                        // Only members are sorted; departments keep the order the fetcher
                        // returned.
                        Collections.sort(memberList, new MemberDataManager.MemberComparator());

                        membersNGroups.addAll(groupList);
                        membersNGroups.addAll(memberList);
                        if (array.get(entId) == null) {
                            array.put(entId, membersNGroups);
                        }
                    }
                } catch (GKException e) {
                    e.printStackTrace();
                    return null;
                }

                return isCancelled() ? null : array;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (isCancelled()) {
                    return;
                }

                if (o != null) {
                    SparseArray array = (SparseArray) o;

                    ArrayList<EntData> entDataList = new ArrayList<>();
                    // The adapter gets the enterprise record for mEntId, the field, not the entId
                    // argument.
                    entDataList.add(MountDataBaseManager.getInstance().getEntDataFromEntId(mEntId));

                    mAdapter = new ContactCompanyAdapter(getActivity(), entDataList, array, 0, EntContactFragment.this);
                    mLv_entContact.setAdapter(mAdapter);
                    // Set only on success, so a failed load lets a later bindView try again, and
                    // the menu is inflated only after this point.
                    isDataLoaded = true;

                    // This text shows through the empty view if the adapter has no rows.
                    mTV_empty.setText(R.string.yk_contact_no_ent_tip);
                    mEmptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.CONTACT_MEMBER);
                    getActivity().supportInvalidateOptionsMenu();
                } else {
                    // A null result covers both a fetch exception and a task cancelled before it
                    // finished.
                    mTV_empty.setText(R.string.tip_net_is_not_available);
                    mEmptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.NO_INTERNET);
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A result of -1 (RESULT_OK) reloads the whole list from the first page.
            case Constants.REQUESTCODE_CONTACT_ENT_MEMBER_CHANGE:
                if (resultCode == -1) {
                    reBindView();
                }
                break;
        }
    }

    @Override
    public void onCheckOnSelected(boolean selectOn, int position) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        EmptyViewHelper.ExpiredType type = mEmptyViewHelper.getExpiredType();

        // When the state is expired or nothing is loaded yet, no menu items are added.
        if ((type == EmptyViewHelper.ExpiredType.NO_EXPIRED) && isDataLoaded) {
            inflater.inflate(R.menu.menu_contacts, menu);
            MenuItem addFriendItem = menu.findItem(R.id.btn_menu_add);
            MenuItem searchItem = menu.findItem(R.id.btn_contacts_search);

            boolean showAddFriend = canManageContactMembers();
            addFriendItem.setVisible(showAddFriend);

            // Search is offered only for a real enterprise id; 0 means none is mounted.
            boolean showSearch = mEntId > 0;
            searchItem.setVisible(showSearch);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yk_ent_contact_fragment, null);

        initView(view);

        // Without this call onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mGetDataFromNetTask != null) {
            mGetDataFromNetTask.cancel(true);
        }

        if (mGetMoreDataTask != null) {
            mGetMoreDataTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(ContactCompanyAdapter adapter, View view, int entId, int position) {
        // Looks the row up in mAdapter by position and enterprise, and ignores clicks that map to
        // no item, such as a null result.
        Object object = mAdapter.getItem(position, entId);

        if (object == null) {
            return;
        }

        if (object instanceof GroupData) {
            GroupData groupData = (GroupData) object;
            Intent departmentIntent = new Intent(getActivity(), EntDepartmentActivity.class);
            departmentIntent.putExtra("group_data", groupData);
            departmentIntent.putExtra("ent_id", mEntId);
            startActivity(departmentIntent);
        } else {
            MemberData memberData = (MemberData) object;
            Intent memberDetailIntent = new Intent(getActivity(), MemberDetailActivity.class);
            memberDetailIntent.putExtra("member_data", memberData);
            memberDetailIntent.putExtra("ent_id", mEntId);
            // Group id 0 matches the top-level group this list loads.
            memberDetailIntent.putExtra("group_id", 0);
            // Started for a result so that a change made on the detail screen triggers a reload in
            // onActivityResult.
            startActivityForResult(memberDetailIntent, Constants.REQUESTCODE_CONTACT_ENT_MEMBER_CHANGE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent actionIntent;

        switch (item.getItemId()) {
            case R.id.btn_menu_add_member:
                actionIntent = new Intent(getActivity(), ContactMemberAddEmailActivity.class);
                actionIntent.putExtra("ent_id", mEntId);
                startActivity(actionIntent);
                break;
            case R.id.btn_menu_add_department:
                actionIntent = new Intent(getActivity(), ContactDepartmentAddActivity.class);
                actionIntent.putExtra("ent_id", mEntId);
                startActivity(actionIntent);
                break;
            case R.id.btn_contacts_search:
                actionIntent = new Intent(getActivity(), SearchActivity.class);
                // Passes a search scope value of 3 together with the enterprise id.
                actionIntent.putExtra("search_limits", 3);
                actionIntent.putExtra("ent_id", mEntId);
                startActivity(actionIntent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void reBindView() {
        if (isDataLoaded) {
            isDataLoaded = false;
            start = 0;
            isLoadingMoreData = false;
            hasDataMore = true;
            addFooterView();
        }
        mEntId = YKConfig.getContactEntId(getActivity());
        ArrayList<Integer> entIdList = MountDataBaseManager.getInstance().getAllEntIds();
        if (entIdList.size() > 0) {
            if (!entIdList.contains(mEntId)) {
                mEntId = entIdList.get(0);
            }
        } else {
            mEntId = 0;
        }
        mEmptyViewHelper.initExpiredData(mEntId);
        bindView();
    }
}
