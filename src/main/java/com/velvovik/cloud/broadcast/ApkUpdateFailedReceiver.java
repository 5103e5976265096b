/*
 * Restarts the app update download when the user taps the retry action on a failed-download
 * notification.
 */
package com.velvovik.cloud.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvovik.cloud.data.VersionData;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.tansinterface.YKUtil;

/**
 * "Download again" action of the failed-update notification: starts the apk download anew.
 */
public class ApkUpdateFailedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyManager.clearNewAppDownloadNotification();
        VersionData versionData = intent.getParcelableExtra("extra_apk_update_version_data");
        // Without the version data there is nothing to download, so the tap only removes the
        // notification.
        if (versionData != null) {
            YKUtil.downloadApk(context, versionData);
        }
    }
}
