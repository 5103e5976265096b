/*
 * Edits one contact member's phone number, group membership and two permission switches, then
 * sends the changes to the server. onCreate reads the member and enterprise id from the launching
 * intent, initView wires the views, and bindView fills them from that data and the offline group
 * cache before fetching fresh member info in the background, whose success runs initData to set
 * the switches and snapshot the permissions. Group choices come back from DepartmentSelectActivity
 * through onNewIntent. The save item is re-evaluated via supportInvalidateOptionsMenu after every
 * edit, and the update result arrives in onReceivedData.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.GroupListData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.NetData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class MemberDetailModifyActivity extends BaseActionBarActivity implements View.OnClickListener, HttpEngine.DataListener {
    /**
     * Keys kept in mPermissionSetting; onCreateOptionsMenu compares them as a sorted, comma-joined
     * string, so their text decides equality.
     */
    public static final String ENABLE_CREATE_ORG = "enable_create_org";
    public static final String ENABLE_PUBLISH_NOTICE = "enable_publish_notice";
    private TextView mTv_userName;
    private TextView mTv_account;
    private TextView mTv_department;
    private EditText mEt_phone;
    private ImageView mIv_imagePic;
    private ImageView mIv_departmentArrow;
    private RelativeLayout mGroupBtn_rl;
    private SwitchCompat mPublishSwitchButton;
    private SwitchCompat mCreateSwitchButton;

    private MemberData mMemberData;
    /**
     * Comma-joined ids from the last group selection; empty means no group change, and any
     * non-empty value alone enables saving.
     */
    private String upGroupIds = "";
    private int mEntId;
    /**
     * Live permission keys, edited by the switch listeners; mPrePermissionSetting is the copy
     * taken in initData to detect changes.
     */
    private ArrayList<String> mPermissionSetting;
    private ArrayList<String> mPrePermissionSetting;
    /**
     * Both phones start equal in bindView; the text watcher updates only mCurrentPhone, so a
     * difference means the user edited it.
     */
    private String mPreviousPhone;
    private String mCurrentPhone;
    private ArrayList<GroupData> groupDatas;

    private AsyncTask mChangeMemberTask;
    private AsyncTask mGetMemberInfo;

    /**
     * Groups come from the offline cache keyed by member id and may be null, which initGroup shows
     * as no information.
     */
    private void bindView() {
        mCurrentPhone = mMemberData.getPhone();
        mPreviousPhone = mMemberData.getPhone();
        mTv_userName.setText(mMemberData.getName());
        mTv_account.setText(mMemberData.getEmail());
        ImageLoader.getInstance().loadImage(this, mMemberData, mIv_imagePic);

        GroupListData groupListData = YKUtilOffline.getCacheContactMemberGroups(mMemberData.getMemberId());
        groupDatas = groupListData == null ? null : groupListData.getList();
        initGroup();
        // Without group-management rights the arrow is hidden and the row disabled, so it does not
        // open the selector.
        if (canManageGroup()){
            mIv_departmentArrow.setVisibility(View.VISIBLE);
            mGroupBtn_rl.setEnabled(true);
        } else {
            mIv_departmentArrow.setVisibility(View.GONE);
            mGroupBtn_rl.setEnabled(false);
        }
        // The progress indicator stays until onPostExecute; a null result means the request
        // failed, a non-OK result shows its error message.
        setProgressVisible(true);
        mGetMemberInfo = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {

                return YKHttpEngine.getInstance().getMemberInfo(mEntId, mMemberData.getMemberId());
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                setProgressVisible(false);
                if (o != null) {
                    MemberData data = (MemberData) o;
                    if (data.isOK()) {
                        // Fresh server data replaces the intent copy before initData reads the
                        // permission flags from it.
                        mMemberData = data;
                        initData();
                    } else {
                        UtilDialog.showNormalToast(data.getErrorMsg());
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
            }
        }.execute();
    }

    private boolean canManageGroup() {
        // Management is allowed only when the enterprise's manage-group list contains 0.
        return MountDataBaseManager.getInstance().getEntDataFromEntId(mEntId).getEntPropertyData().getManageGroupArr().contains(0);
    }

    /**
     * Each switch is set before its listener is attached, so the initial state adds nothing
     * through the listener; the list is then filled from the member flags and cloned, making the
     * saved snapshot equal to the current state.
     */
    private void initData() {
        mCreateSwitchButton.setChecked(mMemberData.isEnableCreateOrg());
        mCreateSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling adds or removes the key, and invalidating the menu makes
                // onCreateOptionsMenu recompute whether saving is enabled.
                if (isChecked == true) {
                    mPermissionSetting.add(ENABLE_CREATE_ORG);
                } else {
                    remove(ENABLE_CREATE_ORG);
                }
                supportInvalidateOptionsMenu();
            }
        });
        mPublishSwitchButton.setChecked(mMemberData.isEnablePublishNotice());
        mPublishSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    mPermissionSetting.add(ENABLE_PUBLISH_NOTICE);
                } else {
                    remove(ENABLE_PUBLISH_NOTICE);
                }
                supportInvalidateOptionsMenu();
            }
        });
        if (mMemberData.isEnableCreateOrg()) {
            mPermissionSetting.add(ENABLE_CREATE_ORG);
        }
        if (mMemberData.isEnablePublishNotice()) {
            mPermissionSetting.add(ENABLE_PUBLISH_NOTICE);
        }
        mPrePermissionSetting = (ArrayList<String>) mPermissionSetting.clone();
    }

    /**
     * Names are joined with a full-width comma except after the last, e.g. groups A, B, C give
     * "A，B，C"; the click listener is attached in both branches.
     */
    private void initGroup() {
        if (groupDatas != null && groupDatas.size() > 0) {
            String departmentStr = "";
            for (int i = 0; i < groupDatas.size(); i++) {
                departmentStr = departmentStr + (i == groupDatas.size() - 1 ? groupDatas.get(i).getName() : (groupDatas.get(i).getName() + "，"));
            }
            mTv_department.setText(departmentStr);
        } else {
            mTv_department.setText(R.string.tip_no_information);
        }
        mGroupBtn_rl.setOnClickListener(this);
    }

    private void initView() {
        mIv_imagePic = (ImageView) findViewById(R.id.member_avatar);
        mTv_userName = (TextView) findViewById(R.id.member_name);
        mTv_account = (TextView) findViewById(R.id.member_account);
        mTv_department = (TextView) findViewById(R.id.tv_member_detail_department_content);
        mGroupBtn_rl = (RelativeLayout) findViewById(R.id.rl_member_detail_department);
        mEt_phone = (EditText) findViewById(R.id.member_detail_modify_ent_phone_et);
        mIv_departmentArrow = (ImageView) findViewById(R.id.member_detail_department_arrow_iv);
        mCreateSwitchButton = (SwitchCompat) findViewById(R.id.btn_member_info_create);
        mPublishSwitchButton = (SwitchCompat) findViewById(R.id.btn_member_info_post);
        mEt_phone.setText(mMemberData.getPhone());
        mEt_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty or blank field clears the error; any other length than 11 shows the
                // phone tip.
                boolean isNull =TextUtils.isEmpty(s.toString().trim());
                boolean isMobile = s.length() == 11 ;
                if(isNull){
                    mEt_phone.setError(null);
                } else if (!isMobile) {
                    mEt_phone.setError(getString(R.string.yk_member_detail_modify_phone_tip));
                }
                // The untrimmed text is stored and later compared with mPreviousPhone and checked
                // again on save.
                mCurrentPhone = s.toString();
                supportInvalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Removes only the first equal entry and does nothing when the key is absent.
     */
    private void remove(String item) {
        for (int i = 0; i < mPermissionSetting.size(); i++) {
            if (mPermissionSetting.get(i).equals(item)) {
                mPermissionSetting.remove(i);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_member_detail_department:
                Intent intent = new Intent(MemberDetailModifyActivity.this, DepartmentSelectActivity.class);
                // Passes the enterprise id and the currently shown groups to the selector.
                intent.putExtra("ent_id", mEntId);
                intent.putExtra("check_mode", 5);
                intent.putExtra("group_datas", groupDatas);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSpecialActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail_modify);
        setTitle(R.string.menu_member_detail_modify);
        mMemberData = getIntent().getParcelableExtra("member_data");
        // A missing enterprise id falls back to -1.
        mEntId = getIntent().getIntExtra("ent_id", -1);
        // Both lists must exist before initView and bindView, since the menu can be built before
        // the member fetch finishes; two empty lists then compare equal.
        mPermissionSetting = new ArrayList<>();
        mPrePermissionSetting = new ArrayList<>();
        initView();
        bindView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.yk_menu_member_detail_modify, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_save);
        // Sorting both copies makes toggle order irrelevant: snapshot [create, publish] and
        // current [publish, create] both join to "enable_create_org,enable_publish_notice", so
        // they count as unchanged.
        String[] oPermiton = new String[mPrePermissionSetting.size()];
        oPermiton = mPrePermissionSetting.toArray(oPermiton);
        Arrays.sort(oPermiton);
        String[] permition = new String[mPermissionSetting.size()];
        permition = mPermissionSetting.toArray(permition);
        Arrays.sort(permition);
        String oPermitonStr = Util.strArrayToString(oPermiton, ",");
        String permitonStr = Util.strArrayToString(permition, ",");
        // Saving is enabled when groups were chosen, the permission set differs, or the phone text
        // differs.
        menuItem.setEnabled(!upGroupIds.isEmpty() ||
                !oPermitonStr.equals(permitonStr) ||
                !mPreviousPhone.equals(mCurrentPhone));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a finished AsyncTask from running onPostExecute against a destroyed
        // screen.
        if (mChangeMemberTask != null) {
            mChangeMemberTask.cancel(true);
        }
        if (mGetMemberInfo != null) {
            mGetMemberInfo.cancel(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int[] groupIds = intent.getIntArrayExtra("groupids");
        // The displayed groups are replaced at once with the selection, so onReceivedData later
        // caches this list.
        groupDatas = intent.getParcelableArrayListExtra("group_datas");
        initGroup();
        String gStr = "";
        // Ids are joined with commas, e.g. [3, 7, 9] gives "3,7,9"; an empty array leaves
        // upGroupIds empty.
        for (int i = 0; i < groupIds.length; i++) {
            gStr += i == (groupIds.length - 1) ? groupIds[i] : groupIds[i] + ",";
        }
        upGroupIds = gStr;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // The phone must be empty or exactly 11 characters; otherwise a dialog repeats the tip
            // and nothing is sent.
            if (mCurrentPhone.length() != 11 && !TextUtils.isEmpty(mCurrentPhone)){
                DialogHelper.build(this).setMessage(R.string.yk_member_detail_modify_phone_tip).setOnPositiveListener(null).create().show();
            } else {
                // Switch states are sent as 1 for on and 0 for off, along with the group ids,
                // which are empty when unchanged.
                int publishInt = mPublishSwitchButton.isChecked() ? 1 : 0;
                int createInt = mCreateSwitchButton.isChecked() ? 1 : 0;
                mChangeMemberTask = YKHttpEngine.getInstance().updateContactMember(mEntId, mMemberData.getMemberId() + "", upGroupIds, publishInt, createInt, mCurrentPhone, this);
                // The loading dialog is shown only when a task was started; onReceivedData
                // dismisses it.
                if (mChangeMemberTask != null) UtilDialog.showDialogLoading(this, getString(R.string.tip_is_loading), mChangeMemberTask);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceivedData(int requestCode, Object result, int dataFromType) {
        // The loading dialog is dismissed first so every outcome, including the offline case,
        // clears it.
        UtilDialog.dismissLoadingDialog(this);
        // A data source type of 1 is reported as no network and the result is ignored.
        if (dataFromType == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }

        // Only request code 165 is handled, the one this screen treats as the member-update
        // response.
        if (requestCode == 165) {
            if (result != null) {
                NetData data = (NetData) result;
                if (data.isHttpCodeOK()) {
                    // On success the shown groups are written to the offline cache, so the next
                    // bindView for this member reads them, and RESULT_OK is returned to the
                    // caller.
                    YKUtilOffline.setCacheContactMemberGroups(GroupListData.createFromGroupList(groupDatas), mMemberData.getMemberId());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    UtilDialog.showNormalToast(data.getErrorMsg());
                }
            } else {
                UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            }
        }
    }
}
