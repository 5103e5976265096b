/*
 * Edits the member name passed in as "member_name" and returns the new value in a result intent
 * under the same key. Each keystroke is validated, setting an error on the field and enabling the
 * menu's confirm item only for a non-blank name that passes Util.isValidName, is not all digits
 * and is 2 to 32 characters long. Confirm calls AccountManager2.updateName with this activity as
 * listener, and onReceivedData handles the reply for request code 153. The running task is
 * cancelled in onDestroy.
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
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.regex.Pattern;

public class UserNameModifyActivity extends BaseActionBarActivity implements HttpEngine.DataListener {

    private EditText nameEdit;
    /**
     * Holds the incoming name at first, then the trimmed text sent to the server, which is what
     * the result intent returns.
     */
    private String name;
    private MenuItem modifyMenuItem;
    private AsyncTask requestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_name_modify_activity);
        setTitle(R.string.user_name_modify_title);

        name = getIntent().getStringExtra("member_name");

        nameEdit = (EditText) findViewById(R.id.user_name_modify_et);
        nameEdit.setText(name);
        // Puts the caret at the end; the extra must be present, because its length is read here.
        nameEdit.setSelection(name.length());

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isNameValid = Util.isValidName(s.toString());
                boolean isEmpty = false;
                boolean nameSize = false;

                // Length is counted before trimming, so "  ab" counts as 4 and passes, while "a"
                // fails.
                if (s.length() <= 32 && s.length() >= 2) {
                    nameSize = true;
                }

                if (TextUtils.isEmpty(s.toString().trim())) {
                    isEmpty = true;
                }

                // Digits-only names such as "12345" are rejected even if they pass isValidName.
                boolean isFullNumStr = Pattern.compile("^[0-9]+$").matcher(s.toString()).matches();

                // Checks run in the order blank, invalid characters, all digits, length, and only
                // the first failure sets an error; blank input clears the error instead.
                if (isEmpty) {
                    nameEdit.setError(null);
                } else if (!isNameValid) {
                    nameEdit.setError(getString(R.string.yk_user_name_error_tip_two));
                } else if (isFullNumStr) {
                    nameEdit.setError(getString(R.string.yk_user_name_error_tip_three));
                } else if (!nameSize) {
                    nameEdit.setError(getString(R.string.yk_user_name_error_tip));
                }

                // Text can change before onCreateOptionsMenu has created the item, and then only
                // the error is updated.
                if (modifyMenuItem == null) {
                    return;
                }

                // The same four checks gate the confirm item, so it is disabled whenever any one
                // of them fails.
                if (isEmpty || nameSize == false || !isNameValid || isFullNumStr) {
                    modifyMenuItem.setEnabled(false);
                } else {
                    modifyMenuItem.setEnabled(true);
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
        modifyMenuItem = menu.findItem(R.id.btn_menu_lib);
        // Starts disabled until an edit passes validation, so the unchanged incoming name cannot
        // be submitted as it is.
        modifyMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_menu_lib:
                // The trimmed text is both sent to the server and returned to the caller.
                name = nameEdit.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    DialogHelper builder = DialogHelper.build(this)
                            .setTitle((CharSequence) getString(R.string.tip))
                            .setMessage(R.string.user_name_modify_dialog)
                            .setOnPositiveListener((DialogHelper.DialogBtnListener) null);

                    builder.create().show();
                } else {
                    AccountManager2 am = AccountManager2.getInstance();
                    // The returned task is kept so that the loading dialog can be tied to it and
                    // onDestroy can cancel it.
                    requestTask = am.updateName(this, name);
                    // Offline no task starts and onReceivedData has already run.
                    if (requestTask != null) {
                        UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), requestTask);
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceivedData(int requestCode, Object result, int errorCode) {
        // The dialog is dismissed first, so every outcome, including errors, leaves no loading
        // spinner behind.
        UtilDialog.dismissLoadingDialog(this);

        // errorCode 1 is reported as no network and is checked before the request code.
        if (errorCode == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
        } else if (requestCode == 153) {
            if (result != null) { //请求完成
                BaseData resultData = (BaseData) result;

                // Only code 200 counts as success: the trimmed name is returned with RESULT_OK and
                // the screen closes; other codes show the server's error message.
                if (resultData.getCode() == 200) {//成功,返回用户名称
                    Intent i = new Intent();
                    i.putExtra("member_name", name);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestTask != null) {
            // cancel(true) also allows the task's running thread to be interrupted.
            requestTask.cancel(true);
        }
    }
}
