/*
 * Shows and edits app settings: two switches write the push and push-sound flags straight to
 * AppConfig, and three rows handle cache clearing, a feedback e-mail and the app lock. Two labels
 * show the cache size and the lock state. The cache size is fetched asynchronously on create and
 * again after each clear. The lock label is rebuilt in onStart so it reflects changes made in the
 * lock screens this activity opens. A static reference to the running instance is set in onCreate
 * and cleared in onDestroy.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.AppConfig;
import com.velvovik.cloud.helper.AccountManager2;
import com.velvovik.cloud.helper.CacheCleaner;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.callback.CallBack;
import com.velvovik.library.callback.ParamsCallBack;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class SettingActivity extends BaseActionBarActivity implements View.OnClickListener {

    private TextView cacheSizeTv;
    private TextView lockStatusTv;

    /**
     * Points at the live activity from the end of onCreate until onDestroy sets it back to null.
     */
    private static SettingActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_layout);
        setTitle(R.string.title_setting);

        SwitchCompat pusSwitchCompat = (SwitchCompat) findViewById(R.id.setting_access_push_switch_btn);
        // The saved state is applied before the listener is attached, so restoring it does not
        // write the same value back to AppConfig.
        pusSwitchCompat.setChecked(AppConfig.isPushEnabled(this));
        pusSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChanged) {
                // The second parameter is the new checked state despite its name, and it is stored
                // as the push flag.
                AppConfig.setPushEnabled(SettingActivity.this, isChanged);
            }
        });

        SwitchCompat pusSoundSwitchCompat = (SwitchCompat) findViewById(R.id.setting_access_push_sound_btn);
        pusSoundSwitchCompat.setChecked(AppConfig.isPushSoundEnabled(this));
        pusSoundSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.setPushSoundEnabled(SettingActivity.this, isChecked);
            }
        });

        findViewById(R.id.setting_clear_cache_ll).setOnClickListener(this);
        findViewById(R.id.setting_feedback_ll).setOnClickListener(this);
        findViewById(R.id.setting_lock_ll).setOnClickListener(this);
        cacheSizeTv = (TextView) findViewById(R.id.setting_cache_size_tv);
        lockStatusTv = (TextView) findViewById(R.id.setting_lock_status);
        instance = this;

        // refreshCacheSize writes to cacheSizeTv, so it can only run after the views have been
        // looked up above.
        refreshCacheSize();
    }

    private void refreshCacheSize() {
        // The placeholder text stays until AppConfig delivers the size through the callback.
        cacheSizeTv.setText(R.string.computing);
        AppConfig.fetchCacheSize(new ParamsCallBack() {
            @Override
            public void callBack(Object obj) {
                // The result is turned into a long through its string form, so it must print as a
                // plain integer; anything else makes parseLong throw NumberFormatException.
                long cacheSize = Long.parseLong(obj.toString());
                cacheSizeTv.setText(Util.formatSize(SettingActivity.this, cacheSize));
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.setting_clear_cache_ll:
                // Once clearing finishes, the callback shows a success toast and re-runs
                // refreshCacheSize so the label shows the new size.
                CacheCleaner.clearCache(this, new CallBack() {
                    @Override
                    public void call() {
                        // The success string is a format template whose single argument is the
                        // clear-cache label.
                        UtilDialog.showNormalToast(String.format(getString(R.string.action_succuss), getString(R.string.clear_cache)));
                        refreshCacheSize();
                    }
                });
                break;
            case R.id.setting_feedback_ll:
                // ACTION_SENDTO with a mailto data URI targets e-mail apps, and the chooser lets
                // the user pick one.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.setData(Uri.parse("mailto:support@company.example"));
                // The subject template is filled with the account name, the version name and the
                // app name, in that order.
                String title = String.format(getString(R.string.format_advise_email_title),
                        AccountManager2.getInstance().getAccountName(),
                        Util.getVersionName(this),
                        getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                startActivity(Intent.createChooser(intent, getString(R.string.title_send_email)));
                break;
            case R.id.setting_lock_ll:
                // The number lock is checked first, so if both flags are set the number mode
                // (lockmode 1) wins over the pattern mode (-1); with neither set, the user is sent
                // to choose a lock mode.
                if (AppConfig.isNumberLockEnabled(this)) {
                    Intent lockIntent = new Intent(this, LockHandleActivity.class);
                    lockIntent.putExtra("lockmode", 1);
                    startActivity(lockIntent);
                } else if (AppConfig.isPatternLockEnabled(this)) {
                    Intent lockIntent = new Intent(this, LockHandleActivity.class);
                    lockIntent.putExtra("lockmode", -1);
                    startActivity(lockIntent);
                } else {
                    startActivity(new Intent(this, LockModeActivity.class));
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Uses the same order as the click handler: number lock, then pattern lock, otherwise
        // "closed". Running in onStart refreshes the label when the user returns from the lock
        // screens.
        if (AppConfig.isNumberLockEnabled(this)) {
            lockStatusTv.setText(R.string.lock_mode_number_title);
        } else if (AppConfig.isPatternLockEnabled(this)) {
            lockStatusTv.setText(R.string.lock_mode_pattern_title);
        } else {
            lockStatusTv.setText(R.string.closed);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field stops it from holding a destroyed activity.
        instance = null;
    }
}
