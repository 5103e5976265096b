package com.velvovik.cloud.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velvovik.cloud.net.UIConstant;

/**
 * Base receiver for screens: sorts connectivity changes, download broadcasts and upload
 * completions out to the overridable hooks. Subclasses that override onReceive call super to keep
 * that dispatch.
 */
public class NetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            onReceiverConnect(intent);
        } else if (UIConstant.ACTION_DOWNLOAD.equals(action)) {
            onReceiverDownload(intent);
        } else if (UIConstant.ACTION_UPLOAD_COMPLETE.equals(action)) {
            onReceiverUploadComplete(intent);
        }
    }

    public void onReceiverConnect(Intent intent) {
    }

    public void onReceiverDownload(Intent intent) {
    }

    public void onReceiverUploadComplete(Intent intent) {
    }
}
