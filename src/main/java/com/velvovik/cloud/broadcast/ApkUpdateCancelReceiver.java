package com.velvovik.cloud.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.notification.NotifyManager;

/**
 * "Cancel" action of the update-download progress notification: removes the notification and
 * clears the pending-update flag.
 */
public class ApkUpdateCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyManager.clearNewAppDownloadNotification();
        GKApplication.getInstance().bUpdateApp = false;
    }
}
