package com.velvovik.cloud.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvovik.cloud.notification.NotifyManager;

/**
 * "Install later" action of the update-downloaded notification: dismisses it. The apk stays, so
 * the next update prompt finds it complete and offers the install again.
 */
public class ApkUpdateInstallLaterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyManager.clearNewAppDownloadNotification();
    }
}
