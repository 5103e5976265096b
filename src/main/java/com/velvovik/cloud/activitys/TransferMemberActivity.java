/*
 * Hands over a contact member's place before deleting them. The member to remove arrives in the
 * launch intent, and the user picks a replacement through the member picker. Confirming sends one
 * delete request that names both members. The picker's choice comes back through onNewIntent, not
 * as an activity result, and the server reply lands in onReceivedData, which closes the screen
 * with RESULT_OK on success. The running request is kept so onDestroy can cancel it.
 */
package com.velvovik.cloud.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

public class TransferMemberActivity extends BaseActionBarActivity implements HttpEngine.DataListener, View.OnClickListener {

    private View mRl_selectBtn;
    private View mRl_okBtn;
    private TextView mTv_memberName;
    /**
     * The replacement chosen in the picker; it stays null until one arrives, and the confirm
     * button checks it before sending anything.
     */
    private MemberData mTransferMemberData;
    /**
     * Enterprise id copied from the member being removed, then passed both to the picker and to
     * the delete request.
     */
    private int mEntId;
    private AsyncTask mRemoveContactMemberTask;
    private MemberData mRemoveMemberData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_transfer_member);
        setTitle(R.string.yk_transfer_member_title);
        Intent intent = getIntent();
        // The launch intent must carry this member, because getEntId is called on it right away.
        mRemoveMemberData = intent.getParcelableExtra("member_data");
        mEntId=mRemoveMemberData.getEntId();
        mRl_selectBtn = findViewById(R.id.transfer_member_select_rl);
        mRl_okBtn = findViewById(R.id.transfer_member_ok_rl);
        mTv_memberName = (TextView) findViewById(R.id.transfer_member_select_name_tv);
        mRl_selectBtn.setOnClickListener(this);
        mRl_okBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRemoveContactMemberTask != null) {
            // Cancels a request still in flight, interrupting its thread if it is running.
            mRemoveContactMemberTask.cancel(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The picker's choice arrives under the same member_data key as the member being removed,
        // but here it only replaces the transfer target and its shown name.
        mTransferMemberData = intent.getParcelableExtra("member_data");
        mTv_memberName.setText(mTransferMemberData.getName());
        super.onNewIntent(intent);
    }

    @Override
    public void onReceivedData(int requestId, Object result, int status) {
        // The loading dialog is dismissed first for every reply, including a no-network reply.
        UtilDialog.dismissLoadingDialog(this);
        // Status 1 is treated as no network. Replies to any other request are ignored.
        if (status == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        switch (requestId) {
            case YKHttpEngine.API_ID_DEL_CONTACT_MEMBER:
                if (result != null) {
                    BaseData baseData = (BaseData) result;
                    // Only code 200 counts as success; any other code shows the server's message
                    // and leaves the screen open for another try.
                    if (baseData.getCode() == 200) {
                        setResult(RESULT_OK);
                        UtilDialog.showNormalToast(R.string.contact_del_successful_toast);
                        finish();
                    } else {
                        UtilDialog.showNormalToast(baseData.getErrorMsg());
                    }
                } else {
                    // A null result without the no-network status is reported as a failure to
                    // reach the server.
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_member_select_rl:
                // The member being removed goes to the picker inside a one-element list under
                // member_in_dialog, and check mode 15 is passed along unchanged.
                ArrayList<MemberData> memberList = new ArrayList<>();
                memberList.add(mRemoveMemberData);
                Intent pick = new Intent(this, MemberSelectActivity.class);
                pick.putExtra("ent_id", mEntId);
                pick.putExtra("member_in_dialog", memberList);
                pick.putExtra("check_mode", 15);
                // No result is requested here; the chosen member is read later in onNewIntent.
                startActivity(pick);
                break;
            case R.id.transfer_member_ok_rl:
                // Until a replacement is chosen, confirming shows only an informational dialog and
                // sends no request.
                if (mTransferMemberData == null) {
                    DialogHelper.build(this)
                            .setMessage(R.string.yk_transfer_member_tip)
                            .setOnPositiveListener(null)
                            .create()
                            .show();
                } else {
                    // The warning names the member being removed, and the request starts only from
                    // the positive button.
                    DialogHelper.build(this)
                            .setMessage(String.format(getString(R.string.yk_transfer_member_warn),mRemoveMemberData.getName()))
                            .setOnNegativeListener(null)
                            .setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                                @Override
                                public void onClick(DialogInterface dialog) {
                                    // The removed member's id is sent as a string and the
                                    // replacement's id as getMemberId returns it; the task is
                                    // stored so onDestroy can cancel it.
                                    mRemoveContactMemberTask = YKHttpEngine.getInstance().delContactMember(mEntId,mRemoveMemberData.getMemberId()+"", mTransferMemberData.getMemberId(), TransferMemberActivity.this);
                                    // The loading dialog is tied to the task and is shown only
                                    // when a task was actually started.
                                    if (mRemoveContactMemberTask != null) UtilDialog.showDialogLoading(TransferMemberActivity.this, getString(R.string.tip_is_loading), mRemoveContactMemberTask);
                                }
                            }).create().show();
                }
                break;
        }
    }

}
