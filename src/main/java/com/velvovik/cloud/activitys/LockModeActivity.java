package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.library.activitys.BaseActionBarActivity;

/**
 * Chooses the kind of screen lock to set up: a four-digit number or a pattern.
 */
public class LockModeActivity extends BaseActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_mode);
        setTitle(R.string.setting_turn_on_password_lock);
        findViewById(R.id.lock_mode_number_rl).setOnClickListener(this);
        findViewById(R.id.lock_mode_pattern_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        if (view.getId() == R.id.lock_mode_number_rl) {
            intent = new Intent(this, LockNumberActivity.class);
            intent.putExtra(Constants.STATUS_NUMBER_PWD, LockNumberActivity.STATUS_INPUT_PWD);
        } else {
            intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
