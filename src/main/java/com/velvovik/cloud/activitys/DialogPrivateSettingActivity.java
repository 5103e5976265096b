package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;

import java.util.ArrayList;

/**
 * Settings of a private dialog ("dialogId"): stick to top and do not disturb as for system
 * dialogs, plus the dialog's members, each opening the member's contact detail. Reports
 * RESULT_OK when a setting was changed.
 */
public class DialogPrivateSettingActivity extends DialogSysSettingActivity implements AdapterView.OnItemClickListener {

    private final ArrayList<MemberData> mMembers = new ArrayList<>();
    private ArrayAdapter<String> mMemberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mDialogData == null) {
            return;
        }
        findViewById(R.id.dialog_setting_members_title_tv).setVisibility(View.VISIBLE);
        ListView memberList = (ListView) findViewById(R.id.dialog_setting_members_lv);
        memberList.setVisibility(View.VISIBLE);
        mMemberAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        memberList.setAdapter(mMemberAdapter);
        memberList.setOnItemClickListener(this);
        loadMembers();
    }

    /**
     * The creator of a private dialog is "memberId&memberId"; a dialog with oneself repeats the id.
     */
    private void loadMembers() {
        String creator = mDialogData.getCreator();
        if (creator == null) {
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        for (String idString : creator.split("&")) {
            try {
                int id = Integer.parseInt(idString);
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        for (int id : ids) {
            YKHttpEngine.getInstance().getMemberInfo(mDialogData.getEntId(), id, new HttpEngine.DataListener() {
                @Override
                public void onReceivedData(int requestType, Object result, int errorCode) {
                    if (result instanceof MemberData && !isFinishing()) {
                        MemberData memberData = (MemberData) result;
                        if (memberData.isOK()) {
                            mMembers.add(memberData);
                            mMemberAdapter.add(memberData.getName());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MemberDetailActivity.class);
        intent.putExtra("member_data", mMembers.get(position));
        intent.putExtra("ent_id", mDialogData.getEntId());
        startActivity(intent);
    }

    @Override
    public void finish() {
        if (isSettingChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
