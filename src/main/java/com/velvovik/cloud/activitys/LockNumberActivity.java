/*
 * Collects a four-digit numeric lock code through four one-character boxes, in the mode given by
 * the "number_pwd_status" extra. onCreate loads the saved wrong-entry count and the mode, then
 * showSettingPassword attaches this activity's focus and key listeners and the shared
 * passwordWatcher to the boxes. The watcher moves focus from box to box as characters arrive. When
 * the fourth box gets text, it acts on the stored status: it either checks the entry against the
 * saved code or collects a new code twice through savePassword. Each wrong entry raises
 * mErrorCount, which is saved through YKConfig, and reaching MAX_ERROR_COUNT calls YKUtil.logOut
 * and closes the screen.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class LockNumberActivity extends BaseActionBarActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * Wrong entries allowed before logout. With a saved count of 3, the next miss makes 4 and the
     * toast reports 1 try left; the miss after that reaches 5 and logs out.
     */
    private static final int MAX_ERROR_COUNT = 5;
    /**
     * The cancel, change and number-to-pattern modes check the saved code, while input and
     * pattern-to-number collect a new one.
     */
    public static final int STATUS_CANCEL_PWD = 0;
    public static final int STATUS_CHANGE_PWD = 1;
    public static final int STATUS_INPUT_PWD = 2;
    public static final int STATUS_CHANGE_NUMBER_TO_PATTERN = 3;
    public static final int STATUS_CHANGE_PATTERN_TO_NUMBER = 4;

    /**
     * First entry of a new code; while it is empty, savePassword treats the next full entry as the
     * first of the pair.
     */
    private String password;
    private String password2;
    private LinearLayout mCancel;
    /**
     * Loaded from YKConfig in onCreate and saved after every miss, so closing and reopening the
     * screen does not reset the remaining tries.
     */
    private int mErrorCount;



    private int mHandleType = -1;
    /**
     * Mode the watcher switches on. It stays -1 when showSettingPassword returns early, and in
     * that case no listeners are attached at all.
     */
    private int status = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_number);
        this.setTitle(R.string.lock_number_setting_title);
        mCancel = (LinearLayout) this.findViewById(R.id.ll_lock_number_cancel);
        mCancel.setOnClickListener(this);
        mErrorCount = YKConfig.getErrorCount(this);
        // A missing extra gives -1, which matches no case in either switch, so a full entry then
        // does nothing.
        mHandleType = getIntent().getIntExtra("number_pwd_status", -1);
        showSettingPassword(mHandleType);
        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Only the cancel row is registered with this click listener.
        switch (view.getId()) {
            case R.id.ll_lock_number_cancel:
                this.finish();
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean has) {
        if (has) {
            // Relies on the four box ids being numerically ordered from pwd_et1 to pwd_et4.
            if (view.getId() >= R.id.pwd_et1 && view.getId() <= R.id.pwd_et4) {
                EditText et = (EditText) findViewById(view.getId());
                et.setText("");
            }
        }
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Returning false leaves all key handling, such as deleting, to the EditText itself.
        return false;
    }

    /**
     * Prepares the four digit inputs for the given status; cancel and change
     * require an existing password lock.
     *
     * @param status
     */
    public void showSettingPassword(final int status) {
        // Cancel and change need an existing code. If YKConfig reports no password lock, the
        // method returns before any listener is attached, so the boxes stay inert.
        if ((status == STATUS_CHANGE_PWD || status == STATUS_CANCEL_PWD) &&
                !YKConfig.getSettingPassWordLock(LockNumberActivity.this)) {
            return;
        }
        this.status = status;
        final EditText et1 = (EditText) findViewById(R.id.pwd_et1);
        final EditText et2 = (EditText) findViewById(R.id.pwd_et2);
        final EditText et3 = (EditText) findViewById(R.id.pwd_et3);
        final EditText et4 = (EditText) findViewById(R.id.pwd_et4);

        TextView tvSettingPassword = (TextView) findViewById(R.id.enter_password_tv);
        et1.setOnFocusChangeListener(this);
        et2.setOnFocusChangeListener(this);
        et3.setOnFocusChangeListener(this);
        et4.setOnFocusChangeListener(this);
        // One watcher instance serves all four boxes, and it tells which box changed by which one
        // has focus.
        et1.addTextChangedListener(passwordWatcher);
        et2.addTextChangedListener(passwordWatcher);
        et3.addTextChangedListener(passwordWatcher);
        et4.addTextChangedListener(passwordWatcher);
        et1.setOnKeyListener(this);
        et2.setOnKeyListener(this);
        et3.setOnKeyListener(this);
        et4.setOnKeyListener(this);

        switch (status) {
            case STATUS_CANCEL_PWD:
            case STATUS_CHANGE_PWD:
                tvSettingPassword.setText(R.string.title_input_password);
                break;
            case STATUS_INPUT_PWD:
                tvSettingPassword.setText(R.string.tip_input_new_password);
                // Empty password makes the next full entry the first of the new pair.
                password = "";
            default:
                break;
        }

        // The watcher's focus chain assumes entry starts in the first box.
        et1.requestFocus();


    }

    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            final EditText et1 = (EditText) findViewById(R.id.pwd_et1);
            final EditText et2 = (EditText) findViewById(R.id.pwd_et2);
            final EditText et3 = (EditText) findViewById(R.id.pwd_et3);
            final EditText et4 = (EditText) findViewById(R.id.pwd_et4);
            // Empty text comes only from clears (focus change, reset after a miss, savePassword),
            // so clears never advance focus or submit.
            if (!text.equals("")) {
                // Typing "1", "2" and "3" leaves focus on et4; the fourth character then triggers
                // the mode's action.
                if (et1.isFocused()) {
                    et2.requestFocus();
                } else if (et2.isFocused()) {
                    et3.requestFocus();
                } else if (et3.isFocused()) {
                    et4.requestFocus();
                } else if (et4.isFocused()) {
                    switch (status) {
                        case STATUS_CANCEL_PWD:
                            // On a match the saved code becomes an empty string, the count resets,
                            // and UserSecurityActivity is brought back with "screen_psw_close"
                            // set.
                            if (confirmPassword()) {
                                YKConfig.saveSettingPasswordLockPwd(LockNumberActivity.this, "");
                                YKConfig.saveErrorCount(LockNumberActivity.this, 0);
                                Intent intent = new Intent(LockNumberActivity.this, UserSecurityActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("screen_psw_close", true);
                                startActivity(intent);
                            } else {
                                // Miss handling is repeated in the same form for all three
                                // checking modes.
                                mErrorCount++;
                                if (mErrorCount < MAX_ERROR_COUNT) {
                                    // Clearing all boxes and refocusing et1 restarts entry; these
                                    // clears do not retrigger the watcher.
                                    et1.setText("");
                                    et2.setText("");
                                    et3.setText("");
                                    et4.setText("");
                                    et1.requestFocus();
                                    // Remaining tries are MAX_ERROR_COUNT minus the count; for
                                    // example, a count of 2 shows "3".
                                    UtilDialog.showTopToast(LockNumberActivity.this,
                                            String.format(getString(R.string.format_incorrect_password),
                                                    (MAX_ERROR_COUNT - mErrorCount) + ""));
                                    YKConfig.saveErrorCount(LockNumberActivity.this, mErrorCount);
                                } else {
                                    //注销账号
                                    YKUtil.logOut(LockNumberActivity.this, true);
                                    finish();
                                }
                            }
                            break;
                        case STATUS_CHANGE_PWD:
                            if (confirmPassword()) {
                                YKConfig.saveErrorCount(LockNumberActivity.this, 0);
                                // Reopens this activity in STATUS_INPUT_PWD to collect the new
                                // code; this instance is not finished here.
                                Intent intent = new Intent(LockNumberActivity.this, LockNumberActivity.class);
                                intent.putExtra("number_pwd_status", LockNumberActivity.STATUS_INPUT_PWD);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                mErrorCount++;
                                if (mErrorCount < MAX_ERROR_COUNT) {
                                    et1.setText("");
                                    et2.setText("");
                                    et3.setText("");
                                    et4.setText("");
                                    et1.requestFocus();
                                    UtilDialog.showTopToast(LockNumberActivity.this,
                                            String.format(getString(R.string.format_incorrect_password),
                                                    (MAX_ERROR_COUNT - mErrorCount) + ""));
                                    YKConfig.saveErrorCount(LockNumberActivity.this, mErrorCount);
                                } else {
                                    //注销账号
                                    YKUtil.logOut(LockNumberActivity.this, true);
                                    finish();
                                }
                            }
                            break;
                        case STATUS_CHANGE_NUMBER_TO_PATTERN:
                            if (confirmPassword()) {
                                YKConfig.saveErrorCount(LockNumberActivity.this, 0);
                                // After a match, opens LockPatternActivity with
                                // ACTION_CREATE_PATTERN and finishes this screen right after
                                // starting it.
                                Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, LockNumberActivity.this,
                                        LockPatternActivity.class);
                                startActivityForResult(intent, 4);
                                finish();
                            } else {
                                mErrorCount++;
                                if (mErrorCount < MAX_ERROR_COUNT) {
                                    et1.setText("");
                                    et2.setText("");
                                    et3.setText("");
                                    et4.setText("");
                                    et1.requestFocus();
                                    UtilDialog.showTopToast(LockNumberActivity.this,
                                            String.format(getString(R.string.format_incorrect_password),
                                                    (MAX_ERROR_COUNT - mErrorCount) + ""));
                                    YKConfig.saveErrorCount(LockNumberActivity.this, mErrorCount);
                                } else {
                                    //注销账号
                                    YKUtil.logOut(LockNumberActivity.this, true);
                                    finish();
                                }
                            }
                            break;
                        case STATUS_INPUT_PWD:
                        // Both modes collect a fresh code in two rounds, with no check of the old
                        // one.
                        case STATUS_CHANGE_PATTERN_TO_NUMBER:
                            savePassword();
                            break;
                    }
                }
            }
        }
    };

    /**
     * Joins the four boxes in order and compares the Util.convert2MD532 result for that string
     * with the value YKConfig holds. savePassword stores the same conversion, so the same digits
     * match.
     */
    private boolean confirmPassword() {
        EditText et1 = (EditText) findViewById(R.id.pwd_et1);
        EditText et2 = (EditText) findViewById(R.id.pwd_et2);
        EditText et3 = (EditText) findViewById(R.id.pwd_et3);
        EditText et4 = (EditText) findViewById(R.id.pwd_et4);
        String password = et1.getText().toString() + et2.getText().toString() + et3.getText().toString() + et4.getText().toString();
        String currentPassword = YKConfig.getSettingPasswordLockPwd(LockNumberActivity.this);
        return currentPassword.equals(Util.convert2MD532(password));
    }

    private void savePassword() {
        EditText et1 = (EditText) findViewById(R.id.pwd_et1);
        EditText et2 = (EditText) findViewById(R.id.pwd_et2);
        EditText et3 = (EditText) findViewById(R.id.pwd_et3);
        EditText et4 = (EditText) findViewById(R.id.pwd_et4);
        TextView tvSettingPassword = (TextView) findViewById(R.id.enter_password_tv);
        // First round: store the raw entry, clear the boxes and ask for confirmation.
        if (TextUtils.isEmpty(password)) {
            password = et1.getText().toString() + et2.getText().toString() + et3.getText().toString() + et4.getText().toString();
            et1.setText("");
            et2.setText("");
            et3.setText("");
            et4.setText("");
            et1.requestFocus();
            // An entry shorter than four characters is dropped, so the next entry starts the pair
            // over and the prompt stays unchanged.
            if (password.length() < 4) {
                password = "";
            } else {
                tvSettingPassword.setText(R.string.tip_confirm_password);
            }
        } else {
            // Second round: compare with the first entry; the boxes are cleared either way.
            password2 = et1.getText().toString() + et2.getText().toString() + et3.getText().toString() + et4.getText().toString();
            et1.setText("");
            et2.setText("");
            et3.setText("");
            et4.setText("");
            et1.requestFocus();
            // On a mismatch, password is kept, so the next entry is again compared with the same
            // first entry.
            if (!password2.equals(password)) {
                UtilDialog.showTopToast(this, getString(R.string.tip_passwords_different));
            } else {
                // Saves the converted form, which is what confirmPassword compares against.
                YKConfig.saveSettingPasswordLockPwd(LockNumberActivity.this, Util.convert2MD532(password2));
                // Along with the number code, records the pattern lock as off and the screen lock
                // as on.
                YKConfig.saveCurrentLockStatus(this, false);
                YKConfig.saveSettingPasswordLockPattern(this, false);
                YKConfig.saveScreenLock(this, true);

                // Clearing both lets a later call begin a new pair.
                password = "";
                password2 = "";
                UtilDialog.showNormalToast(R.string.tip_set_successful);
                Intent intent = new Intent(this, LockHandleActivity.class);
                // LockHandleActivity receives "lockmode" 1 after a successful save.
                intent.putExtra("lockmode", 1);
                startActivity(intent);
            }
        }
    }
}
