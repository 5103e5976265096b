/*
 * Shows an enterprise's common contacts in a list and keeps each row's selected, checked or
 * disabled flags in step with a selection shared with the host activity. bindView first loads the
 * locally cached list for mEntId on a background task and builds the adapter. Unless that task was
 * cancelled, it then starts a network refresh that reloads the cache and replaces the adapter's
 * list. Check-box toggles, removals from the host's selector and results from the selected-members
 * screen all rewrite mSelectedData and push it back through refreshSelectedData. The host activity
 * is cast to SelectorViewHelper.MultiFragmentSelectable, and bindData must run before the view is
 * bound.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.TransferMemberActivity;
import com.velvovik.cloud.adapter.ContactCommonAdapter;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.MemberDataFetcher;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.views.SelectorViewHelper;
import com.velvovik.library.data.ItemDataSelectListener;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

public class ContactCommonFragment extends TabFragment implements SelectorViewHelper.RemoveListener, ItemDataSelectListener {

    /**
     * Set by bindData. Modes in Constants.MEMBER_MULTI_CHECK_MODE_ARR enable selection sync, 15
     * marks existing members disabled and opens TransferMemberActivity on click, and 3 caps
     * selection at 9.
     */
    private int checkMode = 0;
    /**
     * Stays -1 until bindData; it is the key for both the contact cache and the EntData lookup.
     */
    private int mEntId = -1;
    private TextView mTV_empty;
    private ListView mCommonListView;
    private ContactCommonAdapter mCommonAdapter;
    /**
     * Reassigned to whatever getSelectDatas returns in bindView and dealSelectCheckData, or to a
     * new list after an activity result.
     */
    private ArrayList<Selectable> mSelectedData = new ArrayList<>();
    /**
     * Both tasks are kept only so onDetach can cancel them.
     */
    private AsyncTask mGetCommonContactTask;
    private AsyncTask mGetCommonMembersFromNetTask;

    private void getCommonMembersFromNet() {

        // Without a network, a dialog is shown and no task starts, so the cached list stays on
        // screen.
        if (!YKUtil.isNetworkAvailableEx()) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }

        mGetCommonMembersFromNetTask = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {

                try {
                    // A failed fetch is only printed; the task still reads the cache, so the old
                    // cached list is shown again.
                    MemberDataFetcher.getInstance().getCommonMembers();
                } catch (GKException e) {
                    e.printStackTrace();
                }

                // A cancelled task skips the cache read; AsyncTask then calls onCancelled instead
                // of onPostExecute.
                if (isCancelled()) {
                    return null;
                }

                return MemberDataManager.getInstance().getCommonContact(mEntId);
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                // A null result leaves the list as it was but still replaces the loading text.
                if (obj != null) {
                    ArrayList<MemberData> datas = (ArrayList<MemberData>) obj;
                    dealSelectCheckData(datas);
                    // Only an adapter built by bindView is updated; if the first load returned
                    // null, no adapter exists and the fetched list isn't shown.
                    if (mCommonAdapter != null) {
                        mCommonAdapter.setList(datas);
                        mCommonAdapter.notifyDataSetChanged();
                    }
                }
                mTV_empty.setText(R.string.yk_empty_view_no_member_text);
            }
        }.execute();
    }

    private void initView(View view) {
        mCommonListView = (ListView) view.findViewById(R.id.list);
        // The ListView shows empty_ll when it has no rows, and mTV_empty inside it carries the
        // loading or no-member text.
        mCommonListView.setEmptyView(view.findViewById(R.id.empty_ll));
        mTV_empty = (TextView) view.findViewById(R.id.empty);
        ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).addListener(this, ContactCommonFragment.class.getSimpleName());
    }

    /**
     * Only stores the values; nothing reloads until bindView or reBindView runs.
     */
    public void bindData(int checkMode, int entId) {
        this.checkMode = checkMode;
        this.mEntId = entId;
    }

    @Override
    public void bindView() {
        // waterMarkShown is false until a cached list has been shown, so a null first result makes
        // the next bindView load again; once true, bindView only resyncs selection flags.
        if (!waterMarkShown) {
            // The load uses getActivity in onPostExecute, so it only starts while the fragment is
            // attached.
            if (isAdded()) {
                mTV_empty.setText(R.string.tip_is_loading);
                mGetCommonContactTask = new AsyncTask<Void, Void, Object>() {
                    @Override
                    protected Object doInBackground(Void... params) {
                        return MemberDataManager.getInstance().getCommonContact(mEntId);
                    }

                    @Override
                    protected void onPostExecute(Object obj) {
                        super.onPostExecute(obj);
                        // Guards against results arriving after onDetach cancelled the task.
                        if (isCancelled()) {
                            return;
                        }
                        if (obj != null) {
                            ArrayList<MemberData> datas = (ArrayList<MemberData>) obj;
                            dealSelectCheckData(datas);
                            // The adapter gets the enterprise's EntData along with the rows and
                            // check mode.
                            EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(mEntId);
                            mCommonAdapter = new ContactCommonAdapter(getActivity(), datas, checkMode, ContactCommonFragment.this, entData);
                            mCommonListView.setAdapter(mCommonAdapter);
                            waterMarkShown = true;
                            mTV_empty.setText(R.string.yk_empty_view_no_member_text);
                        }

                        // refresh the locally cached list from the server
                        getCommonMembersFromNet();
                    }
                }.execute();
            }
        } else {
            // Recomputes each row's selected flag from the activity's current selection. Example:
            // selection ids 5 and 7; row 7 compares with 5 (false), then 7 (true, break); row 9
            // ends false. An empty selection clears every row.
            if (Constants.MEMBER_MULTI_CHECK_MODE_ARR.contains(checkMode)) {
                if (getActivity() instanceof SelectorViewHelper.MultiFragmentSelectable) {
                    mSelectedData = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getSelectDatas();
                    if (mCommonAdapter != null) {
                        for (Object data : mCommonAdapter.getList()) {
                            if (data instanceof MemberData) {
                                MemberData memberData = (MemberData) data;
                                if (mSelectedData.size() > 0) {
                                    for (Selectable sdata : mSelectedData) {
                                        if (memberData.getMemberId() == ((MemberData) sdata).getMemberId()) {
                                            memberData.setSelected(true);
                                            break;
                                        } else {
                                            memberData.setSelected(false);
                                        }
                                    }
                                } else {
                                    memberData.setSelected(false);
                                }

                            }

                        }
                        mCommonAdapter.notifyDataSetChanged();
                    }

                }
            }

        }
    }

    /**
     * Sets flags on freshly loaded rows before they reach the adapter. Rows are matched by member
     * id, and only the first row with a matching id is marked. It only ever sets flags and never
     * clears them, so rows start from whatever state the loaded MemberData objects carry.
     */
    private void dealSelectCheckData(ArrayList<MemberData> memberDatas) {
        if (Constants.MEMBER_MULTI_CHECK_MODE_ARR.contains(checkMode)) {
            mSelectedData = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getSelectDatas();
            if (mSelectedData != null && mSelectedData.size() > 0) {
                for (Selectable data : mSelectedData) {
                    for (int i = 0; i < memberDatas.size(); i++) {
                        if (((MemberData) data).getMemberId() == memberDatas.get(i).getMemberId()) {
                            memberDatas.get(i).setSelected(true);
                            break;
                        }
                    }
                }
            }

            // Members returned by getExistedtDatas are marked checked, separately from selected.
            ArrayList<MemberData> existdMembers = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getExistedtDatas();
            if (existdMembers != null && existdMembers.size() > 0) {
                for (MemberData mData : existdMembers) {
                    for (int i = 0; i < memberDatas.size(); i++) {
                        if (mData.getMemberId() == memberDatas.get(i).getMemberId()) {
                            memberDatas.get(i).setChecked(true);
                            break;
                        }
                    }
                }
            }

        } else if (checkMode == 15) {
            // In mode 15 existing members get state 0, which onItemClick and onCheckOnSelected
            // treat as disabled and answer with a toast.
            ArrayList<MemberData> existMembers = ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).getExistedtDatas();
            for (MemberData data : existMembers) {
                for (int i = 0; i < memberDatas.size(); i++) {
                    if (data.getMemberId() == memberDatas.get(i).getMemberId()) {
                        memberDatas.get(i).setState(0);
                        break;
                    }
                }
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_common_fragment, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the activity exists, since the tasks and dealSelectCheckData use
        // getActivity.
        bindView();
    }

    @Override
    public void reBindView() {
        // Clearing the flag forces bindView to load again and build a new adapter rather than only
        // resyncing flags.
        if (waterMarkShown) {
            waterMarkShown = false;
        }
        bindView();
    }

    @Override
    public void refreshView() {
        //do nothing
    }

    @Override
    public void onItemClick(int position) {
        MemberData memberData = (MemberData) mCommonAdapter.getItem(position);
        // State 1 means enabled; any other state shows the disabled-member toast with the member's
        // name. Only mode 15 acts on a click.
        if (memberData.getState() == 1) {
            if (checkMode == 15) {
                Intent intent = new Intent(getActivity(), TransferMemberActivity.class);
                intent.putExtra("member_data", memberData);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } else {
            UtilDialog.showNormalToast(String.format(getString(R.string.yk_contact_disable_member_select_tip), memberData.getName()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUESTCODE_SELECTED_MEMBER_DATAS is handled, and only RESULT_OK changes anything.
        // The returned list replaces the whole selection.
        if (requestCode != Constants.REQUESTCODE_SELECTED_MEMBER_DATAS) {
            return;
        }

        switch (resultCode) {
            case Activity.RESULT_OK: {
                ArrayList<Selectable> tempData = data.getParcelableArrayListExtra("member_datas");
                mSelectedData = new ArrayList<>();
                mSelectedData.addAll(tempData);
                if (mCommonAdapter != null) {
                    // Each row is cleared first, then set if its id appears in the returned list.
                    // Example: returned ids 2 and 4; row 4 ends selected, and row 3 ends cleared.
                    for (Object sData : mCommonAdapter.getList()) {
                        if (sData instanceof MemberData) {
                            MemberData item = (MemberData) sData;
                            item.setSelected(false);
                            for (Selectable sData2 : tempData) {
                                MemberData item2 = (MemberData) sData2;
                                if (item.getMemberId() == item2.getMemberId()) {
                                    item.setSelected(true);
                                    break;
                                } else {
                                    item.setSelected(false);
                                }
                            }

                        }
                    }
                    mCommonAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onCheckOnSelected(boolean isChecked, int position) {
        MemberData memberData = (MemberData) mCommonAdapter.getItem(position);
        if (memberData.getState() == 1) {
            // Adding a tenth member in mode 3 is refused before the row flag changes; unchecking
            // is always allowed.
            if (checkMode == 3 && isChecked && mSelectedData.size() >= 9) {
                UtilDialog.showNormalToast(R.string.yk_share_file_max_tip);
                return;
            }
            memberData.setSelected(isChecked);
            mCommonAdapter.notifyDataSetChanged();
            if (memberData.isSelected()) {
                // List.remove matches by equals, so removal depends on how MemberData defines
                // equality.
                mSelectedData.add(memberData);
            } else {
                mSelectedData.remove(memberData);
            }

            ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).refreshSelectedData(mSelectedData);
        } else {
            UtilDialog.showNormalToast(String.format(getString(R.string.yk_contact_disable_member_select_tip), memberData.getName()));
        }
    }

    @Override
    public void onRemove(Selectable data) {
        // With no adapter yet, the removal is ignored and the activity's selection isn't refreshed
        // from here.
        if (mCommonAdapter != null) {
            mCommonAdapter.unSelect((MemberData) data);
            mSelectedData.remove(data);
            ((SelectorViewHelper.MultiFragmentSelectable) getActivity()).refreshSelectedData(mSelectedData);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // cancel(true) may interrupt a running doInBackground, and onPostExecute is skipped for a
        // cancelled task.
        if (mGetCommonContactTask != null) {
            mGetCommonContactTask.cancel(true);
        }

        if (mGetCommonMembersFromNetTask != null) {
            mGetCommonMembersFromNetTask.cancel(true);
        }
    }
}
