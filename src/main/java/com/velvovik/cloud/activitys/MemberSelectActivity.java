/*
 * Collects members chosen across the contact pages and, on confirm, turns their ids into a
 * comma-joined string or an id list for the action named by the check mode. The selection list is
 * owned here and shared by reference. The selector strip, the contact fragment and the sub-pages
 * read it through the MultiFragmentSelectable getters. They change it through refreshSelectedData,
 * onRemove or a returned result. The chosen role index is kept here as well. Network work for
 * modes 1 and 2 goes to MemberSelectHelper, whose request is closed in onDestroy.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.velvovik.cloud.R;
import com.velvovik.cloud.callhelper.MemberSelectHelper;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.fragmentitem.ContactFragment;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.views.SelectorViewHelper;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * Member picker over the contact tabs (ContactFragment). The chosen members show in the selector
 * strip, and confirming acts by "check_mode": 1 adds them to the library of "mount_id" with a
 * chosen role, 2 adds them to the contact department "add_group_member_group_id", 3 sends
 * "filedata" to them. In mode 15 a tap on a member picks the successor for TransferMemberActivity.
 * Members in "member_in_dialog" are shown as already present.
 */
public class MemberSelectActivity extends BaseActionBarActivity implements SelectorViewHelper.MultiFragmentSelectable<Selectable>,
        SelectorViewHelper.RemoveListener, SelectorViewHelper.RoleAble, View.OnClickListener {

    /**
     * Request codes for the role picker and for the department or library pages.
     */
    private static final int REQUEST_ROLE_SELECT = 1016;
    private static final int REQUEST_SUB_SELECT = 1019;

    private int mCheckMode;
    private int mEntId;
    private int mOrgId;
    private int mGroupId;
    private FileData mFileData;
    /**
     * Members passed in as already present; never null after onCreate.
     */
    private ArrayList<MemberData> mExistedData;
    /**
     * One list instance for the activity's whole life: changes are copied into it, never swapped
     * for a new list, so references handed out by getSelectDatas stay valid.
     */
    private ArrayList<Selectable> mSelectedData = new ArrayList<>();
    private ArrayList<EntRoleData> mEntRoles = new ArrayList<>();
    /**
     * -1 means no role chosen, a value of 0 or more indexes mEntRoles, and -2 makes roleSelectable
     * false.
     */
    private int mRoleSelectedIndex = -1;

    private SelectorViewHelper<Selectable> mHelper;
    private MemberSelectHelper mMemberSelectHelper = new MemberSelectHelper();
    private ContactFragment mContactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_member_select);
        setTitle(R.string.yk_member_select_title);

        Intent intent = getIntent();
        mCheckMode = intent.getIntExtra("check_mode", 0);
        mEntId = intent.getIntExtra("ent_id", 0);
        mGroupId = intent.getIntExtra("add_group_member_group_id", 0);
        mFileData = intent.getParcelableExtra("filedata");
        mExistedData = intent.getParcelableArrayListExtra("member_in_dialog");
        if (mExistedData == null) {
            mExistedData = new ArrayList<>();
        }
        // A library id overrides the ent_id extra: the stored mount supplies both enterprise and
        // organisation ids, so mount 5 in enterprise 12 sets mEntId to 12 even if ent_id was 0.
        int mountId = intent.getIntExtra("mount_id", 0);
        if (mountId != 0) {
            CompareMount compareMount = new CompareMount();
            MountDataBaseManager.getInstance().getMount(mountId, compareMount);
            mEntId = compareMount.getEntId();
            mOrgId = compareMount.getOrgId();
        }
        // Roles are loaded only for mode 1, the one mode that asks for a role; other modes keep
        // the empty list.
        if (mCheckMode == 1 && mEntId > 0) {
            mEntRoles = MountDataBaseManager.getInstance().getRoleDatasFromEnt(mEntId);
        }

        LinearLayout container = (LinearLayout) findViewById(R.id.select_container_ll);
        mHelper = new SelectorViewHelper<>(this, this);
        mHelper.initView(container);
        mHelper.bindList(mSelectedData);
        mHelper.setOnConfirmButton(this);
        mHelper.addListener(this, MemberSelectActivity.class.getSimpleName());
        container.findViewById(R.id.select_container_role_ll).setOnClickListener(this);

        // On recreation the fragment manager has already restored the fragment, so only its
        // reference is looked up; adding again would stack a second copy.
        if (savedInstanceState == null) {
            mContactFragment = new ContactFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("check_mode", mCheckMode);
            arguments.putInt("ent_id", mEntId);
            mContactFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, mContactFragment).commit();
        } else {
            mContactFragment = (ContactFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        }
    }

    @Override
    public ArrayList<MemberData> getExistedtDatas() {
        return mExistedData;
    }

    @Override
    public FileData getFileData() {
        return mFileData;
    }

    @Override
    public int getOrgId() {
        return mOrgId;
    }

    @Override
    public int getGroupId() {
        return mGroupId;
    }

    @Override
    public int getRoleSelectedIndex() {
        return mRoleSelectedIndex;
    }

    @Override
    public ArrayList<Selectable> getSelectDatas() {
        return mSelectedData;
    }

    /**
     * The pages usually hand back this activity's own list; another list replaces its contents.
     */
    @Override
    public void refreshSelectedData(ArrayList<Selectable> changeDatas) {
        if (changeDatas != mSelectedData) {
            mSelectedData.clear();
            mSelectedData.addAll(changeDatas);
        }
        // Rebinds even when the same list came back, since the page then changed its contents in
        // place.
        mHelper.bindList(mSelectedData);
    }

    @Override
    public void addListener(SelectorViewHelper.RemoveListener removeListener, String key) {
        mHelper.addListener(removeListener, key);
    }

    @Override
    public void onRemove(Selectable t) {
        // Removal goes by equals on the Selectable; the strip is redrawn from the list afterwards.
        mSelectedData.remove(t);
        mHelper.bindList(mSelectedData);
    }

    @Override
    public boolean roleSelectable() {
        // In mode 1 both -1 and a real index still allow choosing; only -2 turns role choice off.
        return mCheckMode == 1 && mRoleSelectedIndex != -2;
    }

    /**
     * Out-of-range values such as -1 and -2 are stored but leave the strip title unchanged.
     */
    private void setRoleIndex(int index) {
        mRoleSelectedIndex = index;
        if (index > -1 && index < mEntRoles.size()) {
            mHelper.setTitle(mEntRoles.get(index).getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ROLE_SELECT:
                if (resultCode == RESULT_OK && data != null) {
                    setRoleIndex(data.getIntExtra("role_selected_item", -1));
                }
                break;
            case REQUEST_SUB_SELECT:
                // A department or library page returns the whole selection and the chosen role.
                if (resultCode == RESULT_OK && data != null) {
                    // The returned list replaces the selection rather than merging into it; if no
                    // list comes back, the current selection stays.
                    ArrayList<MemberData> members = data.getParcelableArrayListExtra("member_datas");
                    if (members != null) {
                        mSelectedData.clear();
                        mSelectedData.addAll(members);
                        mHelper.bindList(mSelectedData);
                    }
                    if (data.hasExtra("role_selected_item")) {
                        setRoleIndex(data.getIntExtra("role_selected_item", -1));
                    }
                    // The same result is passed on to the contact fragment as well.
                    if (mContactFragment != null) {
                        mContactFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_container_role_ll:
                Intent roleIntent = new Intent(this, RoleSelectedActivity.class);
                // Hands over all roles of the enterprise; the index that comes back is used
                // against this same list in setRoleIndex.
                roleIntent.putExtra("role_datas", mEntRoles);
                startActivityForResult(roleIntent, REQUEST_ROLE_SELECT);
                break;
            case R.id.select_container_member_selected_confirm_btn:
                // Only MemberData entries become ids; other Selectable kinds in the list are
                // skipped.
                ArrayList<Integer> ids = new ArrayList<>();
                for (Selectable selectable : mSelectedData) {
                    if (selectable instanceof MemberData) {
                        ids.add(((MemberData) selectable).getMemberId());
                    }
                }
                String memberIds = joinIds(ids);
                switch (mCheckMode) {
                    case 1:
                        // In mode 1 a role must be chosen unless role choice is off; with -2 the
                        // role id sent is 0.
                        if (roleSelectable() && mRoleSelectedIndex < 0) {
                            UtilDialog.showNormalToast(R.string.tip_select_a_role);
                            return;
                        }
                        // For example, index 1 over roles with ids 4 and 9 sends role id 9.
                        int roleId = mRoleSelectedIndex > -1 ? mEntRoles.get(mRoleSelectedIndex).getId() : 0;
                        mMemberSelectHelper.addLibraryMember(this, mEntId, mOrgId, memberIds, roleId);
                        break;
                    case 2:
                        mMemberSelectHelper.addGroupMember(this, mEntId, mGroupId, memberIds);
                        break;
                    // Mode 3 sends nothing itself: it passes the raw id list and the file to the
                    // permissions screen. Any other mode does nothing on confirm.
                    case 3:
                        Intent intent = new Intent(this, EntLibraryFilePermissionsActivity.class);
                        intent.putExtra("filedata", mFileData);
                        intent.putExtra("send_file_type", getIntent().getIntExtra("send_file_type", 0));
                        intent.putExtra("member_ids", ids);
                        startActivity(intent);
                        break;
                }
                break;
        }
    }

    /**
     * Joins ids with commas: 3, 7 and 9 give "3,7,9".
     */
    private static String joinIds(ArrayList<Integer> ids) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(ids.get(i));
        }
        return builder.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any request the helper still has open.
        mMemberSelectHelper.closeRequest();
    }
}
