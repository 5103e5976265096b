package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.fragmentitem.ContactCompanyFragment;
import com.velvovik.cloud.views.SelectorViewHelper;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.data.Selectable;

import java.util.ArrayList;

/**
 * Department page of a member picker: hosts ContactCompanyFragment for the department in
 * "group_data" with the picker's "check_mode", "ent_id", selection ("member_datas") and members
 * already present ("member_in_dialog"). On leaving, the whole selection goes back as
 * "member_datas" with RESULT_OK, together with the role index when one was given.
 */
public class ContactCompanyActivity extends BaseActionBarActivity implements SelectorViewHelper.MultiFragmentSelectable<Selectable>,
        SelectorViewHelper.RemoveListener, SelectorViewHelper.RoleAble, View.OnClickListener {

    private static final int REQUEST_SUB_SELECT = 1019;

    private int mCheckMode;
    private int mOrgId;
    private int mGroupId;
    private int mRoleSelectedIndex;
    private FileData mFileData;
    private ArrayList<MemberData> mExistedData;
    private ArrayList<Selectable> mSelectedData = new ArrayList<>();

    private SelectorViewHelper<Selectable> mHelper;
    private ContactCompanyFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_member_select);

        Intent intent = getIntent();
        GroupData groupData = intent.getParcelableExtra("group_data");
        if (groupData != null) {
            setTitle(groupData.getName());
        }
        mCheckMode = intent.getIntExtra("check_mode", 0);
        int entId = intent.getIntExtra("ent_id", 0);
        mOrgId = intent.getIntExtra("org_id", 0);
        mGroupId = intent.getIntExtra("add_group_member_group_id", 0);
        mRoleSelectedIndex = intent.getIntExtra("role_selected_item", -1);
        mFileData = intent.getParcelableExtra("filedata");
        ArrayList<Selectable> selected = intent.getParcelableArrayListExtra("member_datas");
        if (selected != null) {
            mSelectedData.addAll(selected);
        }
        mExistedData = intent.getParcelableArrayListExtra("member_in_dialog");
        if (mExistedData == null) {
            mExistedData = new ArrayList<>();
        }

        LinearLayout container = (LinearLayout) findViewById(R.id.select_container_ll);
        mHelper = new SelectorViewHelper<>(this, this);
        mHelper.initView(container);
        mHelper.bindList(mSelectedData);
        mHelper.setOnConfirmButton(this);
        mHelper.addListener(this, ContactCompanyActivity.class.getSimpleName());

        if (savedInstanceState == null) {
            mFragment = new ContactCompanyFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, mFragment).commit();
        } else {
            mFragment = (ContactCompanyFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        }
        mFragment.bindData(mCheckMode, entId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's views exist from here on; the first call loads, later ones re-sync marks.
        mFragment.bindView();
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

    @Override
    public void refreshSelectedData(ArrayList<Selectable> changeDatas) {
        if (changeDatas != mSelectedData) {
            mSelectedData.clear();
            mSelectedData.addAll(changeDatas);
        }
        mHelper.bindList(mSelectedData);
    }

    @Override
    public void addListener(SelectorViewHelper.RemoveListener removeListener, String key) {
        mHelper.addListener(removeListener, key);
    }

    @Override
    public void onRemove(Selectable t) {
        mSelectedData.remove(t);
        mHelper.bindList(mSelectedData);
    }

    /**
     * The role is chosen on the picker's main page, not here.
     */
    @Override
    public boolean roleSelectable() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SUB_SELECT && resultCode == RESULT_OK && data != null) {
            ArrayList<MemberData> members = data.getParcelableArrayListExtra("member_datas");
            if (members != null) {
                mSelectedData.clear();
                mSelectedData.addAll(members);
                mHelper.bindList(mSelectedData);
                mFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_container_member_selected_confirm_btn) {
            finish();
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("member_datas", mSelectedData);
        if (getIntent().hasExtra("role_selected_item")) {
            data.putExtra("role_selected_item", mRoleSelectedIndex);
        }
        setResult(RESULT_OK, data);
        super.finish();
    }
}
