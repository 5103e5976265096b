/*
 * Shows a personal library's space usage and lets the user pin it to the top or unpin it. onCreate
 * reads the "mount_id" extra, asks the local mount store whether the library is already pinned,
 * and sets the toggle label to match. A click sends either an add-shortcut or a delete-shortcut
 * request, chosen by that pinned state. A successful reply updates the local shortcut store,
 * refreshes the library list and closes the screen, so isTop never has to change while the screen
 * is open.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.ShortCutsData;
import com.velvovik.cloud.fragmentitem.LibraryFragment;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class LibPersonalActivity extends BaseActionBarActivity implements View.OnClickListener,HttpEngine.DataListener{
    private CompareMount compareMount;
    private TextView mSize_tv;
    private TextView mTop_tv;
    private RelativeLayout mTopBtn;
    /**
     * Read once in onCreate; it picks both the toggle label and which request a click sends.
     */
    private boolean isTop;
    private AsyncTask mAddShortTask;
    private AsyncTask mDelShortTask;
    private int mMountId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_personal_activity);
        // Runs first, because the lines below write to the views it binds.
        initView();
        mMountId = getIntent().getIntExtra("mount_id",0);
        isTop = MountDataBaseManager.getInstance().isTopMount(mMountId);
        compareMount = new CompareMount();
        // Fills compareMount in place; the title, usage and total below all come from it.
        MountDataBaseManager.getInstance().getMount(mMountId, compareMount);
        setTitle(compareMount.getOrgName());
        if(isTop){
            mTop_tv.setText(R.string.lib_setting_to_top_cancel);
        }else {
            mTop_tv.setText(R.string.lib_setting_to_top);
        }

        // A total of -1 means no quota; any other total is shown as used/total, with both values
        // formatted by Util.formatFileSize.
        if (compareMount.getTotal() == -1) {
            mSize_tv.setText(getString(R.string.no_limited));
        } else {
            mSize_tv.setText(String.format(getString(R.string.format_org_usage), Util.formatFileSize(this, compareMount.getUse()), Util.formatFileSize(this, compareMount.getTotal())));
        }
        mTopBtn.setOnClickListener(this);
    }
    private void initView(){
        mSize_tv = (TextView)findViewById(R.id.tv_lib_personal_space);
        mTop_tv = (TextView)findViewById(R.id.tv_lib_personal_top);
        mTopBtn = (RelativeLayout)findViewById(R.id.rl_lib_personal_top);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_lib_personal_top:
                // 2: personal library shortcut type
                if(isTop){
                    mDelShortTask = YKHttpEngine.getInstance().delShortCuts(this, mMountId, 2);
                    if (mDelShortTask != null) UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), mDelShortTask);
                }else{
                    mAddShortTask = YKHttpEngine.getInstance().addShortCuts(this, mMountId, 2);
                    if (mAddShortTask != null) UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), mAddShortTask);
                }
                break;
        }
    }
    /**
     * Cancels whichever shortcut request is still pending when the screen is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAddShortTask != null) {
            mAddShortTask.cancel(true);
        }
        if(mDelShortTask != null){
            mDelShortTask.cancel(true);
        }
    }

    @Override
    public void onReceivedData(int requestCode, Object obj, int fromType) {
        // The loading dialog is closed before any branch, so it never stays up after a reply.
        UtilDialog.dismissLoadingDialog(this);
        // 1: network unavailable
        if (fromType == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        switch (requestCode){
            // 130: add shortcut, 131: delete shortcut
            case 130:
                if(obj != null){
                    ShortCutsData data = (ShortCutsData)obj;
                    if(data.isOK()){
                        // The local shortcut store is changed only after the server reports
                        // success, which keeps it in line with the server.
                        MountDataBaseManager.getInstance().addShortCuts(data);
                        LibraryFragment.notifyLibraryFragment(LibPersonalActivity.this,true);
                        UtilDialog.showNormalToast(R.string.lib_setting_to_top_toast);
                        // Closing here means the stale isTop and the label are never shown again
                        // after a successful toggle.
                        finish();
                    }else {
                        UtilDialog.showNormalToast(data.getErrorMsg());
                    }

                }else{
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
                break;
            case 131:
                if(obj != null){
                    ShortCutsData data = (ShortCutsData)obj;
                    if(data.isOK()){
                        // Mirrors the add case: the shortcut is removed locally only after the
                        // server confirms, then the list refreshes and the screen closes.
                        MountDataBaseManager.getInstance().deleteShortCuts(data);
                        LibraryFragment.notifyLibraryFragment(LibPersonalActivity.this,true);
                        UtilDialog.showNormalToast(R.string.lib_setting_to_top_cancel_toast);
                        finish();
                    }else {
                        UtilDialog.showNormalToast(data.getErrorMsg());
                    }

                }else{
                    // A null result with a network that was available is treated as a failure to
                    // reach the server.
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
                break;
        }

    }
}
