/*
 * Shows the user's cloud libraries as an expandable list, with one group per enterprise plus one
 * extra group for shortcuts and favourites whenever shortcuts exist. The list is built by bindView
 * from data already held by MountDataBaseManager and YKHttpEngine. A pull-to-refresh runs
 * refreshLibInfo, which fetches per-enterprise sort orders and reloads mounts and shortcuts off
 * the main thread, then calls refreshLibAdapter to redraw. Broadcasts sent by
 * notifyLibraryFragment lead to refreshView, which redraws at once when the fragment is resumed
 * and otherwise defers the redraw to onResume through the needRefresh flag.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.CreateLibraryActivity;
import com.velvovik.cloud.activitys.FileCollectActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.adapter.ExpandableCloudAdapter;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.data.FavoritesListData;
import com.velvovik.cloud.data.MountSortData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.views.IphoneTreeView;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tab page listing libraries grouped by enterprise; it opens a file list, a favourites collection,
 * library creation or search depending on the row or menu item chosen.
 */
public class LibraryFragment extends TabFragment implements SwipeRefreshLayout.OnRefreshListener, ExpandableListView.OnChildClickListener {

    private static final String TAG = "LibraryFragment";

    private IphoneTreeView mExpandableListView;
    private TextView mTV_EmptyView;
    /**
     * Last library row the user tapped, kept after the FileListActivity intent is built.
     */
    private CompareMount mCompareMount;
    private ExpandableCloudAdapter mExpAdapter;

    /**
     * True between onResume and onPause; refreshView reads it to decide whether to redraw now or
     * later.
     */
    private boolean isVisible;      //Fragment是否可见.
    /**
     * Set when a refresh arrives while paused, so that onResume redraws once and clears it.
     */
    private boolean needRefresh = false;     //是否需要刷新.

    protected SwipeRefreshLayout refreshLayout;

