/*
 * Works like the name editor but for "member_phone". The watcher enables the confirm item only for
 * non-blank text of at most 20 characters, and confirm calls AccountManager2.updatePhone.
 * onReceivedData handles request code 157 and, on code 200, returns the trimmed phone in the
 * result intent. Apart from length, no format check is applied.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.cloud.helper.AccountManager2;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.UtilDialog;

public class UserPhoneModifyActivity extends BaseActionBarActivity implements HttpEngine.DataListener {

    private EditText phoneEdit;
    private String phone;
    private MenuItem confirmMenuItem;
    private AsyncTask requestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_phone_modify_activity);
        setTitle(R.string.user_phone_modify_title);

        phone = getIntent().getStringExtra("member_phone");

        phoneEdit = (EditText) findViewById(R.id.user_phone_modify_et);
        phoneEdit.setText(phone);
        // Puts the caret at the end; the extra must be present, because its length is read here.
        phoneEdit.setSelection(phone.length());

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isEmpty = false;
                boolean phoneSize = false;

                // Length is the only size rule: 20 characters pass and 21 disable confirm. There
                // is no minimum, and the count includes surrounding spaces.
                if (s.length() <= 20) {
                    phoneSize = true;
                }

                if (TextUtils.isEmpty(s.toString().trim())) {
                    isEmpty = true;
                }

                // Whitespace-only text counts as empty and disables confirm.
                if (isEmpty || phoneSize == false) {
                    confirmMenuItem.setEnabled(false);
                } else {
                    confirmMenuItem.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lib_btn, menu);
        confirmMenuItem = menu.findItem(R.id.btn_menu_lib);
        // Starts disabled until an edit passes the checks, so the unchanged incoming number cannot
        // be submitted as it is.
        confirmMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_menu_lib:
                // The trimmed value is both sent to the server and returned to the caller.
                phone = phoneEdit.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    DialogHelper builder = DialogHelper.build(this)
                            .setTitle((CharSequence) getString(R.string.tip))
                            .setMessage(R.string.user_phone_modify_dialog)
                            .setOnPositiveListener((DialogHelper.DialogBtnListener) null);

                    builder.create().show();
                } else {
                    UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), requestTask);
                    AccountManager2 am = AccountManager2.getInstance();
                    // The task is kept so onDestroy can cancel it if the screen closes first.
                    requestTask = am.updatePhone(this, phone);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestTask != null) {
            requestTask.cancel(true);
        }
    }

    @Override
    public void onReceivedData(int requestCode, Object result, int errorCode) {
        // The dialog is dismissed before any branch, so every outcome leaves no loading spinner
        // behind.
        UtilDialog.dismissLoadingDialog(this);

        // errorCode 1 is reported as no network and is checked before the request code; replies
        // with any code other than 157 are ignored.
        if (errorCode == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
        } else if (requestCode == 157) {
            if (result != null) { //请求完成
                BaseData resultData = (BaseData) result;

                // Only code 200 counts as success: the trimmed phone is returned with RESULT_OK
                // and the screen closes; other codes show the server's error message.
                if (resultData.getCode() == 200) {//成功,返回手机号
                    Intent i = new Intent();
                    i.putExtra("member_phone", phone);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    UtilDialog.showNormalToast(resultData.getErrorMsg());
                }
            } else {//连接失败.
                // A null result with no error code is reported as a failure to reach the server.
                UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            }
        }
    }
}
