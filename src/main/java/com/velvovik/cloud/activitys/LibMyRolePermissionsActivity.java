/*
 * Shows, read-only, the current user's role name and seven file permissions for one library.
 * onCreate loads the mount chosen by the "mount_id" extra into a CompareMount, then initView binds
 * the widgets, then initRole works out the role and hands its PropertyData to bindRoleView. A
 * personal library (enterprise id 0) takes its role from the cached role list, keyed by mount
 * type. A team library takes the first non-zero id from the mount's role array: -1 grants every
 * permission, other ids are matched against the enterprise's stored roles, and no role at all
 * means every permission is off.
 */
package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.EntRoleListData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.activitys.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class LibMyRolePermissionsActivity extends BaseActionBarActivity {
    /**
     * Filled in onCreate before initView and initRole run, and read by both of the role lookups.
     */
    private CompareMount mCompareMount;
    private TextView mTv_LibRole;
    private TextView mListView_tv;
    private ImageView mListView_ic;
    private TextView mPreView_tv;
    private ImageView mPreView_ic;
    private TextView mDownLoad_tv;
    private ImageView mDownLoad_ic;
    private TextView mUpLoad_tv;
    private ImageView mUpLoad_ic;
    private TextView mEditor_tv;
    private ImageView mEditor_ic;
    private TextView mDel_tv;
    private ImageView mDel_ic;
    private TextView mLink_tv;
    private ImageView mLink_ic;

    /**
     * Must run before initRole, because initRole and bindRoleView write to these fields.
     */
    private void initView() {
        mTv_LibRole = (TextView) findViewById(R.id.tv_lib_setting_role);
        mListView_tv = (TextView) findViewById(R.id.tv_lib_setting_role_list);
        mPreView_tv = (TextView) findViewById(R.id.tv_lib_setting_role_preview);
        mDownLoad_tv = (TextView) findViewById(R.id.tv_lib_setting_role_download);
        mUpLoad_tv = (TextView) findViewById(R.id.tv_lib_setting_role_upload);
        mEditor_tv = (TextView) findViewById(R.id.tv_lib_setting_role_editor);
        mDel_tv = (TextView) findViewById(R.id.tv_lib_setting_role_del);
        mLink_tv = (TextView) findViewById(R.id.tv_lib_setting_role_link);

        mListView_ic = (ImageView) findViewById(R.id.iv_lib_setting_role_list);
        mPreView_ic = (ImageView) findViewById(R.id.iv_lib_setting_role_preview);
        mDownLoad_ic = (ImageView) findViewById(R.id.iv_lib_setting_role_download);
        mUpLoad_ic = (ImageView) findViewById(R.id.iv_lib_setting_role_upload);
        mEditor_ic = (ImageView) findViewById(R.id.iv_lib_setting_role_editor);
        mDel_ic = (ImageView) findViewById(R.id.iv_lib_setting_role_del);
        mLink_ic = (ImageView) findViewById(R.id.iv_lib_setting_role_link);
    }

    /**
     * Resolves the role name and the permission set, then binds them; both stay blank or default
     * when no lookup succeeds.
     */
    private void initRole() {
        PropertyData data;
        String lib_role = "";
        if (mCompareMount.getEntId() == 0) {
            //个人库 读取缓存
            int mount_type = mCompareMount.getType();
            // The mount type is the lookup key into both maps built from this cache, for the name
            // and for the permissions.
            EntRoleListData entRoleData = YKUtilOffline.getCacheEntRoleDataList();
            if (entRoleData != null && entRoleData.getList() != null) {
                // 获取角色名称
                if (entRoleData.generateRoleMapName().get(mount_type) != null) {
                    lib_role = entRoleData.generateRoleMapName().get(mount_type);
                }
                // 获取个人库的角色权限
                EntRoleData role = entRoleData.generateRoleMap().get(mount_type);
                if (role != null && role.getPropertyData() != null) {
                    data = role.getPropertyData();
                } else {
                    data = getDefaultPermissions();
                }
            } else {
                // Without a cached list, only the empty role name is written and the permission
                // rows keep their layout state.
                mTv_LibRole.setText(lib_role);
                return;
            }
        } else {
            //团队库 判断团队库角色
            data = new PropertyData();
            // For example, a role array [0, 7] gives 7 and goes to the list lookup below, while
            // [0, 0] gives -2.
            int role_id = getEntLibraryRoleId();
            if (role_id != -2) {
                //是-2 不是任何一种角色
                if (role_id == -1) {
                    //-1 拥有者
                    lib_role = getString(R.string.lib_setting_owner_text);
                    data.setFileList(true);
                    data.setFileDelete(true);
                    data.setFileLink(true);
                    data.setFilePreview(true);
                    data.setFileRead(true);
                    data.setFileUpload(true);
                    data.setFileWrite(true);

                } else {
                    //根据团队库的角色ID获取团队库角色名称和相应的权限
                    List<EntRoleData> list = MountDataBaseManager.getInstance().getRoleDatasFromEnt(mCompareMount.getEntId());
                    // The first role whose id equals role_id wins; later duplicates are ignored
                    // because of the break.
                    for (EntRoleData entRole : list) {
                        if (role_id == entRole.getId()) {
                            lib_role = entRole.getName();
                            if (entRole.getPropertyData() != null) {
                                data = entRole.getPropertyData();
                            } else {
                                data = getDefaultPermissions();
                            }
                            break;
                        }
                    }
                }
            } else {
                data = getDefaultPermissions();
            }
        }

        // Each branch that reaches here has assigned data, so bindRoleView always gets a non-null
        // set.
        bindRoleView(data);
        //绑定角色名称
        mTv_LibRole.setText(lib_role);
    }

    /**
     * Returns the first non-zero entry of the role array, or -2 when the array is empty or holds
     * only zeros; it expects getRoleArr to return a non-null list.
     */
    private int getEntLibraryRoleId() {
        ArrayList<Integer> roleArrayList = mCompareMount.getRoleArr();
        if (roleArrayList.size() > 0) {
            for (int id : roleArrayList) {
                if (id != 0) {
                    return id;
                }
            }
        }
        return -2;
    }

    /**
     * Each permission is shown the same way: color_2 text with its icon visible when granted,
     * color_9 text with the icon removed (GONE) when not. The read flag drives the download row
     * and the write flag drives the editor row.
     */
    private void bindRoleView(PropertyData data) {
        if (data.isFileList()) {
            mListView_tv.setTextColor(getResources().getColor(R.color.color_2));
            mListView_ic.setVisibility(View.VISIBLE);
        } else {
            mListView_tv.setTextColor(getResources().getColor(R.color.color_9));
            mListView_ic.setVisibility(View.GONE);
        }
        if (data.isFilePreview()) {
            mPreView_tv.setTextColor(getResources().getColor(R.color.color_2));
            mPreView_ic.setVisibility(View.VISIBLE);
        } else {
            mPreView_tv.setTextColor(getResources().getColor(R.color.color_9));
            mPreView_ic.setVisibility(View.GONE);
        }
        if (data.isFileRead()) {
            mDownLoad_tv.setTextColor(getResources().getColor(R.color.color_2));
            mDownLoad_ic.setVisibility(View.VISIBLE);
        } else {
            mDownLoad_tv.setTextColor(getResources().getColor(R.color.color_9));
            mDownLoad_ic.setVisibility(View.GONE);
        }
        if (data.isFileUpload()) {
            mUpLoad_tv.setTextColor(getResources().getColor(R.color.color_2));
            mUpLoad_ic.setVisibility(View.VISIBLE);
        } else {
            mUpLoad_tv.setTextColor(getResources().getColor(R.color.color_9));
            mUpLoad_ic.setVisibility(View.GONE);
        }
        if (data.isFileWrite()) {
            mEditor_tv.setTextColor(getResources().getColor(R.color.color_2));
            mEditor_ic.setVisibility(View.VISIBLE);
        } else {
            mEditor_tv.setTextColor(getResources().getColor(R.color.color_9));
            mEditor_ic.setVisibility(View.GONE);
        }
        if (data.isFileDelete()) {
            mDel_tv.setTextColor(getResources().getColor(R.color.color_2));
            mDel_ic.setVisibility(View.VISIBLE);
        } else {
            mDel_tv.setTextColor(getResources().getColor(R.color.color_9));
            mDel_ic.setVisibility(View.GONE);
        }
        if (data.isFileLink()) {
            mLink_tv.setTextColor(getResources().getColor(R.color.color_2));
            mLink_ic.setVisibility(View.VISIBLE);
        } else {
            mLink_tv.setTextColor(getResources().getColor(R.color.color_9));
            mLink_ic.setVisibility(View.GONE);
        }
    }

    /**
     * All seven flags are set to false, so a missing or unmatched role shows every row as not
     * granted.
     */
    private PropertyData getDefaultPermissions() {
        PropertyData data = new PropertyData();
        data.setFilePreview(false);
        data.setFileRead(false);
        data.setFileUpload(false);
        data.setFileWrite(false);
        data.setFileDelete(false);
        data.setFileLink(false);
        data.setFileList(false);
        return data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_role);
        setTitle(R.string.lib_setting_role_text);
        int mount_id = getIntent().getIntExtra("mount_id", 0);
        mCompareMount = new CompareMount();
        // Fills mCompareMount in place from the local mount store; if the id is not found, the
        // extra defaults to 0.
        MountDataBaseManager.getInstance().getMount(mount_id, mCompareMount);
        initView();
        initRole();
    }
}
