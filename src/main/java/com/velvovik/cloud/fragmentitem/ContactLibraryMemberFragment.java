/*
 * Shows the libraries (mounts) grouped by enterprise in a pinned-header list, and opens the member
 * selection screen when one is tapped. bindData stores the check mode and enterprise id that later
 * steps read; without it the mode stays 0 and every enterprise is listed. bindView loads the
 * grouped mounts in an AsyncTask and builds the adapter on the UI thread. The click listener reads
 * the selection state from the host activity through SelectorViewHelper.MultiFragmentSelectable,
 * so the host must implement that interface. The pending task is cancelled on detach.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.ContactLibraryMemberSelectActivity;
import com.velvovik.cloud.adapter.ContactMemberAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.views.SelectorViewHelper;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class ContactLibraryMemberFragment extends TabFragment {

    private PinnedHeaderListView mContactMemberList;
    private ContactMemberAdapter mAdapter;
    /**
     * Decides which extras a click sends. A click only opens a screen when the value is in
     * MEMBER_MULTI_CHECK_MODE_ARR or equals 15.
     */
    private int checkMode = 0;
    private AsyncTask mMemberTask;
    private TextView mTv_emptyView;
    /**
     * -1 until bindData runs. Any value of 0 or below makes bindView list all enterprises instead
     * of one.
     */
    private int mEntId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.contact_member_fragment, null);
        initView(view);
        return view;
    }

    public void bindData(int checkMode, int entId) {
        this.checkMode = checkMode;
        this.mEntId = entId;
    }


    private void initView(View view) {
        mContactMemberList = (PinnedHeaderListView) view.findViewById(R.id.contact_member_list);
        mContactMemberList.setOnItemClickListener(mContactMemberClickListener);

        View emptyView = view.findViewById(R.id.empty_ll);
        mContactMemberList.setEmptyView(emptyView);
        mTv_emptyView = (TextView) emptyView.findViewById(R.id.empty);
        mContactMemberList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The loading text stays on the empty view until a non-null result replaces it with the
        // no-member text.
        mTv_emptyView.setText(R.string.tip_is_loading);
    }

    @Override
    public void bindView() {
        // dataLoaded comes from TabFragment. When it is already set, no new task is started;
        // reBindView clears it to force a reload.
        if (!dataLoaded) {
            mMemberTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    // Runs off the UI thread. The result is cast to SparseArray in onPostExecute.
                    return MountDataBaseManager.getInstance().getMountsGroupByEnt();
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // A null result leaves the loading text and keeps dataLoaded false, so the
                    // next bindView call tries again.
                    if (o != null) {
                        SparseArray datas = (SparseArray) o;
                        ArrayList<EntData> entDatas = new ArrayList<>();

                        // For example, bindData(mode, 5) gives a one-element list holding
                        // enterprise 5. With an id of -1 or 0 the list comes from
                        // getAllEnts(false).
                        if (mEntId > 0) {
                            entDatas.add(MountDataBaseManager.getInstance().getEntDataFromEntId(mEntId));
                        } else {
                            entDatas = MountDataBaseManager.getInstance().getAllEnts(false);
                        }
                        mAdapter = new ContactMemberAdapter(getActivity(), datas, entDatas, 1);
                        mContactMemberList.setAdapter(mAdapter);
                        dataLoaded = true;
                        mTv_emptyView.setText(R.string.yk_empty_view_no_member_text);
                    }

                }
            }.execute();
        }
    }

    @Override
    public void reBindView() {
        // Clearing the flag first is what lets bindView start a new load.
        if (dataLoaded)
            dataLoaded = false;
        bindView();
    }

    /**
     * Nothing happens on refresh; only reBindView reloads.
     */
    @Override
    public void refreshView() {
    }

    private PinnedHeaderListView.OnItemClickListener mContactMemberClickListener = new PinnedHeaderListView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
            // mAdapter stays null until the first load finishes, so taps before then are ignored.
            if (mAdapter != null) {
                CompareMount compareMount = (CompareMount) mAdapter.getItem(section, position);
                if (compareMount != null) {
                    // Casts the host activity. A host that does not implement
                    // MultiFragmentSelectable fails here with a ClassCastException.
                    ArrayList selectedDatas = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getSelectDatas();
                    ArrayList existedMemberData = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getExistedtDatas();

                    if (Constants.MEMBER_MULTI_CHECK_MODE_ARR.contains(checkMode)) {
                        Intent intent = new Intent(getActivity(), ContactLibraryMemberSelectActivity.class);
                        // Only mode 3 forwards the host's file data, plus the send_file_type taken
                        // from the host's own intent (default 0).
                        if (checkMode == 3) {
                            FileData fileData = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getFileData();
                            int sendType = getActivity().getIntent().getIntExtra("send_file_type", 0);
                            intent.putExtra("filedata", fileData);
                            intent.putExtra("send_file_type", sendType);
                        }
                        // Mode 1 forwards the host's org id and selected role index.
                        if (checkMode == 1) {
                            int orgId = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getOrgId();
                            int currentRoleSelectItem = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getRoleSelectedIndex();
                            intent.putExtra("org_id", orgId);
                            intent.putExtra("role_selected_item", currentRoleSelectItem);
                        }
                        // Mode 2 forwards the host's group id and this fragment's enterprise id.
                        if (checkMode == 2) {
                            intent.putExtra("add_group_member_group_id",
                                    ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getGroupId());
                            intent.putExtra("ent_id",mEntId);
                        }

                        // These extras are added for every mode in the multi-check list, after the
                        // mode-specific ones.
                        intent.putExtra("mount_id", compareMount.getMountId());
                        intent.putExtra("member_datas", selectedDatas);
                        intent.putExtra("check_mode", checkMode);
                        intent.putExtra("member_in_dialog",existedMemberData);
                        // This is started from the activity, so the result goes to the activity's
                        // onActivityResult, not this fragment's.
                        getActivity().startActivityForResult(intent, Constants.REQUESTCODE_SELECTED_MEMBER_DATAS);
                    } else if(checkMode == 15){
                        // Mode 15 opens the same screen with no selected data and no result
                        // request. It is started from the fragment with startActivity.
                        Intent i = new Intent(getActivity(), ContactLibraryMemberSelectActivity.class);
                        i.putExtra("mount_id", compareMount.getMountId());
                        i.putExtra("check_mode", checkMode);
                        i.putExtra("member_in_dialog",existedMemberData);
                        startActivity(i);
                    }
                }
            }
        }

        // Taps on section headers do nothing.
        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
        }
    };


    @Override
    public void onDetach() {
        super.onDetach();
        // cancel(true) may interrupt doInBackground, and onPostExecute is not called after
        // cancellation, so a late result cannot touch the views.
        if (mMemberTask != null) {
            mMemberTask.cancel(true);
        }
    }
}
