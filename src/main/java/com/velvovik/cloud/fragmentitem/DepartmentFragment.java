/*
 * Loads a library's departments (groups) from the server, labels them with the enterprise's role
 * names, and opens a detail screen for a tapped department. bindData sets the enterprise and mount
 * and resets dataLoaded, and onActivityCreated calls bindView. bindView shows a loading text and
 * starts the network task only if the data is not yet loaded and the fragment is attached. The
 * task hands onPostExecute a list, a GKException, or null when cancelled. Search and closeSearch
 * filter the adapter only after a load. An OK result from the detail screen reloads the list and
 * raises a flag the host can read through isRefreshLibSetting.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.LibDepartmentDetailActivity;
import com.velvovik.cloud.activitys.LibMemberActivity;
import com.velvovik.cloud.adapter.DepartmentListAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.net.MemberDataFetcher;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.fragment.SearchAble;

import java.util.ArrayList;

public class DepartmentFragment extends TabFragment implements AdapterView.OnItemClickListener, SearchAble {

    private ListView mLV_Departments;

    private DepartmentListAdapter mLibGroupAdapter;

    private int mEntId;
    private int mMountId;
    /**
     * Looked up in bindData and passed to the fetcher, so bindData has to run before the task
     * starts.
     */
    private CompareMount mCompareMount;

    private AsyncTask mGetGroupsFromNetTask;

    private TextView mTV_Empty;
    private TextView mTV_emptyTip;
    /**
     * Set once a detail screen reports a change. This class never resets it.
     */
    private boolean refreshLibSetting;

    public void bindData(int entId, int mountId) {
        this.dataLoaded = false;
        this.mEntId = entId;
        this.mMountId = mountId;
        mCompareMount = MountDataBaseManager.getInstance().getMountByMountId(mountId);
    }

    private void getGroupDataFromNet() {
        // Without a network the method shows a text and a dialog and starts no task; dataLoaded
        // stays false, so a later bindView tries again.
        if (!YKUtil.isNetworkAvailableEx()) {
            mTV_Empty.setText(R.string.tip_net_is_not_available);
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }

        mGetGroupsFromNetTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {

                ArrayList<GroupData> datas = new ArrayList<>();

                // On GKException the exception is returned, so onPostExecute shows a connection
                // failure and leaves dataLoaded false.
                try {
                    datas = MemberDataFetcher.getInstance().getGroupsInLibrary(mCompareMount);
                } catch (GKException e) {
                    e.printStackTrace();
                    // Both return paths turn a cancelled task into null.
                    return isCancelled() ? null : e;
                }

                return isCancelled() ? null : datas;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Covers a cancel that lands after doInBackground has already returned.
                if (isCancelled()) {
                    return;
                }
                if (o instanceof GKException) {
                    mTV_Empty.setText(R.string.tip_connect_server_failed);
                    return;
                }
                // A null list skips building the adapter and leaves dataLoaded false, but the
                // no-department text is still set below.
                if (o != null) {
                    ArrayList<GroupData> datas = (ArrayList<GroupData>) o;

                    // Builds a role-id-to-name map for the adapter. For example, a role with id 3
                    // named "Editor" becomes arr.get(3) == "Editor".
                    ArrayList<EntRoleData> roleDatas = MountDataBaseManager.getInstance().getRoleDatasFromEnt(mEntId);
                    SparseArray<String> arr = new SparseArray<>();
                    for (EntRoleData roleData : roleDatas) {
                        arr.put(roleData.getId(), roleData.getName());
                    }

                    // If the fragment has lost its activity, no adapter is built, yet dataLoaded
                    // is still set to true below.
                    if (getActivity() != null) {
                        mLibGroupAdapter = new DepartmentListAdapter(getActivity(), datas, arr, 0);
                        mLV_Departments.setAdapter(mLibGroupAdapter);
                    }

                    dataLoaded = true;
                }
                mTV_Empty.setText(R.string.yk_empty_view_no_department_text);
            }
        }.execute();

    }

    private void initView(View view) {
        mLV_Departments = (ListView) view.findViewById(R.id.department_list);
        View emptyView = view.findViewById(R.id.yk_common_empty_view_rl);
        mTV_Empty = (TextView) emptyView.findViewById(R.id.yk_common_empty_view_text_tv);
        mTV_emptyTip = (TextView) emptyView.findViewById(R.id.yk_common_empty_view_tip_tv);
        mLV_Departments.setEmptyView(emptyView);

        mLV_Departments.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.department_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindView();
    }

    @Override
    public void bindView() {
        // isAdded stops a load from starting before the fragment is attached, since the task's
        // result needs an activity.
        if (!dataLoaded && isAdded()) {
            mTV_Empty.setText(R.string.tip_is_loading);
            getGroupDataFromNet();
        }
    }

    @Override
    public void reBindView() {
        if (dataLoaded) {
            dataLoaded = false;
        }
        bindView();
    }

    @Override
    public void refreshView() {
        reBindView();
        // After the reload, the static notifier on LibMemberActivity is asked to refresh the
        // library members for the current activity.
        LibMemberActivity.notifyRefreshLibraryMembers(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mGetGroupsFromNetTask != null) {
            mGetGroupsFromNetTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupData groupData = (GroupData) mLibGroupAdapter.getItem(position);
        Intent i = new Intent(getActivity(), LibDepartmentDetailActivity.class);
        i.putExtra("group_data", groupData);
        i.putExtra("mount_id", mMountId);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(i, Constants.REQUESTCODE_LIB_GROUP_CHANGE);
    }

    @Override
    public void closeSearch() {
        // Before the first load there is nothing to filter, so search calls are ignored.
        if (!this.dataLoaded) {
            return;
        }
        if (isAdded()) {
            // Closing search is a search for "", which removes the filter and restores the default
            // empty text.
            onSearch("");
        }
    }

    @Override
    public void onSearch(String keyWord) {
        if (!this.dataLoaded) {
            return;
        }
        if (isAdded() && mLibGroupAdapter != null) {
            mLibGroupAdapter.setKeyWord(keyWord);
            mLibGroupAdapter.getFilter().filter(keyWord);
            // For example, "" shows the no-department text and hides the tip, while "abc" shows
            // the search-empty text and the tip.
            mTV_Empty.setText(TextUtils.isEmpty(keyWord) ? R.string.yk_empty_view_no_department_text : R.string.yk_search_empty_view_text);
            mTV_emptyTip.setVisibility(TextUtils.isEmpty(keyWord) ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUESTCODE_LIB_GROUP_CHANGE:
                if (resultCode == Activity.RESULT_OK) {
                    // Reloads the list and marks the library settings for the host to refresh.
                    refreshView();
                    refreshLibSetting = true;
                }
                break;
        }
    }

    public boolean isRefreshLibSetting() {
        return refreshLibSetting;
    }

    /**
     * Before the adapter exists, this returns a new empty list rather than null.
     */
    public ArrayList<GroupData> getCurrentGroupList() {
        if (mLibGroupAdapter != null) {
            return mLibGroupAdapter.getList();
        }
        return new ArrayList<>();
    }
}
