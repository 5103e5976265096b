/*
 * Shows one member's contact card: the member from the intent is drawn at once, with departments
 * taken from the offline cache when present, and two server requests then replace both parts as
 * their replies arrive. bindView is the only method that writes the card's views, so every data
 * change ends by calling it. Modify and delete buttons appear only for contact managers. Their OK
 * results are passed on as this screen's own result before it reloads or closes. Both request
 * handles are kept so onDestroy can cancel them.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.GroupListData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * Contact detail of one enterprise member ("member_data", "ent_id"): loads the member and its
 * departments from the server. A contact manager can open the modify screen or delete the member
 * (through TransferMemberActivity); either change returns RESULT_OK.
 */
public class MemberDetailActivity extends BaseActionBarActivity implements View.OnClickListener, HttpEngine.DataListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_MODIFY = 1;
    private static final int REQUEST_DELETE = 2;

    private MemberData mMemberData;
    private int mEntId;
    private ArrayList<GroupData> mGroupDatas;
    /**
     * Handles of the two requests started by loadFromNet; each call overwrites them, and onDestroy
     * cancels whichever is set.
     */
    private AsyncTask mMemberInfoTask;
    private AsyncTask mGroupsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSpecialActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_detail);
        setTitle(R.string.yk_member_detail_title);
        mMemberData = getIntent().getParcelableExtra("member_data");
        mEntId = getIntent().getIntExtra("ent_id", 0);
        // The enterprise id arrives as its own extra and is copied into the member, so the member
        // handed to the modify and transfer screens carries it.
        mMemberData.setEntId(mEntId);

        ((TextView) findViewById(R.id.detail_first_label_tv)).setText(R.string.yk_member_detail_phone);
        ((TextView) findViewById(R.id.detail_second_label_tv)).setText(R.string.lib_department);
        findViewById(R.id.detail_second_row_ll).setVisibility(View.VISIBLE);

        // Modify needs only manager rights; delete also needs the member to be neither the
        // enterprise's super member nor the signed-in user.
        if (canManageMembers()) {
            Button modifyBtn = (Button) findViewById(R.id.detail_action_btn);
            modifyBtn.setText(R.string.menu_member_detail_modify);
            modifyBtn.setVisibility(View.VISIBLE);
            modifyBtn.setOnClickListener(this);
            // The super administrator cannot be deleted.
            EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(mEntId);
            if (entData.getSuperMemberId() != mMemberData.getMemberId()
                    && YKHttpEngine.getInstance().getMemberId() != mMemberData.getMemberId()) {
                Button deleteBtn = (Button) findViewById(R.id.detail_remove_btn);
                deleteBtn.setText(R.string.delete);
                deleteBtn.setVisibility(View.VISIBLE);
                deleteBtn.setOnClickListener(this);
            }
        }

        // A cached department list lets the row show something before the reply; without a cache
        // the row starts with the no-information text.
        GroupListData cached = YKUtilOffline.getCacheContactMemberGroups(mMemberData.getMemberId());
        if (cached != null) {
            mGroupDatas = cached.getList();
        }
        bindView();
        loadFromNet();
    }

    /**
     * True only for a positive enterprise id whose stored properties list group 0 among the
     * managed groups; any missing piece gives false, and ent 0 returns false without a database
     * lookup.
     */
    private boolean canManageMembers() {
        if (mEntId <= 0) {
            return false;
        }
        EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(mEntId);
        return entData != null && entData.getEntPropertyData() != null
                && entData.getEntPropertyData().getManageGroupArr() != null
                && entData.getEntPropertyData().getManageGroupArr().contains(0);
    }

    private void bindView() {
        ImageLoader.getInstance().loadImage(this, mMemberData, (ImageView) findViewById(R.id.detail_avatar_iv));
        ((TextView) findViewById(R.id.detail_name_tv)).setText(mMemberData.getName());
        ((TextView) findViewById(R.id.detail_desc_tv)).setText(mMemberData.getEmail());
        ((TextView) findViewById(R.id.detail_first_value_tv)).setText(TextUtils.isEmpty(mMemberData.getPhone())
                ? getString(R.string.tip_no_information) : mMemberData.getPhone());
        // Names are joined with a full-width comma, so Sales and Ops give "Sales，Ops"; an empty or
        // missing list leaves "" and the no-information text.
        String departments = "";
        if (mGroupDatas != null) {
            for (int i = 0; i < mGroupDatas.size(); i++) {
                departments += (i == 0 ? "" : "，") + mGroupDatas.get(i).getName();
            }
        }
        ((TextView) findViewById(R.id.detail_second_value_tv)).setText(TextUtils.isEmpty(departments)
                ? getString(R.string.tip_no_information) : departments);
    }

    /**
     * Both requests start together and answer separately through onReceivedData, told apart by
     * request id.
     */
    private void loadFromNet() {
        setProgressVisible(true);
        mMemberInfoTask = YKHttpEngine.getInstance().getMemberInfo(mEntId, mMemberData.getMemberId(), this);
        mGroupsTask = YKHttpEngine.getInstance().getContactMemberGroups(mEntId, mMemberData.getMemberId(), this);
    }

    @Override
    public void onReceivedData(int requestId, Object data, int httpStatus) {
        // The first reply hides the progress indicator even if the other request is still pending.
        setProgressVisible(false);
        // Status 1 is treated as no network and a null body as a server failure; both end with a
        // toast and no change.
        if (httpStatus == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        if (data == null) {
            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            return;
        }
        switch (requestId) {
            case YKHttpEngine.API_ID_CONTACT_MEMBER_INFO:
                MemberData memberData = (MemberData) data;
                // An OK reply replaces the member object outright, so the enterprise id is set
                // again before it becomes current.
                if (memberData.isOK()) {
                    memberData.setEntId(mEntId);
                    mMemberData = memberData;
                    bindView();
                } else {
                    UtilDialog.showNormalToast(memberData.getErrorMsg());
                }
                break;
            case YKHttpEngine.API_ID_GET_CONTACT_MEMBER_GROUPS:
                GroupListData groupListData = (GroupListData) data;
                // A failed department reply is dropped silently and the cached list stays shown; a
                // good one is also stored in the offline cache for the next opening.
                if (groupListData.isOK()) {
                    mGroupDatas = groupListData.getList();
                    YKUtilOffline.setCacheContactMemberGroups(groupListData, mMemberData.getMemberId());
                    bindView();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.detail_action_btn:
                intent = new Intent(this, MemberDetailModifyActivity.class);
                intent.putExtra("member_data", mMemberData);
                intent.putExtra("ent_id", mEntId);
                startActivityForResult(intent, REQUEST_MODIFY);
                break;
            case R.id.detail_remove_btn:
                // The transfer screen gets only the member; the enterprise id travels inside it,
                // set in onCreate.
                intent = new Intent(this, TransferMemberActivity.class);
                intent.putExtra("member_data", mMemberData);
                startActivityForResult(intent, REQUEST_DELETE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child changes nothing; any OK result also marks this screen's result OK, so
        // its caller refreshes.
        if (resultCode != RESULT_OK) {
            return;
        }
        setResult(RESULT_OK);
        switch (requestCode) {
            case REQUEST_MODIFY:
                // After a modify the cached departments are read again and both parts refetched,
                // so the card reflects the edit.
                GroupListData cached = YKUtilOffline.getCacheContactMemberGroups(mMemberData.getMemberId());
                if (cached != null) {
                    mGroupDatas = cached.getList();
                }
                loadFromNet();
                break;
            case REQUEST_DELETE:
                // A deleted member has nothing left to show, so the screen closes with RESULT_OK
                // already set.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever request handles are set, allowing interruption of a running one.
        if (mMemberInfoTask != null) {
            mMemberInfoTask.cancel(true);
        }
        if (mGroupsTask != null) {
            mGroupsTask.cancel(true);
        }
    }
}
