/*
 * Security settings: a switch for the app screen lock, a row for changing that lock, and a row for
 * device management. The switch and the row's enabled state and text color always come from
 * YKConfig.getScreenLock. Turning the switch off clears the stored lock password, the pattern flag
 * and the lock flag. Turning it on only opens LockModeActivity, and the stored value is read back
 * in onResume or onNewIntent. The change row opens LockHandleActivity with a lockmode chosen by
 * which lock type is stored.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.library.activitys.BaseActionBarActivity;

public class UserSecurityActivity extends BaseActionBarActivity implements View.OnClickListener {
    @BindView(R.id.screen_password_btn)
    SwitchCompat mScreenPswBtn;
    @BindView(R.id.screen_password_change_rl)
    RelativeLayout mChangeScreenPsw_rl;
    @BindView(R.id.device_manage_rl)
    RelativeLayout mDeviceManage_rl;
    @BindView(R.id.screen_password_change_tv)
    TextView mScreenLock_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_security_activity);
        setTitle(R.string.main_setting_security_title);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The close extra saves the lock as off and then refreshes the views. The open extra below
        // only re-reads the stored value without saving anything.
        if (intent.getBooleanExtra("screen_psw_close", false)) {
            YKConfig.saveScreenLock(this, false);
            mScreenPswBtn.setChecked(YKConfig.getScreenLock(this));
            mChangeScreenPsw_rl.setEnabled(YKConfig.getScreenLock(this));
            // Gray-style color_9 when the lock is off, color_2 when it is on, matching the row's
            // enabled state.
            mScreenLock_tv.setTextColor(!YKConfig.getScreenLock(this) ? getResources().getColor(R.color.color_9) : getResources().getColor(R.color.color_2));
        } else if (intent.getBooleanExtra("screen_psw_open", false)) {
            mScreenPswBtn.setChecked(YKConfig.getScreenLock(this));
            mChangeScreenPsw_rl.setEnabled(YKConfig.getScreenLock(this));
            mScreenLock_tv.setTextColor(!YKConfig.getScreenLock(this) ? getResources().getColor(R.color.color_9) : getResources().getColor(R.color.color_2));
        }
        super.onNewIntent(intent);
    }

    private void initView() {
        // Set before the listener is attached, so the initial state does not run the listener.
        mScreenPswBtn.setChecked(YKConfig.getScreenLock(this));
        mScreenPswBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Switching off clears both lock kinds and the lock flag, and disables the change
                // row.
                if (!b) {
                    YKConfig.saveSettingPasswordLockPwd(UserSecurityActivity.this, "");
                    YKConfig.saveSettingPasswordLockPattern(UserSecurityActivity.this, false);
                    YKConfig.saveScreenLock(UserSecurityActivity.this, false);
                    mChangeScreenPsw_rl.setEnabled(false);
                    mScreenLock_tv.setTextColor(getResources().getColor(R.color.color_9));
                } else {
                    // Nothing is saved here; the switch stays checked until onResume or
                    // onNewIntent re-reads YKConfig.
                    Intent intent = new Intent(UserSecurityActivity.this, LockModeActivity.class);
                    startActivity(intent);
                }
            }
        });
        mChangeScreenPsw_rl.setEnabled(YKConfig.getScreenLock(this));
        mScreenLock_tv.setTextColor(!YKConfig.getScreenLock(this) ? getResources().getColor(R.color.color_9) : getResources().getColor(R.color.color_2));

        mChangeScreenPsw_rl.setOnClickListener(this);
        mDeviceManage_rl.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The listener is attached by now, so if the stored value differs from the switch,
        // setChecked runs it. For example, stored false with the switch on runs the clearing
        // branch.
        mScreenPswBtn.setChecked(YKConfig.getScreenLock(this));
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.screen_password_change_rl:
                Intent intent = null;
                // The password lock is checked before the pattern: lockmode 1 for password, -1 for
                // pattern.
                if (YKConfig.getSettingPassWordLock(this)) {
                    intent = new Intent(this, LockHandleActivity.class);
                    intent.putExtra("lockmode", 1);
                } else if (YKConfig.getSettingPasswordLockPattern(this)) {
                    intent = new Intent(this, LockHandleActivity.class);
                    intent.putExtra("lockmode", -1);
                } else {
                    // With neither lock stored, the click does nothing.
                    return;
                }
                startActivity(intent);
                break;
            case R.id.device_manage_rl:
                Intent manage_intent = new Intent(this, UserDeviceManageActivity.class);
                startActivity(manage_intent);
                break;
        }
    }
}
