/*
 * A password-change screen: the user types the old password, a new one and a confirmation, and the
 * result comes back through onReceivedData as this activity's HttpEngine.DataListener. The name of
 * the first account of the app's type is read once in onCreate, and the new-password rules check
 * against it. Watchers on the new and confirm fields turn the OK menu item on and off, and that
 * item exists only after onCreateOptionsMenu. On submit, the old password goes through
 * Util.convert2MD532 and YKHttpEngine.changeUserPassword sends both. When opened for a first-login
 * password edit, back is blocked until the change succeeds.
 */
package com.velvovik.cloud.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class UserPasswordModifyActivity extends BaseActionBarActivity implements HttpEngine.DataListener {

    /**
     * The task returned by changeUserPassword, which is also passed to the loading dialog.
     */
    private AsyncTask mPswChangeTask;
    /**
     * Assigned only in onCreateOptionsMenu and starts disabled. The text watchers toggle it, so
     * submitting needs valid input first.
     */
    private MenuItem mOkBtn;

    @BindView(R.id.old_password_et) EditText mOldPsw_et;
    @BindView(R.id.new_password_et) EditText mNewPsw_et;
    @BindView(R.id.confirm_password_et) EditText mConfirmPsw_et;
    private Account mAccount;

    private AccountManager mAccountManager;
    /**
     * Stays null when no account of the type exists, so the "equals account name" rule then never
     * matches.
     */
    private String accountName;

    /**
     * When true, back shows a non-cancelable tip instead of finishing. A successful change also
     * clears the edit-password flag in the stored account info.
     */
    private boolean isInitialPasswordEdit;

    /**
     * Shared by the hardware back key (onKeyUp) and the action bar home button.
     */
    public void onBackEvent() {
        if(isInitialPasswordEdit){
            showInitialPasswordEditTip();
        }else{
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_modify_activity);
        ButterKnife.bind(this);
        setTitle(R.string.main_setting_password_title);
        // The extra key is read exactly as spelled, and it defaults to false when absent.
        isInitialPasswordEdit = getIntent().getBooleanExtra("frist_login_edit_passworg",false);
        mAccountManager = AccountManager.get(this);
        // FLAG_SECURE keeps the window contents out of screenshots and non-secure displays while
        // passwords are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Only the first matching account is used; any others are ignored.
        Account[] accounts = mAccountManager.getAccountsByType("com.velvovik.yunku3");
        if (null != accounts && accounts.length > 0) {
            mAccount = new Account(accounts[0].name, "com.velvovik.yunku3");
            accountName = mAccount.name;
        }
        mOldPsw_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mNewPsw_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rules checked in order: empty, shorter than 6, contains a space, equal to the
                // account name. Only the first failing rule's error is shown; for example "ab c"
                // shows tip one (length), not tip two.
                boolean isNull = TextUtils.isEmpty(charSequence.toString());
                boolean lt6 = charSequence.length() < 6;
                boolean containBlank = charSequence.toString().contains(" ");
                boolean contentPhoneNum = charSequence.toString().equals(accountName);
                if (isNull) {
                    // An empty field shows no error, yet isNull still keeps the button disabled
                    // below.
                    mNewPsw_et.setError(null);
                } else if (lt6) {
                    mNewPsw_et.setError(getString(R.string.yk_user_password_error_tip_one));
                } else if (containBlank) {
                    mNewPsw_et.setError(getString(R.string.yk_user_password_error_tip_two));
                } else if (contentPhoneNum) {
                    mNewPsw_et.setError(getString(R.string.yk_user_password_error_tip_three));
                }
                // Enabled only if all four rules pass. For example "abc123" with an account name
                // that differs is 6 long with no space, so the button turns on.
                mOkBtn.setEnabled(!(isNull || lt6 || containBlank || contentPhoneNum));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mConfirmPsw_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean isNull = TextUtils.isEmpty(charSequence.toString());
                // This checks for emptiness and the new password rules. Whether it equals the new
                // password is checked on submit.
                String newPsw = mNewPsw_et.getText().toString();
                // Uses the raw, untrimmed new-password text, while submit compares trimmed values.
                mOkBtn.setEnabled(!isNull && newPsw.length() >= 6 && !newPsw.contains(" ")
                        && !newPsw.equals(accountName));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lib_btn, menu);
        mOkBtn = menu.findItem(R.id.btn_menu_lib);
        mOkBtn.setTitle(R.string.ok);
        mOkBtn.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key-up so super never finishes the activity directly; onBackEvent
        // decides instead.
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackEvent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_menu_lib:
                // All three values are trimmed, so a confirmation of "abc123 " still matches a new
                // password "abc123".
                String oldPsw = mOldPsw_et.getText().toString().trim();
                String newPsw = mNewPsw_et.getText().toString().trim();
                String confirmPsw = mConfirmPsw_et.getText().toString().trim();

                // Shows a tip and breaks, so the call falls through to super.onOptionsItemSelected
                // without sending anything.
                if (TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw) || TextUtils.isEmpty(confirmPsw)) {
                    DialogHelper.build(this).setTitle(getString(R.string.tip))
                            .setMessage(R.string.password_change_tip_empty)
                            .setOnPositiveListener(null)
                            .create().show();
                    break;
                }

                if (!newPsw.equals(confirmPsw)) {
                    DialogHelper.build(this).setTitle(getString(R.string.tip))
                            .setMessage(R.string.password_change_tip_differ)
                            .setOnPositiveListener(null)
                            .create().show();
                    break;
                }
                // Only the old password is converted; the new password is sent as typed after
                // trimming.
                oldPsw = Util.convert2MD532(oldPsw);
                // Passes this as listener, so the outcome arrives in onReceivedData.
                mPswChangeTask = YKHttpEngine.getInstance().changeUserPassword(this, oldPsw, newPsw);
                // Offline the task is null and onReceivedData has already run, so no dialog shows.
                if (mPswChangeTask != null) UtilDialog.showDialogLoading(this, getString(R.string.tip_is_loading), mPswChangeTask);
                break;
            case android.R.id.home:
                onBackEvent();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceivedData(int requestType, Object response, int errorType) {
        // Dismissed first so the loading dialog goes away on every path, including the early
        // network-error return.
        UtilDialog.dismissLoadingDialog(this);
        // 1: network error
        if (errorType == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        // Only the password-change request is handled; other request types are ignored after the
        // dialog closes.
        if (requestType == YKHttpEngine.API_ID_CHANGE_USER_PASSWORD) {
            if (response != null) {
                BaseData baseData = (BaseData) response;
                if (baseData.getCode() == 200) {
                     // Marks the cached account info as no longer needing a password edit and
                     // stores it through YKUtilOffline, before the activity finishes.
                     if(isInitialPasswordEdit){
                         AccountInfoData infoData = YKHttpEngine.getInstance().getAccountInfoData();
                         infoData.setEditPassword(false);
                         YKUtilOffline.setUserInfoData(infoData);
                     }
                    UtilDialog.showNormalToast(R.string.contact_modify_successful_toast);
                    finish();
                } else {
                    // A non-200 code shows the server's message and keeps the screen open for
                    // another try.
                    UtilDialog.showNormalToast(baseData.getErrorMsg());
                }
            } else {
                // A null response without a network error counts as a server connection failure.
                UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            }
        }
    }

    /**
     * 显示首次登录修改密码提示
     */
    private void showInitialPasswordEditTip() {
        // Not cancelable, so only the positive button closes it, and the activity stays open.
        DialogHelper.build(this).setMessage(R.string.yk_edit_password_tip_content)
                .setCancelable(false)
                .setOnPositiveListener(null)
                .create().show();
    }
}
