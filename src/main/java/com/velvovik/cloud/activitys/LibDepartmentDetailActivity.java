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
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.data.RelativeGroupData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * One department of a library ("group_data", "mount_id"): shows its role in the library. A
 * manager can change that role or remove the department; either change returns RESULT_OK.
 */
public class LibDepartmentDetailActivity extends BaseActionBarActivity implements View.OnClickListener, HttpEngine.DataListener {

    private static final int REQUEST_ROLE_SELECT = 1016;

    private GroupData mGroupData;
    private CompareMount mCompareMount = new CompareMount();
    private ArrayList<EntRoleData> mEntRoles;
    private SparseArray<String> mRoleNames;
    private TextView mTv_role;
    private AsyncTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_detail);
        setTitle(R.string.lib_department);
        mGroupData = getIntent().getParcelableExtra("group_data");
        MountDataBaseManager.getInstance().getMount(getIntent().getIntExtra("mount_id", 0), mCompareMount);
        mEntRoles = MountDataBaseManager.getInstance().getRoleDatasFromEnt(mCompareMount.getEntId());
        mRoleNames = MountDataBaseManager.getInstance().getRoleNamesFromEntWithOwner(mCompareMount.getEntId(), this);

        ((ImageView) findViewById(R.id.detail_avatar_iv)).setImageResource(R.drawable.department_head_icon);
        ((TextView) findViewById(R.id.detail_name_tv)).setText(mGroupData.getName());
        ((TextView) findViewById(R.id.detail_desc_tv)).setText(
                String.format(getString(R.string.library_child_member_count), mGroupData.getCount()));
        ((TextView) findViewById(R.id.detail_first_label_tv)).setText(R.string.lib_setting_role_text);
        mTv_role = (TextView) findViewById(R.id.detail_first_value_tv);
        mTv_role.setText(mRoleNames.get(mGroupData.getRoleId()));

        PropertyData propertyData = mCompareMount.getPropertyData();
        if (propertyData != null && propertyData.isEntOrg()) {
            findViewById(R.id.detail_first_row_ll).setOnClickListener(this);
            Button removeBtn = (Button) findViewById(R.id.detail_remove_btn);
            removeBtn.setText(R.string.yk_lib_department_remove);
            removeBtn.setVisibility(View.VISIBLE);
            removeBtn.setOnClickListener(this);
        }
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
                        .setMessage(R.string.yk_lib_department_remove_tip)
                        .setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                            @Override
                            public void onClick(DialogInterface dialog) {
                                mTask = YKHttpEngine.getInstance().delLibraryGroup(mCompareMount.getEntId(),
                                        mCompareMount.getOrgId(), mGroupData.getId(), LibDepartmentDetailActivity.this);
                                if (mTask != null) UtilDialog.showDialogLoading(LibDepartmentDetailActivity.this, getString(R.string.lib_setting_dialog_loading), mTask);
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
            if (roleId == mGroupData.getRoleId()) {
                return;
            }
            mTask = YKHttpEngine.getInstance().changeLibraryGroup(mCompareMount.getEntId(), mCompareMount.getOrgId(),
                    mGroupData.getId(), roleId, this);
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
        RelativeGroupData result = (RelativeGroupData) data;
        if (!result.isOK()) {
            UtilDialog.showNormalToast(result.getErrorMsg());
            return;
        }
        switch (requestId) {
            case YKHttpEngine.API_ID_UPDATE_LIB_GROUP:
                mGroupData.setRoleId(result.getRoleId());
                mTv_role.setText(mRoleNames.get(result.getRoleId()));
                UtilDialog.showNormalToast(R.string.contact_modify_successful_toast);
                setResult(RESULT_OK);
                break;
            case YKHttpEngine.API_ID_DEL_LIB_GROUP:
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
