/*
 * Shows five switches, each bound to one stored boolean setting. Each switch starts from the saved
 * value and writes back on every toggle, so there is no separate save step. ButterKnife.bind must
 * run before initView, because the switch fields are injected by it and are null until then.
 */
package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.library.activitys.BaseActionBarActivity;

public class SystemSettingActivity extends BaseActionBarActivity {
    @BindView(R.id.setting_multiline_filename_sb_btn)
    SwitchCompat mSB_MultilineFileName;
    @BindView(R.id.system_setting_push_msg_sb)
    SwitchCompat mSB_PushMsg;
    @BindView(R.id.system_setting_wifi_thumbnails_sb)
    SwitchCompat mSB_Thumbnails;
    @BindView(R.id.setting_full_screen_preview_sb_btn)
    SwitchCompat mSB_FullScreenPreview;
    @BindView(R.id.setting_vertical_preview_sb_btn)
    SwitchCompat mSB_VerticalPreview;

    /**
     * Each switch is set checked before its listener is attached, so loading the saved state does
     * not write it straight back.
     */
    private void initView() {
        mSB_PushMsg.setChecked(YKConfig.getSettingAccessPushMessage(this));
        mSB_PushMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                YKConfig.saveSettingAcesssPushMessage(SystemSettingActivity.this, isChecked);
            }
        });

        mSB_Thumbnails.setChecked(YKConfig.getSettingDisplayThumbnailsInWifi(this));
        mSB_Thumbnails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                YKConfig.saveSettingDisplayThumbnailsInWifi(SystemSettingActivity.this, isChecked);
            }
        });

        mSB_MultilineFileName.setChecked(YKConfig.getSettingMultilineFileName(this));
        mSB_MultilineFileName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                YKConfig.saveSettingMultilineFileName(SystemSettingActivity.this, isChecked);
            }
        });

        mSB_FullScreenPreview.setChecked(YKConfig.getSettingFullScreenPreview(this));
        mSB_FullScreenPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                YKConfig.saveSettingFullScreenPreview(SystemSettingActivity.this, isChecked);
            }
        });

        mSB_VerticalPreview.setChecked(YKConfig.getSettingVerticalPreview(this));
        mSB_VerticalPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                YKConfig.saveSettingVerticalPreview(SystemSettingActivity.this, isChecked);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        // Injects the @BindView switches from the layout just set; initView below depends on them.
        ButterKnife.bind(this);

        setTitle(R.string.main_setting_system_setting_title);

        initView();
    }
}
