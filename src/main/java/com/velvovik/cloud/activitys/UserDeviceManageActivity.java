/*
 * Lists the user's devices, lets the user disable, activate or remove one, and offers a switch
 * that forbids new devices. On start the screen shows the cached list and switch state at once,
 * then fetches a fresh list; each list reply is written to the offline cache and read back into
 * the view. Tapping a device records its position and state, then opens a bottom sheet whose
 * visible actions depend on the device's flags, and the reply to the chosen action updates that
 * row in place. All replies pass through onReceivedData, keyed by request id, and each task is
 * kept so onDestroy can cancel it.
 */
package com.velvovik.cloud.activitys;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cocosw.bottomsheet.BottomSheet;
import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.DeviceAdapter;
import com.velvovik.cloud.data.DeviceData;
import com.velvovik.cloud.data.DeviceListData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

public class UserDeviceManageActivity extends BaseActionBarActivity implements DeviceAdapter.DeviceListItemListener, HttpEngine.DataListener {

    @BindView(R.id.prohibit_new_device_btn)
    SwitchCompat mProhibitDeviceBtn;
    @BindView(R.id.list)
    ListView mDeviceList;
    @BindView(R.id.empty)
    TextView mTV_empty;
    /**
     * These values mark a device's state, and the switch reuses them for the new-device request: 1
     * is sent when the switch is on, 0 when it is off.
     */
    public final static int DEVICE_STATE_DISABLE = 0;
    public final static int DEVICE_STATE_ENABLE = 1;

