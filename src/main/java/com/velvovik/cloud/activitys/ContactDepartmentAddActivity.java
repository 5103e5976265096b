package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.fragmentitem.EntContactFragment;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.UtilDialog;

/**
 * Creates a department in the enterprise contacts ("ent_id"), under "group_id" when given and at
 * the top level otherwise.
 */
public class ContactDepartmentAddActivity extends BaseActionBarActivity implements HttpEngine.DataListener {

    private int mEntId;
    private int mParentGroupId;
    private EditText mEt_name;
    private AsyncTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_contact_department_add);
        setTitle(R.string.yk_contact_department_add_title);
        mEntId = getIntent().getIntExtra("ent_id", 0);
        mParentGroupId = getIntent().getIntExtra("group_id", 0);
        mEt_name = (EditText) findViewById(R.id.contact_department_add_name_et);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lib_btn, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_menu_lib) {
            String name = mEt_name.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                mEt_name.setError(getString(R.string.yk_contact_department_name_hint));
            } else {
                mTask = YKHttpEngine.getInstance().addContactGroup(mEntId, mParentGroupId, name, this);
                if (mTask != null) UtilDialog.showDialogLoading(this, getString(R.string.tip_is_loading), mTask);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceivedData(int requestId, Object data, int httpStatus) {
        UtilDialog.dismissLoadingDialog(this);
        if (httpStatus == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        if (requestId != YKHttpEngine.API_ID_ADD_CONTACT_GROUP) {
            return;
        }
        if (data == null) {
            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            return;
        }
        GroupData groupData = (GroupData) data;
        if (groupData.isOK()) {
            UtilDialog.showNormalToast(R.string.contact_add_successful_toast);
            EntContactFragment.notifyEntContactFragment(this);
            setResult(RESULT_OK);
            finish();
        } else {
            UtilDialog.showNormalToast(groupData.getErrorMsg());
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
