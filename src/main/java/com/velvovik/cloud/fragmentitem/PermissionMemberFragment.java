/*
 * Lists the members who hold permissions on one folder, using the cache-then-server pattern.
 * bindView parses member permission JSON cached by MountDataBaseManager for the folder's
 * enterprise, shows it, then asks YKHttpEngine for fresh data. onReceivedData saves a good reply,
 * and refreshView then rebuilds the list from that cache. bindView first runs from
 * onActivityCreated, guarded by the inherited waterMarkShown flag, and the request's AsyncTask is
 * kept so onDetach can cancel it. An OK result from FolderPermissionsActivity, opened by tapping a
 * member, reloads only the cache, without a new request.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FolderPermissionsActivity;
import com.velvovik.cloud.adapter.MemberListAdapter;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FolderPermissionListData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.fragment.SearchAble;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

public class PermissionMemberFragment extends TabFragment implements MemberListAdapter.MemberListItemListener,HttpEngine.DataListener,SearchAble {

    private ListView mLV_Members;

    private TextView mTV_Empty;
    private TextView mTV_emptyTip;
    private MemberListAdapter mAdapter;
    private AsyncTask mGetFilePermissionTask;
    private FileData mFileData;
    private FolderPermissionListData mPermissionListData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yk_fragment_permission_member, container, false);
        initView(view);
        return view;
    }

    private void initView(View v){
        mLV_Members = (ListView) v.findViewById(R.id.list);
        View emptyView = v.findViewById(R.id.yk_common_empty_view_rl);
        mTV_Empty = (TextView) emptyView.findViewById(R.id.yk_common_empty_view_text_tv);
        mTV_emptyTip = (TextView) emptyView.findViewById(R.id.yk_common_empty_view_tip_tv);
        mLV_Members.setEmptyView(emptyView);
    }

    /**
     * Clears the bind flag so the next bindView runs in full; refreshView and reBindView both call
     * this first.
     */
    private void reset(){
        waterMarkShown = false;
    }

    @Override
    public void bindView() {
        // Skips when a bind already finished or the fragment is not attached, since the adapter
        // and the progress call need the activity.
        if(waterMarkShown||!isAdded()){
            return;
        }
        mTV_Empty.setText(R.string.tip_is_loading);

        // A missing FileData leaves the loading text and a clear flag, so a later call can retry.
        mFileData = getArguments().getParcelable("filedata");
        if(mFileData == null){
            return;
        }

        // The enterprise id taken from the mount is needed both to parse the cached members and
        // for the server request.
        int entId = MountDataBaseManager.getInstance().getEntIdFromMountId(mFileData.getMountId());
        mPermissionListData = FolderPermissionListData.createMemberPermission(MountDataBaseManager.getInstance().getMemberFolderPermission(mFileData.getMountId(), mFileData.getFullpath()), entId);
        ArrayList<MemberData> memberDatas  = mPermissionListData==null?null:mPermissionListData.getMemberList();

        EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(entId);
        mAdapter = new MemberListAdapter(getActivity(),memberDatas,3,this,entData);
        mLV_Members.setAdapter(mAdapter);

        ((BaseActionBarActivity)getActivity()).setProgressVisible(true);
        // The returned task is kept so onDetach can cancel it if the fragment leaves before the
        // reply arrives.
        mGetFilePermissionTask = YKHttpEngine.getInstance().getMemberFolderPermission(mFileData.getMountId(),entId,mFileData.getFullpath(),this);
        waterMarkShown = true;
    }

    @Override
    public void closeSearch() {
        if(waterMarkShown == false){
            return;
        }

        if(isAdded()){
            // Unlike a search with an empty keyword, this reloads the rows from the cache and sets
            // the empty text to the no-member text.
            refreshView();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUESTCODE_REFRESH_FOLDER_PERMISSION:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the cached data is reloaded here; unlike reBindView, no new server
                    // request is sent.
                    refreshView();
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mGetFilePermissionTask!=null){
            // Passing true lets AsyncTask also interrupt the task's thread if it is already
            // running.
            mGetFilePermissionTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(MemberListAdapter adapter, View view, int position) {
        MemberData data = (MemberData) adapter.getItem(position);
        Intent i = new Intent(getActivity(), FolderPermissionsActivity.class);
        i.putExtra("member_data",data);
        i.putExtra("filedata",mFileData);
        // The activity gets the member, the folder and the full permission list; its result comes
        // back to onActivityResult under REQUESTCODE_REFRESH_FOLDER_PERMISSION.
        i.putExtra("permission_data",mPermissionListData);
        startActivityForResult(i,Constants.REQUESTCODE_REFRESH_FOLDER_PERMISSION);
    }

    @Override
    public void onReceivedData(int requestId, Object data, int statusCode) {
        ((BaseActionBarActivity)getActivity()).setProgressVisible(false);
        // Status 1 is treated as no connection and returns here, leaving the cached rows on
        // screen.
        if(statusCode == 1){
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }

        switch (requestId){
            case YKHttpEngine.API_ID_GET_MEMBER_PERMISSIONS:
                if(data!=null){
                    FolderPermissionListData fileListData = (FolderPermissionListData)data;
                    if(fileListData.isOK()){
                        // The JSON is saved before refreshView because refreshView reads members
                        // back from the cache, not from this reply.
                        MountDataBaseManager.getInstance().saveMemberFolderPermission(mFileData.getMountId(),mFileData.getFullpath(),fileListData.getJsonString());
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
        if (!isAdded() || mAdapter == null) {
            return;
        }
        // Example: "" removes the filter, shows the no-member text and hides the tip; "li" filters
        // the rows and shows the search-empty text with the tip.
        mAdapter.setKeyWord(keyword);
        mAdapter.getFilter().filter(keyword);
        mTV_Empty.setText(TextUtils.isEmpty(keyword)?R.string.yk_empty_view_no_member_text:R.string.yk_search_empty_view_text);
        mTV_emptyTip.setVisibility(TextUtils.isEmpty(keyword)? View.GONE:View.VISIBLE);
    }

    @Override
    public void reBindView() {
        reset();
        bindView();
    }

    @Override
    public void refreshView() {
        // The flag is cleared first so that, with no adapter yet, the bindView below passes its
        // guard; with an adapter it is set again after the reload.
        reset();

        if(mAdapter!=null){
            // The FileData here is the one bindView read from the fragment arguments.
            FileData filedata = mFileData;
            int entId = MountDataBaseManager.getInstance().getEntIdFromMountId(filedata.getMountId());

            mPermissionListData = FolderPermissionListData.createMemberPermission(MountDataBaseManager.getInstance().getMemberFolderPermission(filedata.getMountId(),filedata.getFullpath()),entId);
            ArrayList<MemberData> memberDatas  = mPermissionListData==null?null:mPermissionListData.getMemberList();
            mAdapter.setList(memberDatas);
            mAdapter.notifyDataSetChanged();
            waterMarkShown = true;

            mTV_Empty.setText(R.string.no_member_data);
        }else{
            bindView();
        }

    }
}
