package com.velvovik.cloud.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.data.RelativeMemberListData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.data.NetBaseData;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * One member of a library ("member_data", "mount_id"): shows the member and its library role.
 * A manager can change the role or remove the member; either change returns RESULT_OK.
 */
public class LibMemberDetailActivity extends BaseActionBarActivity implements View.OnClickListener, HttpEngine.DataListener {

    private static final int REQUEST_ROLE_SELECT = 1016;

    private MemberData mMemberData;
    private CompareMount mCompareMount = new CompareMount();
    private ArrayList<EntRoleData> mEntRoles;
    private SparseArray<String> mRoleNames;
    private TextView mTv_role;
    private AsyncTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_detail);
        setTitle(R.string.yk_lib_member_detail_title);
        mMemberData = getIntent().getParcelableExtra("member_data");
        MountDataBaseManager.getInstance().getMount(getIntent().getIntExtra("mount_id", 0), mCompareMount);
        mEntRoles = MountDataBaseManager.getInstance().getRoleDatasFromEnt(mCompareMount.getEntId());
        mRoleNames = MountDataBaseManager.getInstance().getRoleNamesFromEntWithOwner(mCompareMount.getEntId(), this);

        ImageLoader.getInstance().loadImage(this, mMemberData, (ImageView) findViewById(R.id.detail_avatar_iv));
        ((TextView) findViewById(R.id.detail_name_tv)).setText(mMemberData.getName());
        ((TextView) findViewById(R.id.detail_desc_tv)).setText(mMemberData.getEmail());
        ((TextView) findViewById(R.id.detail_first_label_tv)).setText(R.string.lib_setting_role_text);
        mTv_role = (TextView) findViewById(R.id.detail_first_value_tv);
        mTv_role.setText(mRoleNames.get(getRoleId()));

        // The owner (role -1) can be neither changed nor removed.
        PropertyData propertyData = mCompareMount.getPropertyData();
        boolean canManage = propertyData != null && propertyData.isEntOrg() && getRoleId() != -1;
        if (canManage) {
            findViewById(R.id.detail_first_row_ll).setOnClickListener(this);
            Button removeBtn = (Button) findViewById(R.id.detail_remove_btn);
            removeBtn.setText(R.string.yk_lib_member_remove);
            removeBtn.setVisibility(View.VISIBLE);
            removeBtn.setOnClickListener(this);
        }
    }

    private int getRoleId() {
        if (mMemberData.getRoleArr() != null && mMemberData.getRoleArr().size() > 0) {
            return mMemberData.getRoleArr().get(0);
        }
        return mMemberData.getLibraryRoleId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_first_row_ll:
                Intent intent = new Intent(this, RoleSelectedActivity.class);
                intent.putExtra("role_datas", mEntRoles);
                startActivityForResult(intent, REQUEST_ROLE_SELECT);
                break;
            case R.id.detail_remove_btn:
                DialogHelper.build(this)
                        .setTitle(getString(R.string.tip))
                        .setMessage(R.string.yk_lib_member_remove_tip)
                        .setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                            @Override
                            public void onClick(DialogInterface dialog) {
                                mTask = YKHttpEngine.getInstance().delLibraryMember(mCompareMount.getOrgId(),
                                        String.valueOf(mMemberData.getMemberId()), LibMemberDetailActivity.this);
                                if (mTask != null) UtilDialog.showDialogLoading(LibMemberDetailActivity.this, getString(R.string.lib_setting_dialog_loading), mTask);
                            }
                        })
                        .setOnNegativeListener(new DialogHelper.DialogBtnListener() {
                            @Override
                            public void onClick(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ROLE_SELECT && resultCode == RESULT_OK && data != null) {
            int index = data.getIntExtra("role_selected_item", -1);
            if (index < 0 || index >= mEntRoles.size()) {
                return;
            }
            int roleId = mEntRoles.get(index).getId();
            if (roleId == getRoleId()) {
                return;
            }
            mTask = YKHttpEngine.getInstance().changeLibraryMemberRole(mCompareMount.getOrgId(),
                    String.valueOf(mMemberData.getMemberId()), roleId, this);
            if (mTask != null) UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), mTask);
        }
    }

    @Override
    public void onReceivedData(int requestId, Object data, int httpStatus) {
        UtilDialog.dismissLoadingDialog(this);
        if (httpStatus == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        if (data == null) {
            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            return;
        }
        NetBaseData result = (NetBaseData) data;
        if (!result.isOK()) {
            UtilDialog.showNormalToast(result.getErrorMsg());
            return;
        }
        switch (requestId) {
            case YKHttpEngine.API_ID_UPDATE_LIB_MEMBER_ROLE:
                RelativeMemberListData listData = (RelativeMemberListData) data;
                if (listData.getList() != null && listData.getList().size() > 0) {
                    int roleId = listData.getList().get(0).getRoleId();
                    ArrayList<Integer> roles = new ArrayList<>();
                    roles.add(roleId);
                    mMemberData.setRoleArr(roles);
                    mMemberData.setLibraryRoleId(roleId);
                    mTv_role.setText(mRoleNames.get(roleId));
                }
                UtilDialog.showNormalToast(R.string.contact_modify_successful_toast);
                setResult(RESULT_OK);
                break;
            case YKHttpEngine.API_ID_DEL_LIB_MEMBER:
                UtilDialog.showNormalToast(R.string.contact_del_successful_toast);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.cancel(true);
        }
    }
}
