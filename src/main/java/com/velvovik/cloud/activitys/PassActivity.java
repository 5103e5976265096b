/*
 * Locks the app behind a four-digit code typed into four single-character fields. A shared
 * TextWatcher moves focus forward as each field fills. Once the fourth field is filled, it joins
 * the digits, hashes them with Util.convert2MD532 and compares the result with the hash stored in
 * YKConfig. Focusing a field clears it and delete moves focus backwards, so the four fields act as
 * one code entry. The error count is stored, so it survives restarts: success resets it and
 * unlocks, while the fifth failure logs the user out.
 */
package com.velvovik.cloud.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class PassActivity extends BaseActionBarActivity implements View.OnFocusChangeListener,View.OnKeyListener {

    /**
     * Number of wrong codes allowed before logout; with 5, the warnings count down 4, 3, 2, 1 and
     * the fifth failure calls YKUtil.logOut.
     */
    private final static int MAX_ERROR_COUNT=5;
    EditText passwordDigit1;
    EditText passwordDigit2;
    EditText passwordDigit3;
    EditText passwordDigit4;
    TextView enterPasswordText;
    private LayoutInflater mInflater;
    private View mPopView;
    private PopupWindow mLoadingPopupWindow;

    /**
     * Hash of the saved code, loaded in initData; the entered digits are hashed the same way and
     * compared as strings.
     */
    String savedPasswordHash;
    /**
     * Failures so far, read from YKConfig so that closing and reopening the lock screen does not
     * reset the count.
     */
    private int mErrorCount;

    private void initData(){
        savedPasswordHash = YKConfig.getSettingPasswordLockPwd(PassActivity.this);
        mErrorCount = YKConfig.getErrorCount(this);
    }

    private void setUpView() {
        passwordDigit1 = (EditText) findViewById(R.id.pwd_et1);
        passwordDigit2 = (EditText) findViewById(R.id.pwd_et2);
        passwordDigit3 = (EditText) findViewById(R.id.pwd_et3);
        passwordDigit4 = (EditText) findViewById(R.id.pwd_et4);
        enterPasswordText = (TextView) findViewById(R.id.enter_password_tv);

        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The loading overlay is inflated once up front and only shown after a correct code, just
        // before finish().
        mPopView = mInflater.inflate(R.layout.loading_pop_up_window, null);
        mLoadingPopupWindow = new PopupWindow(mPopView,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // процессируем удаление символа для поля
        passwordDigit1.setOnKeyListener(this);
        passwordDigit2.setOnKeyListener(this);
        passwordDigit3.setOnKeyListener(this);
        passwordDigit4.setOnKeyListener(this);
        passwordDigit1.addTextChangedListener(passwordWatcher);
        passwordDigit2.addTextChangedListener(passwordWatcher);
        passwordDigit3.addTextChangedListener(passwordWatcher);
        passwordDigit4.addTextChangedListener(passwordWatcher);

        // Focusing a field clears it (see onFocusChange), so moving back with delete or tapping a
        // field lets that digit be retyped.
        passwordDigit1.setOnFocusChangeListener(PassActivity.this);
        passwordDigit2.setOnFocusChangeListener(PassActivity.this);
        passwordDigit3.setOnFocusChangeListener(PassActivity.this);
        passwordDigit4.setOnFocusChangeListener(PassActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Back is redirected to the home screen rather than finishing, so the lock cannot be
        // dismissed without the code.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock);
        setUpView();
        initData();
        setSwipeBackEnable(false);
    }

    TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is ignored, which matters because clearing fields with setText("") also
            // fires this watcher; without the check, clearing would push focus forward.
            if(!s.toString().equals("")) {
                // The focused field is the one just typed into, so focus moves one field right; a
                // filled fourth field triggers the code check instead.
                if(passwordDigit1.isFocused()) {
                    passwordDigit2.requestFocus();
                } else if(passwordDigit2.isFocused()) {
                    passwordDigit3.requestFocus();
                } else if(passwordDigit3.isFocused()) {
                    passwordDigit4.requestFocus();
                } else if(passwordDigit4.isFocused()) {
                    // Example: typing 1, 2, 3, 4 gives "1234", which is hashed and compared with
                    // savedPasswordHash.
                    String enteredPassword = passwordDigit1.getText().toString() + passwordDigit2.getText().toString() + passwordDigit3.getText().toString() + passwordDigit4.getText().toString();
                    // если пароль подтверждается переходим на главный экран.
                    if(savedPasswordHash.equals(Util.convert2MD532(enteredPassword)) ) {
                        // Success shows the loading overlay, marks the app unlocked and zeroes the
                        // stored error count; finish() below then closes the lock screen.
                        mLoadingPopupWindow.showAtLocation(findViewById(R.id.enter_password_tv), Gravity.CENTER, 0, 0);
                        YKConfig.saveCurrentLockStatus(PassActivity.this,false);
                        YKConfig.saveErrorCount(PassActivity.this,0);
                    } else {
                        // Example: with 3 earlier failures stored this makes 4, still below 5, so
                        // the fields are cleared, the toast reports 1 try left and 4 is saved; the
                        // next failure reaches 5 and logs out.
                        mErrorCount++;
                        if (mErrorCount < MAX_ERROR_COUNT) {
                            // Clearing all four fields and refocusing the first restarts entry;
                            // returning here keeps the activity open.
                            passwordDigit1.setText("");
                            passwordDigit2.setText("");
                            passwordDigit3.setText("");
                            passwordDigit4.setText("");
                            passwordDigit1.requestFocus();
                            UtilDialog.showTopToast(PassActivity.this, String.format(getString(R.string.format_incorrect_password), (MAX_ERROR_COUNT - mErrorCount) + ""));
                            YKConfig.saveErrorCount(PassActivity.this,mErrorCount);
                            return;
                        } else {
                            // At the limit the user is logged out and the activity then finishes.
                            YKUtil.logOut(PassActivity.this,true);
                        }
                    }
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The overlay is shown just before finish(), so it is dismissed here before the activity's
        // window is destroyed.
        if(mLoadingPopupWindow != null) {
            mLoadingPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The id range test treats any view whose id lies numerically between pwd_et1 and pwd_et4
        // as a digit field.
        if((hasFocus) && (v.getId()>=R.id.pwd_et1 && v.getId()<=R.id.pwd_et4)) {
            ((EditText) findViewById(v.getId())).setText("");
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        DebugFlag.logInfo("PassActivity", "v.getMemberId():"+v.getId()+"keyCode:"+keyCode);
        // Only key release is handled, so each key press acts once rather than on both down and
        // up.
        if(event.getAction() == KeyEvent.ACTION_UP) {
            if((v.getId()>=R.id.pwd_et1 && v.getId()<=R.id.pwd_et4)) { // deleting number
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Zero means no move: delete in the first field has no earlier field to go to.
                    int moveFocusTo = 0;
                    switch (v.getId()) {
                        case R.id.pwd_et2:
                            moveFocusTo = R.id.pwd_et1;
                            break;
                        case R.id.pwd_et3:
                            moveFocusTo = R.id.pwd_et2;
                            break;
                        case R.id.pwd_et4:
                            moveFocusTo = R.id.pwd_et3;
                            break;
                    }

                    if (moveFocusTo != 0) {
                        EditText editText = (EditText) findViewById(moveFocusTo);
                        // Moving focus back clears the previous field through onFocusChange; e.g.
                        // delete in field 3 focuses field 2 and empties it.
                        editText.requestFocus();

                    }
                }
            } else if(keyCode == KeyEvent.KEYCODE_BACK) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }
        // Returning false leaves the key to the EditText's own handling, so delete still removes
        // text in the current field.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button also goes to the home screen rather than back to a parent.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        return false;
    }

}
