package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.fragmentitem.EntContactFragment;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

/**
 * Adds a member to the enterprise contacts ("ent_id") by email. The email is first checked
 * against the contacts; a new one is then added with the given name, phone and password.
 */
public class ContactMemberAddEmailActivity extends BaseActionBarActivity implements HttpEngine.DataListener {

    private int mEntId;
    private EditText mEt_email;
    private EditText mEt_name;
    private EditText mEt_phone;
    private EditText mEt_password;
    private AsyncTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_contact_member_add);
        setTitle(R.string.yk_contact_member_add_title);
        mEntId = getIntent().getIntExtra("ent_id", 0);
        mEt_email = (EditText) findViewById(R.id.contact_member_add_email_et);
        mEt_name = (EditText) findViewById(R.id.contact_member_add_name_et);
        mEt_phone = (EditText) findViewById(R.id.contact_member_add_phone_et);
        mEt_password = (EditText) findViewById(R.id.contact_member_add_password_et);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lib_btn, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_menu_lib) {
            String email = mEt_email.getText().toString().trim();
            if (!Util.isEmail(email)) {
                mEt_email.setError(getString(R.string.tip_invalid_email));
            } else if (TextUtils.isEmpty(mEt_name.getText().toString().trim())) {
                mEt_name.setError(getString(R.string.tip_input_username));
            } else {
                mTask = YKHttpEngine.getInstance().checkExistMember(mEntId, email, this);
                if (mTask != null) UtilDialog.showDialogLoading(this, getString(R.string.tip_is_loading), mTask);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceivedData(int requestId, Object data, int httpStatus) {
        if (httpStatus == 1) {
            UtilDialog.dismissLoadingDialog(this);
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        if (data == null) {
            UtilDialog.dismissLoadingDialog(this);
            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            return;
        }
        MemberData memberData = (MemberData) data;
        if (!memberData.isOK()) {
            UtilDialog.dismissLoadingDialog(this);
            UtilDialog.showNormalToast(memberData.getErrorMsg());
            return;
        }
        switch (requestId) {
            case YKHttpEngine.API_ID_CONTACT_CHECK_EXIST_MEMBER:
                if (memberData.isExist()) {
                    UtilDialog.dismissLoadingDialog(this);
                    UtilDialog.showNormalToast(R.string.yk_contact_member_exist_tip);
                } else {
                    mTask = YKHttpEngine.getInstance().addContactMember(mEntId,
                            mEt_name.getText().toString().trim(), "",
                            mEt_email.getText().toString().trim(),
                            mEt_phone.getText().toString().trim(),
                            mEt_password.getText().toString(), 0, 0, this);
                }
                break;
            case YKHttpEngine.API_ID_ADD_CONTACT_MEMBER:
                UtilDialog.dismissLoadingDialog(this);
                UtilDialog.showNormalToast(R.string.contact_add_successful_toast);
                EntContactFragment.notifyEntContactFragment(this);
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
