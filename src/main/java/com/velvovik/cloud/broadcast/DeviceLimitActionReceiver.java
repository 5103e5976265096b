package com.velvovik.cloud.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.UserDeviceManageActivity;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.library.util.UtilDialog;

/**
 * Handles ACTION_SHOW_DEVICE_LIMIT_TIP: tells the user the account's device limit is reached and
 * opens the device management screen, where a device can be removed.
 */
public class DeviceLimitActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!UIConstant.ACTION_SHOW_DEVICE_LIMIT_TIP.equals(intent.getAction())) {
            return;
        }
        UtilDialog.showNormalToast(R.string.yk_device_limit_tip);
        Intent manageIntent = new Intent(context, UserDeviceManageActivity.class);
        manageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(manageIntent);
    }
}