    @Override
    public void onRefresh() {
        // Swipe gesture triggers the network refresh; the spinner is stopped by onRefreshComplete
        // when that task finishes.
        refreshLibInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.library_fragment, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initView(View view) {
        mExpandableListView = (IphoneTreeView) view.findViewById(R.id.library_list_view);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View treeHeaderView = inflater.inflate(R.layout.cloud_fragment_head_view, mExpandableListView, false);
        // The tree view takes a separate header view, inflated against the list but not attached,
        // which it can show above each group.
        mExpandableListView.setHeaderView(treeHeaderView);
        mExpandableListView.setGroupIndicator(null);
        mTV_EmptyView = (TextView) view.findViewById(R.id.empty);
        mExpandableListView.setEmptyView(mTV_EmptyView);
        // Loading text stays in place until bindView or refreshLibAdapter switch it to the
        // no-files tip.
        mTV_EmptyView.setText(R.string.tip_is_loading);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void bindView() {
        // Builds the adapter once; reBindView clears the flag to force a rebuild, and later calls
        // here only invalidate the options menu.
        if (!isViewBound) {
            AccountInfoData data = YKHttpEngine.getInstance().getAccountInfoData();
            // Without account data nothing is bound and isViewBound stays false, so the next call
            // tries again.
            if (data == null) {
                return;
            }
            FavoritesListData favorites = data.getFavourites();
            ArrayList<FavoritesItemData> listFavoriateData = new ArrayList<>();
            // With no favourites object the adapter still gets an empty list, not null.
            if (favorites != null) {
                listFavoriateData = favorites.getList();
            }

            SparseArray<ArrayList<CompareMount>> map = MountDataBaseManager.getInstance().getMountsGroupByEnt();
            ArrayList<EntData> ents = MountDataBaseManager.getInstance().getAllEnts(true);
            ArrayList<Object> shortCutList = MountDataBaseManager.getInstance().getShortCutsArray();

            // Reorders mounts inside each enterprise by the locally saved sort before the adapter
            // sees them.
            SparseArray<ArrayList<CompareMount>> listMounts = sortLibraryCompat(map, ents);
            mExpAdapter = new ExpandableCloudAdapter(getActivity(), mExpandableListView, listMounts, ents, shortCutList, listFavoriateData);
            mExpandableListView.setAdapter(mExpAdapter);
            mExpandableListView.setOnChildClickListener(this);
            // onCreateOptionsMenu checks this flag, so it has to be set before the menu is
            // invalidated below.
            isViewBound = true;

            // A fresh adapter starts with every group expanded and the list scrolled to the top.
            expandAll(ents, shortCutList);
            mTV_EmptyView.setText(R.string.yk_library_no_file_tip);
        }

        // Rebuilds the menu so that the create and search items appear now that the list is bound.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * 设置对应ent下的库排列顺序
     *
     * @param map:  所有库的数据
     * @param ents: 所有的ent
     * @return 排序后的数据
     */
    private SparseArray<ArrayList<CompareMount>> sortLibraryCompat(SparseArray<ArrayList<CompareMount>> map, ArrayList<EntData> ents) {

        // Only enterprises with a positive id and a non-empty saved JSON string take part; the
        // others keep their mounts in the order the database returned.
        ArrayList<MountSortData> mountSortDatas = new ArrayList<>();
        Gson gson = new Gson();
        for (EntData data : ents) {
            if (data.getEntId() > 0) {
                String sort = YKConfig.getLibrarySortCompat(getActivity(), data.getEntId());
                if (!TextUtils.isEmpty(sort)) {
                    // The JSON was written by refreshLibInfo from the server's MountSortData, and
                    // the enterprise id is set again from the loop value.
                    MountSortData mountSortData = gson.fromJson(sort, MountSortData.class);
                    mountSortData.setEntId(data.getEntId());
                    mountSortDatas.add(mountSortData);
                }
            }
        }

        for (int i = 0; i < mountSortDatas.size(); i++) {
            MountSortData mountSortData = mountSortDatas.get(i);
            ArrayList<CompareMount> mountList = new ArrayList<>();
            ArrayList<Integer> orgIdList = mountSortData.getOrgIdSortList();
            ArrayList<Integer> orgIdListTemp = new ArrayList<>();
            int entId = mountSortData.getEntId();
            ArrayList<CompareMount> mounts = map.get(entId);
            // No saved org ids, or no mounts for this enterprise, leaves that map entry unchanged.
            if (orgIdList != null && orgIdList.size() > 0 && mounts != null) {

                //取出本地和缓存匹配的
                for (int orgId : orgIdList) {
                    for (CompareMount compareMount : mounts) {
                        if (compareMount.getOrgId() == orgId) {
                            orgIdListTemp.add(orgId);
                            break;
                        }
                    }
                }

                int mountListSize = mounts.size();
                int orgListSize = orgIdListTemp.size();

                // If none of the saved ids match any current mount, the database order is kept.
                if (orgListSize > 0) {

                    //如果有新加入的库 按照默认排序
                    if (mountListSize > orgListSize) {
                        ArrayList<Integer> newOrgIds = new ArrayList<>();
                        for (CompareMount compareMount : mounts) {
                            int orgId = compareMount.getOrgId();
                            if (!orgIdListTemp.contains(orgId)) {
                                newOrgIds.add(orgId);
                            }
                        }
                        orgIdListTemp.addAll(newOrgIds);
                    }

                    // For each ordered org id, every mount with that id is added, so mounts
                    // sharing an org id stay together.
                    for (int j = 0; j < orgIdListTemp.size(); j++) {
                        for (int k = 0; k < mountListSize; k++) {
                            if (mounts.get(k).getOrgId() == orgIdListTemp.get(j)) {
                                mountList.add(mounts.get(k));
                            }
                        }
                    }

                    // The map passed in is changed in place and also returned.
                    map.put(entId, mountList);
                } else {
                    map.put(entId, mounts);
                }
            }
        }

        return map;
    }

    @Override
    public void reBindView() {
        // Clearing the flag makes bindView build a new adapter from current data instead of only
        // refreshing the menu.
        if (isViewBound) {
            isViewBound = false;
        }

        bindView();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Children are either CompareMount rows for libraries or Integer ids for entries in the
        // shortcut group.
        Object child = mExpAdapter.getChild(groupPosition, childPosition);
        Intent intent;

        if (child instanceof CompareMount) {    //点击具体的库.

            mCompareMount = (CompareMount) child;
            intent = new Intent(getActivity(), FileListActivity.class);
            // FileListActivity receives only the mount id, under the mount_id key.
            intent.putExtra("mount_id", mCompareMount.getMountId());

        } else if (child instanceof Integer) {  //点击最近访问或是收藏等.

            int fv_id = (Integer) child;
            FavoritesItemData item = new FavoritesItemData();
            // The special ids -1 for starred files and -10 for recently visited are built locally
            // with fixed names, icons and type -1.
            if (fv_id == -1) { //星标
                item.setName(getResources().getString(R.string.star_file));
                item.setId(-1);
                item.setType(-1);
                item.setColor(getResources().getString(R.string.fav_color_star));
                item.setImage(R.drawable.ic_my_favorites);
            } else if (fv_id == -10) {
                item.setName(getResources().getString(R.string.file_last_visit));
                item.setId(-10);
                item.setType(-1);
                item.setColor(null);
                item.setImage(R.drawable.ic_file_lastvisit);
            } else {
                // Any other id is looked up among the account's favourites; if nothing matches,
                // the blank item created above is sent.
                FavoritesListData favoritesListData = YKHttpEngine.getInstance().getAccountInfoData().getFavourites();
                if (favoritesListData != null) {
                    ArrayList<FavoritesItemData> list = favoritesListData.getList();
                    for (int i = 0; i < list.size(); i++) {
                        FavoritesItemData favoritesItemData = list.get(i);
                        if (favoritesItemData.getId() == fv_id) {
                            item = favoritesItemData;
                            break;
                        }
                    }
                }

            }
            intent = new Intent(getActivity(), FileCollectActivity.class);
            intent.putExtra("favorites_item", item);
        } else {
            // Clicks on any other child type are consumed and do nothing.
            return true;
        }

        startActivity(intent);
        // Returning true marks every child click as handled.
        return true;
    }

    @Override
    public void refreshView() {
        // A redraw while paused is recorded and runs in onResume, so hidden pages do not rebuild
        // their lists.
        if (isVisible) {     //如果Fragment页面可见，立即刷新，否则标记需要刷新
            refreshLibAdapter();
            needRefresh = false;
        } else {
            needRefresh = true;
        }
    }

    /**
     * 需要手动发送广播刷新列表.
     * mountId>0 时附带对应库的id.
     *
     * @param context 上下文.
     */
    public static void notifyLibraryFragment(Context context, boolean refreshPage) {
        // A mount id of 0 means no mount_id extra is added.
        notifyLibraryFragment(context, refreshPage, 0);
    }

    public static void notifyLibraryFragment(Context context, boolean refreshPage, int mountId) {
        Intent intent = new Intent(UIConstant.ACTION_REFRESH_LIBRARY);
        intent.putExtra("extra_local_page_refresh", refreshPage);
        if (mountId > 0) {
            intent.putExtra("mount_id", mountId);
        }
        // Only receivers holding this permission get the refresh broadcast;
        // extra_local_page_refresh carries the refreshPage flag.
        context.sendBroadcast(intent, "broadcast.permission.yunku3");
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;

        if (needRefresh) {
            // Runs the deferred redraw; isVisible is already true, so refreshView redraws and
            // clears needRefresh.
            refreshView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    private boolean isShowLibraryFragmentMenu() {
        // The menu is shown only when at least one enterprise has mounts grouped under it.
        return MountDataBaseManager.getInstance().getMountsGroupByEnt().size() > 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isViewBound && isShowLibraryFragmentMenu()) {
            inflater.inflate(R.menu.menu_lib_list, menu);

            boolean canCreateEntLibrary = canCreateEntLibrary();
            // The create item is hidden when no enterprise allows creating libraries.
            menu.findItem(R.id.btn_lib_menu_create).setVisible(canCreateEntLibrary);

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_lib_menu_create:
                // Creation needs the network; without it a toast is shown and nothing else
                // happens.
                if (Util.isNetworkAvailableEx()) {
                    ArrayList<EntData> entDataList = MountDataBaseManager.getInstance().getAllEnts(false);
                    ArrayList<EntData> availArray = new ArrayList<>();
                    for (EntData data : entDataList) {
                        if (data.isEnableCreateOrg()) {
                            availArray.add(data);
                        }
                    }
                    if (availArray.size() > 0) {
                        doCreateAction(availArray);
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                }
                break;
            case R.id.btn_lib_menu_search:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // A search_limits value of 1 is passed to SearchActivity unchanged.
                intent.putExtra("search_limits", 1);
                startActivity(intent);
                break;
        }

        // The superclass result is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same filter as the create action, with the enterprise list read again from
     * MountDataBaseManager.getAllEnts(false).
     */
    private boolean canCreateEntLibrary() {
        ArrayList<EntData> entDataList = MountDataBaseManager.getInstance().getAllEnts(false);
        ArrayList<EntData> availArray = new ArrayList<>();
        for (EntData data : entDataList) {
            if (data.isEnableCreateOrg()) {
                availArray.add(data);
            }
        }
        return availArray.size() > 0;
    }

    private void doCreateAction(ArrayList<EntData> entData) {
        // Called from the menu only when at least one enterprise allows creation; a single one
        // skips the chooser.
        if (entData.size() <= 1) {
            createLib(entData.get(0).getEntId());
        } else {
            final BottomSheet bottomSheet = new BottomSheet.Builder(getActivity()).title(R.string.lib_menu_create).sheet(R.menu.menu_sheet_empty).listener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is passed straight to createLib as an enterprise id, matching the menu
                    // item ids added below.
                    createLib(which);
                }
            }).build();

            Menu menu = bottomSheet.getMenu();
            for (EntData data : entData) {
                // Each sheet item uses its enterprise id as the item id and its enterprise name as
                // the title.
                menu.add(Menu.NONE, data.getEntId(), Menu.NONE, data.getEntName());
            }
            bottomSheet.show();
        }
    }

    private void createLib(int entId) {
        Intent intent = new Intent(getActivity(), CreateLibraryActivity.class);
        intent.putExtra("ent_id", entId);
        startActivity(intent);
    }

    /**
     * 刷新本地库文件列表.<br/>
     * 只刷新界面.无网络请求.
     */
    public void refreshLibAdapter() {

        // The empty view is visible only while the list has no groups, so its visibility tells
        // whether this redraw starts from an empty list.
        mTV_EmptyView.setText(R.string.tip_is_loading);
        boolean refreshDefaultExpand = mTV_EmptyView.getVisibility() == View.VISIBLE;

        SparseArray<ArrayList<CompareMount>> map = MountDataBaseManager.getInstance().getMountsGroupByEnt();
        ArrayList<EntData> entDatas = MountDataBaseManager.getInstance().getAllEnts(true);

        // Account data may be missing here, and then the favourites list passed to the adapter is
        // empty.
        AccountInfoData accountInfoData = YKHttpEngine.getInstance().getAccountInfoData();
        FavoritesListData listData = null;
        if (accountInfoData != null) {
            listData = accountInfoData.getFavourites();
        }
        ArrayList<FavoritesItemData> list = new ArrayList<>();
        if (listData != null) {
            list = listData.getList();
        }

        ArrayList<Object> shortCutList = MountDataBaseManager.getInstance().getShortCutsArray();

        // Before bindView has built an adapter, only the expansion, menu and spinner steps below
        // run.
        if (mExpAdapter != null) {
            SparseArray<ArrayList<CompareMount>> listMounts = sortLibraryCompat(map, entDatas);
            mExpAdapter.setList(listMounts, entDatas, shortCutList, list);
            mExpAdapter.notifyDataSetChanged();
        }

        // A list that was empty gets every group expanded; otherwise each group's earlier expanded
        // or collapsed state is restored.
        if (refreshDefaultExpand) {
            expandAll(entDatas, shortCutList);
        } else {
            updateExpandStatus(entDatas, shortCutList);
        }

        mTV_EmptyView.setText(R.string.yk_library_no_file_tip);

        // The activity can be gone when this runs from the background task's onPostExecute.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }

        // Stops the pull-to-refresh spinner whether or not the redraw changed anything.
        onRefreshComplete();
    }

    public void onRefreshComplete() {
        // Only turns the spinner off when it is running.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Restores expansion by group key instead of position, so that groups keep their state when
     * others are added or removed.
     */
    private void updateExpandStatus(ArrayList<EntData> entDatas, ArrayList<Object> shortCutList) {
        int entSize = entDatas.size();
        int shortCutSize = shortCutList.size();
        // Groups are the enterprises plus one shortcut group when shortcuts exist. Example: 3
        // enterprises and 2 shortcuts give 4 groups, and 3 enterprises with none give 3.
        int groupCount = entSize + (shortCutSize > 0 ? 1 : 0);
        if (mExpAdapter != null) {
            HashMap<Integer, Integer> groupStatusMap = mExpAdapter.getGroupStatusMap();
            HashMap<Integer, Integer> newStatusMap = new HashMap<>();
            for (int i = 0; i < groupCount; i++) {
                Object object = mExpAdapter.getGroup(i);
                // Any group that is not an EntData, such as the shortcut group, uses the key -1.
                int id = -1;
                if (object instanceof EntData) {
                    id = ((EntData) object).getEntId();
                }
                if (groupStatusMap.containsKey(id)) {
                    // Status 1 means expanded and any other value collapsed.
                    if (groupStatusMap.get(id) == 1) {
                        mExpandableListView.expandGroup(i);
                    } else {
                        mExpandableListView.collapseGroup(i);
                    }
                    newStatusMap.put(id, groupStatusMap.get(id));
                } else {
                    // Groups not seen before start expanded and are recorded as 1. Example: old
                    // map {5:0, -1:1} with a new enterprise 8 gives 5 collapsed, -1 expanded, 8
                    // expanded.
                    newStatusMap.put(id, 1);
                    mExpandableListView.expandGroup(i);
                }
            }
            // Keys of groups that are gone are left out of the new map.
            mExpAdapter.setGroupStatusMap(newStatusMap);
        }
    }

    private void expandAll(ArrayList<EntData> entDatas, ArrayList<Object> shortCutList) {
        int entSize = entDatas.size();
        int shortCutSize = shortCutList.size();
        // Group count uses the same rule as updateExpandStatus.
        int groupCount = entSize + (shortCutSize > 0 ? 1 : 0);
        if (mExpAdapter != null) {
            for (int i = 0; i < groupCount; i++) {
                // Records status 1 in the adapter for each group, so a later updateExpandStatus
                // sees every group as expanded.
                mExpAdapter.onHeadViewClick(i, 1);
                mExpandableListView.expandGroup(i);
            }
            // Posted so the scroll to the top runs after the list has handled the expansions.
            mExpandableListView.post(new Runnable() {
                @Override
                public void run() {
                    mExpandableListView.setSelection(0);
                }
            });
        }
    }

    /**
     * 在此读取全部数据列表并刷新列表.<br/>
     * 有网络请求功能,请在不影响用户体验的情况下再使用.
     */
    public void refreshLibInfo() {

        // The network work runs in doInBackground and the UI update in onPostExecute on the main
        // thread.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    ArrayList<EntData> entDataList = MountDataBaseManager.getInstance().getAllEnts(true);
                    Gson gson = new Gson();
                    // Fetches each enterprise's library order and saves it as JSON under its id,
                    // which sortLibraryCompat reads on the next redraw.
                    for (EntData data : entDataList) {

                        //库同步顺序
                        MountSortData mountSortData = YKHttpEngine.getInstance().librarySortCompat(data.getEntId());
                        // When the server returns no order, the previously saved one is left in
                        // place.
                        if (mountSortData != null) {
                            mountSortData.setEntId(data.getEntId());
                            String sort = gson.toJson(mountSortData);
                            YKConfig.saveLibrarySortCompat(GKApplication.getInstance(), data.getEntId(), sort);
                        }

                    }

                    // Mounts and shortcuts are reloaded after the sort orders are saved, so the
                    // redraw sees both together.
                    YKHttpEngine.getInstance().initMounts();
                    YKHttpEngine.getInstance().initShortCuts();

                    return true;
                } catch (GKException e) {
                    DebugFlag.logException(TAG, e.getErrorDescription());
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    refreshLibAdapter();
                } else {
                    // On failure the list is not redrawn; only the spinner is stopped.
                    onRefreshComplete();
                }
            }
        }.execute();
    }
}
