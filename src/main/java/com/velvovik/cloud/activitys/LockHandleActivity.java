package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.library.activitys.BaseActionBarActivity;

/**
 * Manages the lock that is set: change it, switch between number and pattern, or close it.
 * "lockmode" is 1 for the number lock and -1 for the pattern lock; every action first asks for
 * the current password or pattern on the screen it opens.
 */
public class LockHandleActivity extends BaseActionBarActivity implements View.OnClickListener {

    private static final int REQUEST_CHANGE_PATTERN = 1;

    private int mLockMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_handle);
        mLockMode = getIntent().getIntExtra(Constants.LOCK_MODE, Constants.LOCK_MODE_NUMBER);
        boolean isNumber = mLockMode == Constants.LOCK_MODE_NUMBER;
        setTitle(isNumber ? R.string.lock_mode_number_title : R.string.lock_mode_pattern_title);
        ((TextView) findViewById(R.id.lock_handle_change_tv)).setText(isNumber ?
                R.string.setting_password_change : R.string.lock_handle_change_pattern);
        ((TextView) findViewById(R.id.lock_handle_switch_tv)).setText(isNumber ?
                R.string.lock_handle_switch_to_pattern : R.string.lock_handle_switch_to_number);
        findViewById(R.id.lock_handle_change_rl).setOnClickListener(this);
        findViewById(R.id.lock_handle_switch_rl).setOnClickListener(this);
        findViewById(R.id.lock_handle_close_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mLockMode == Constants.LOCK_MODE_NUMBER) {
            int status;
            switch (view.getId()) {
                case R.id.lock_handle_change_rl:
                    status = LockNumberActivity.STATUS_CHANGE_PWD;
                    break;
                case R.id.lock_handle_switch_rl:
                    status = LockNumberActivity.STATUS_CHANGE_NUMBER_TO_PATTERN;
                    break;
                default:
                    status = LockNumberActivity.STATUS_CANCEL_PWD;
                    break;
            }
            Intent intent = new Intent(this, LockNumberActivity.class);
            intent.putExtra(Constants.STATUS_NUMBER_PWD, status);
            startActivity(intent);
        } else {
            Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
            switch (view.getId()) {
                case R.id.lock_handle_change_rl:
                    // After the current pattern is confirmed, onActivityResult asks for a new one.
                    startActivityForResult(intent, REQUEST_CHANGE_PATTERN);
                    return;
                case R.id.lock_handle_switch_rl:
                    intent.putExtra(Constants.LOCK_HANDLE_PATTERN_TO_NUMBER, true);
                    break;
                default:
                    intent.putExtra(Constants.LOCK_HANDLE_CLOSE, true);
                    break;
            }
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHANGE_PATTERN && resultCode == RESULT_OK) {
            startActivity(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class));
            finish();
        }
    }
}
