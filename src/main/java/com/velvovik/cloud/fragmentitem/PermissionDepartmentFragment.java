/*
 * Lists the groups that hold permissions on one folder, taking the folder's FileData from the
 * "filedata" argument. bindView fills the list at once from permission JSON cached by
 * MountDataBaseManager, then asks YKHttpEngine for fresh data. onReceivedData saves a good reply
 * back to the cache, and refreshView then reads the cache again, so the rows always come from the
 * cache. The inherited waterMarkShown flag marks a finished bind; bindView, closeSearch and
 * onSearch do nothing while it is in the wrong state. Tapping a group opens
 * FolderPermissionsActivity, and an OK result from it runs the whole bind again.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.velvovik.cloud.activitys.FolderPermissionsActivity;
import com.velvovik.cloud.adapter.DepartmentListAdapter;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FolderPermissionListData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.fragment.SearchAble;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

public class PermissionDepartmentFragment extends TabFragment implements AdapterView.OnItemClickListener,HttpEngine.DataListener,SearchAble {

    private ListView mLV_Departments;
    private DepartmentListAdapter mLibGroupAdapter;
    private TextView mTV_Empty;
    private TextView mTV_emptyTip;
    private FileData mFileData;
    private FolderPermissionListData mPermissionListData ;

    private void initView(View v){
        mLV_Departments = (ListView) v.findViewById(R.id.department_list);
        // The ListView shows this shared empty layout whenever the adapter has no rows, including
        // while loading; bindView, onSearch and refreshView change its two texts.
        View emptyView = v.findViewById(R.id.yk_common_empty_view_rl);
        mTV_Empty = (TextView) emptyView.findViewById(R.id.yk_common_empty_view_text_tv);
        mTV_emptyTip = (TextView) emptyView.findViewById(R.id.yk_common_empty_view_tip_tv);
        mLV_Departments.setEmptyView(emptyView);
        mLV_Departments.setOnItemClickListener(this);
    }

    @Override
    public void bindView() {
        // Runs only once per bind: a set flag means the list is already filled, and an unattached
        // fragment has no activity to build the adapter with.
        if(waterMarkShown||!isAdded()){
            return;
        }

        mTV_Empty.setText(R.string.tip_is_loading);
        // Without FileData nothing can be loaded, so the loading text stays and the flag stays
        // clear, letting a later call try again.
        mFileData = getArguments().getParcelable("filedata");
        if(mFileData == null){
            return;
        }

        // The cached JSON for this mount and path is parsed first so rows show at once; if this
        // yields null, the adapter gets a null list.
        mPermissionListData = FolderPermissionListData.createGroupPermission(MountDataBaseManager.getInstance().getGroupFolderPermission(mFileData.getMountId(), mFileData.getFullpath()));

        ArrayList<GroupData> groupDatas  = mPermissionListData==null?null:mPermissionListData.getGroupList();

        // The adapter is created only after mFileData is known to be non-null, so refreshView,
        // which tests the adapter, can rely on mFileData.
        mLibGroupAdapter = new DepartmentListAdapter(getActivity(), groupDatas,new SparseArray<String>(),1);
        mLV_Departments.setAdapter(mLibGroupAdapter);

        // The reply comes to onReceivedData; the flag is set right after sending, so repeated
        // bindView calls do not send the request twice.
        YKHttpEngine.getInstance().getGroupFolderPermission(mFileData.getMountId(),mFileData.getFullpath(),this);
        waterMarkShown = true;
    }

    @Override
    public void closeSearch() {
        if(waterMarkShown == false){
            return;
        }

        if(isAdded()){
            onSearch("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only RESULT_OK reloads, and it does so through reBindView, which also sends a new
            // server request.
            case Constants.REQUESTCODE_REFRESH_FOLDER_PERMISSION:
                if (resultCode == Activity.RESULT_OK) {
                    reBindView();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.department_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupData data = (GroupData) parent.getItemAtPosition(position);

        Intent i = new Intent(getActivity(), FolderPermissionsActivity.class);
        i.putExtra("group_data",data);
        i.putExtra("filedata",mFileData);
        i.putExtra("permission_data",mPermissionListData);
        startActivityForResult(i,Constants.REQUESTCODE_REFRESH_FOLDER_PERMISSION);
    }

    @Override
    public void onReceivedData(int requestId, Object data, int statusCode) {
        // The progress indicator is hidden before any result check, so it clears on success and
        // failure alike; getActivity is null once the fragment is detached.
        BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
        if(activity!=null){
            activity.setProgressVisible(false);
        }

        // A status code of 1 is handled as a lost connection and returns here without touching the
        // cache.
        if(statusCode==1){
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }

        switch (requestId){
            case YKHttpEngine.API_ID_GET_GROUP_PERMISSIONS:
                if(data!=null){
                    FolderPermissionListData fileListData = (FolderPermissionListData)data;
                    if(fileListData.isOK()){
                        // The cache is written first because refreshView rebuilds the list from
                        // the cache, not from this reply object.
                        MountDataBaseManager.getInstance().saveGroupFolderPermission(mFileData.getMountId(),mFileData.getFullpath(),fileListData.getJsonString());
                        refreshView();
                    }else{
                        UtilDialog.showNormalToast(fileListData.getErrorMsg());
                    }
                }else{
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
                break;
        }
    }

    @Override
    public void onSearch(String keyword) {
        if(waterMarkShown == false){
            return;
        }
        if (!isAdded() || mLibGroupAdapter == null) {
            return;
        }
        // Example: keyword "" clears the filter, shows the no-department text and hides the tip;
        // keyword "abc" filters the rows and shows the search-empty text with the tip visible.
        mLibGroupAdapter.setKeyWord(keyword);
        mLibGroupAdapter.getFilter().filter(keyword);
        mTV_Empty.setText(TextUtils.isEmpty(keyword)?R.string.yk_empty_view_no_department_text:R.string.yk_search_empty_view_text);
        mTV_emptyTip.setVisibility(TextUtils.isEmpty(keyword)? View.GONE:View.VISIBLE);
    }

    @Override
    public void reBindView() {
        if(waterMarkShown){
            waterMarkShown = false;
        }
        bindView();

    }

    @Override
    public void refreshView() {
        // With an adapter only the cache is reloaded and no request is sent; without one the list
        // was never built, so a full bind runs instead.
        if(mLibGroupAdapter!=null){
            mPermissionListData = FolderPermissionListData.createGroupPermission(MountDataBaseManager.getInstance().getGroupFolderPermission(mFileData.getMountId(), mFileData.getFullpath()));
            ArrayList<GroupData> groupDatas  = mPermissionListData==null?null:mPermissionListData.getGroupList();
            mLibGroupAdapter.setList(groupDatas,new SparseArray<String>());
            mLibGroupAdapter.notifyDataSetChanged();
            mTV_Empty.setText(R.string.yk_empty_view_no_department_text);
        }else{
            reBindView();
        }
    }
}