    /**
     * The list handed to the adapter; it is null until a cached list exists.
     */
    private ArrayList<DeviceData> mDeviceDatas;
    private DeviceAdapter adapter;
    private AsyncTask mRemoveDeviceTask;
    private AsyncTask mDeviceStateTask;
    private AsyncTask mNewDeviceStateTask;
    private AsyncTask mGetDeviceListTask;
    /**
     * Position of the last tapped device, set before its sheet opens and used when the reply
     * arrives to update or remove that row; -1 until the first tap.
     */
    private int     mDataIndex = -1;
    /**
     * State of the last tapped device at tap time, which decides which way its row flips after a
     * state change succeeds.
     */
    private int deviceItemState = -1;
    /**
     * The switch value believed to be on the server, which lets the listener tell a user's change
     * from a programmatic setChecked.
     */
    private boolean isCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSpecialActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_user_device_manage);
        setTitle(R.string.security_device_manage_title);
        // Binding comes after setContentView so the annotated views can be found, and initView and
        // bindView both depend on those fields.
        ButterKnife.bind(this);
        initView();
        bindView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRemoveDeviceTask != null) {
            mRemoveDeviceTask.cancel(true);
        }
        if (mDeviceStateTask != null) {
            mDeviceStateTask.cancel(true);
        }
        if (mNewDeviceStateTask != null) {
            mNewDeviceStateTask.cancel(true);
        }
        if (mGetDeviceListTask != null) {
            mGetDeviceListTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(DeviceAdapter deviceAdapter, View view, int position) {
        // The position is stored now because the reply comes later and is applied to this index.
        final DeviceData device = (DeviceData) deviceAdapter.getItem(position);
        this.mDataIndex = position;
        BottomSheet bottomSheet = new BottomSheet.Builder(this).sheet(R.menu.yk_menu_device_operation).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.btn_menu_remove:
                        removeDevice(device.getDeviceId());
                        break;
                    case R.id.btn_menu_disable:
                        modifyDeviceState(device.getDeviceId(), DEVICE_STATE_DISABLE);
                        break;
                    case R.id.btn_menu_activate:
                        modifyDeviceState(device.getDeviceId(), DEVICE_STATE_ENABLE);
                        break;
                }
            }
        }).build();
        Menu menu = bottomSheet.getMenu();
        MenuItem disable = menu.findItem(R.id.btn_menu_disable);
        MenuItem activate = menu.findItem(R.id.btn_menu_activate);
        MenuItem remove = menu.findItem(R.id.btn_menu_remove);
        deviceItemState = device.getState();
        // Only state 1 counts as enabled; any other value is treated as disabled.
        boolean isEnable = (deviceItemState == DEVICE_STATE_ENABLE)?true:false;
        //显示菜单
        if(device.isAllowEdit() && !device.isCurrentDevice())
        {
            // For example, a disabled but deletable device shows activate and remove, while a
            // disabled device that cannot be deleted shows only activate.
            if(!isEnable)
            {
                //当前设备未激活,若是可以删除 删除菜单
                if(device.isAllowDelete())
                {
                    disable.setVisible(false);
                }
                else
                //当前设备未激活,若是不可删除 禁用和删除菜单
                {
                    disable.setVisible(false);
                    remove.setVisible(false);
                }
            } else {
                //当前设备已激活,若是可删除 激活菜单
                if(device.isAllowDelete())
                {
                    // An enabled, deletable device shows disable and remove; an enabled device
                    // that cannot be deleted shows only disable.
                    activate.setVisible(false);
                } else {
                    activate.setVisible(false);
                    remove.setVisible(false);
                }
            }

        } else {
            // Devices that cannot be edited, and the current device, get none of the three
            // actions.
            disable.setVisible(false);
            activate.setVisible(false);
            remove.setVisible(false);
        }

        bottomSheet.show();
    }

    @Override
    public void onReceivedData(int requestId, Object result, int status) {
        // Both the loading dialog and the progress indicator are cleared for every reply before it
        // is examined.
        UtilDialog.dismissLoadingDialog(this);
        setProgressVisible(false);
        if (status == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        switch (requestId) {
            case YKHttpEngine.API_ID_GET_DEVICE_LIST:
                if (result != null) {
                    DeviceListData deviceListData= (DeviceListData) result;
                    if (deviceListData.isOK()) {
                        // The fresh list replaces the cache first, and refreshListView then reads
                        // it back, so the view and the cache hold the same data.
                        YKUtilOffline.setCacheDevices(deviceListData);
                        refreshListView();
                    } else {
                        UtilDialog.showNormalToast(deviceListData.getErrorMsg());
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
                break;
            case YKHttpEngine.API_ID_CHANGE_DEVICE_STATE:
                if (result != null) {
                    BaseData baseData = (BaseData) result;
                    if (baseData.getCode() == 200) {
                        // The row flips to the opposite of its state at tap time, not to the value
                        // sent; a row tapped while in state 1 becomes 0 on success.
                        if (deviceItemState == DEVICE_STATE_ENABLE) {
                            mDeviceDatas.get(mDataIndex).setState(DEVICE_STATE_DISABLE);
                        } else if (deviceItemState== DEVICE_STATE_DISABLE ) {
                            mDeviceDatas.get(mDataIndex).setState(DEVICE_STATE_ENABLE);
                        }
                        adapter.setList(mDeviceDatas);
                        adapter.notifyDataSetChanged();
                    } else {
                        UtilDialog.showNormalToast(baseData.getErrorMsg());
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
                break;
            case YKHttpEngine.API_ID_DEL_DEVICE:
                if (result != null) {
                    BaseData baseData = (BaseData) result;
                    if (baseData.getCode() == 200) {
                        // Removes the row at the stored position from the same list the adapter
                        // holds.
                        mDeviceDatas.remove(mDataIndex);
                        adapter.setList(mDeviceDatas);
                        adapter.notifyDataSetChanged();
                    } else {
                        UtilDialog.showNormalToast(baseData.getErrorMsg());
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
                break;
            case YKHttpEngine.API_ID_DISABLE_NEW_DEVICE:
                if (result != null) {
                    BaseData baseData = (BaseData) result;
                    // On failure the switch is set back: isCheck is flipped first, so the listener
                    // sees a match and sends nothing.
                    if (baseData.getCode() != 200) {
                      UtilDialog.showNormalToast(baseData.getErrorMsg());
                          isCheck = !isCheck;
                          mProhibitDeviceBtn.setChecked(isCheck);
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                    isCheck = !isCheck;
                    mProhibitDeviceBtn.setChecked(isCheck);
                }
                break;

        }
    }

    private void bindView(){
        // The loading text stays in the empty view until a successful list reply replaces it with
        // the empty tip.
        mTV_empty.setText(R.string.tip_is_loading);
        DeviceListData deviceListData= YKUtilOffline.getCacheDevices();
        if(deviceListData!=null){
            // The cached switch state is applied before the listener is attached, so setting it
            // here sends no request.
            isCheck = deviceListData.isDisableNewDevice();
        }
        mProhibitDeviceBtn.setChecked(isCheck);
        mProhibitDeviceBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                // A programmatic setChecked that matches isCheck stops here; only a real change
                // updates isCheck and sends 1 for on or 0 for off.
                if (check == isCheck) {
                    return;
                }
                isCheck = check;
                disableNewDevice(isCheck ? DEVICE_STATE_ENABLE : DEVICE_STATE_DISABLE);
            }
        });
        // With no cache the adapter starts with null, and rows appear once refreshListView runs.
        mDeviceDatas = deviceListData == null ? null : deviceListData.getList();
        adapter = new DeviceAdapter(this, mDeviceDatas,this);
        mDeviceList.setAdapter(adapter);
        setProgressVisible(true);
        // The fetch runs every time, even when a cached list is already shown.
        mGetDeviceListTask = YKHttpEngine.getInstance().getDeviceList(this);
    }

    //是否禁止新设备
    private void disableNewDevice(int state) {
        // The task is kept for cancellation; a null task means no request started, so no loading
        // dialog is shown.
        mNewDeviceStateTask=YKHttpEngine.getInstance()
                .changeNewDeviceState(this, state);
        if (mNewDeviceStateTask != null) {
            UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), mNewDeviceStateTask);
        }
    }

    private void refreshListView(){
        DeviceListData deviceListData= YKUtilOffline.getCacheDevices();
        // The list is re-read from the cache rather than taken from the reply object.
        mDeviceDatas = deviceListData == null ? null : deviceListData.getList();
        if(deviceListData!=null){
            // isCheck is updated before setChecked, so the already attached listener returns early
            // and sends no request.
            isCheck = deviceListData.isDisableNewDevice();
            mProhibitDeviceBtn.setChecked(isCheck);
        }
        if(adapter!=null){
            adapter.setList(mDeviceDatas);
            adapter.notifyDataSetChanged();
        }
        // Once a fetch succeeds, the empty view changes from loading to the empty tip.
        mTV_empty.setText(R.string.tip_empty);
    }

    private void removeDevice(int deviceId) {
        // The task is stored so onDestroy can cancel it, and the dialog appears only when a task
        // exists.
        mRemoveDeviceTask =
                YKHttpEngine.getInstance()
                .delDevice(this, deviceId);
        if (mRemoveDeviceTask != null) {
            UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), mRemoveDeviceTask);
        }

    }

    private void modifyDeviceState(int deviceId, int state) {
        // The task is stored so onDestroy can cancel it, and the loading dialog is shown only when
        // a task was returned.
        mDeviceStateTask =
                YKHttpEngine.getInstance()
                .changeDeviceState(this, deviceId, state);
        if (mDeviceStateTask != null) {
            UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), mDeviceStateTask);
        }

    }

    private void initView(){
        // The container with id empty_ll, rather than the text view itself, is what the list shows
        // when it has no rows.
        mDeviceList.setEmptyView(findViewById(R.id.empty_ll));
    }

}
