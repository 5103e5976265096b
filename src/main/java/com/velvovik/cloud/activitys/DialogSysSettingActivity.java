package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogSettingData;
import com.velvovik.cloud.data.NetData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.websocket.YKSocketIOManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.UtilDialog;

/**
 * Settings of a link or system dialog ("dialogId"): stick to top and do not disturb. A change is
 * sent to the chat server and, once accepted, stored in the local dialog list; a refused change
 * puts the switch back.
 */
public class DialogSysSettingActivity extends BaseActionBarActivity implements CompoundButton.OnCheckedChangeListener, HttpEngine.DataListener {

    protected String mDialogId;
    protected DialogData mDialogData;

    private SwitchCompat mSC_Top;
    private SwitchCompat mSC_NoDisturb;
    private boolean isTop;
    private boolean isNoDisturb;
    /**
     * True once the server accepted a change.
     */
    protected boolean isSettingChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_dialog_setting);
        setTitle(R.string.yk_dialog_setting_title);

        mDialogId = getIntent().getStringExtra("dialogId");
        mDialogData = ChatDataBaseManager.getInstance().getDialogDataById(mDialogId);
        if (mDialogData != null) {
            isTop = mDialogData.getTop();
            isNoDisturb = mDialogData.getNotDisturb();
        }

        mSC_Top = (SwitchCompat) findViewById(R.id.dialog_setting_top_sc);
        mSC_NoDisturb = (SwitchCompat) findViewById(R.id.dialog_setting_no_disturb_sc);
        showSetting();
    }

    /**
     * Sets the switches from the stored values without sending anything.
     */
    private void showSetting() {
        mSC_Top.setOnCheckedChangeListener(null);
        mSC_NoDisturb.setOnCheckedChangeListener(null);
        mSC_Top.setChecked(isTop);
        mSC_NoDisturb.setChecked(isNoDisturb);
        mSC_Top.setOnCheckedChangeListener(this);
        mSC_NoDisturb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The server takes both values on every call.
        if (YKSocketIOManager.getInstance().setDialogSetting(mDialogId, mSC_Top.isChecked() ? 1 : 0,
                mSC_NoDisturb.isChecked() ? 1 : 0, this) == null) {
            showSetting();
            return;
        }
        UtilDialog.showDialogLoading(this, getString(R.string.tip_is_handling), false);
    }

    @Override
    public void onReceivedData(int requestType, Object result, int errorCode) {
        UtilDialog.dismissLoadingDialog(this);
        if (errorCode == 1) {
            YKUtilDialog.showNetDisconnectDialog();
            showSetting();
            return;
        }
        NetData data = (NetData) result;
        if (data == null || !data.isOK()) {
            UtilDialog.showNormalToast(data == null ? getString(R.string.tip_connect_server_failed) : data.getErrorMsg());
            showSetting();
            return;
        }
        isTop = mSC_Top.isChecked();
        isNoDisturb = mSC_NoDisturb.isChecked();
        saveSetting();
        isSettingChanged = true;
    }

    private void saveSetting() {
        DialogSettingData settingData = mDialogData != null && mDialogData.getSettingData() != null
                ? mDialogData.getSettingData() : new DialogSettingData();
        settingData.setDialogId(mDialogId);
        settingData.setTop(isTop);
        settingData.setNotDisturb(isNoDisturb);
        settingData.resetSetting();
        ChatDataBaseManager.getInstance().insertDialogsSetting(settingData);
        // Lets the dialog list re-sort (sticky dialogs first) and recount unread messages.
        ChatDataBaseManager.getInstance().sendUpdateUI();
    }
}
