/*
 * Opens the system package installer for a downloaded update apk when the install action on its
 * notification is tapped, after first removing that notification.
 */
package com.velvovik.cloud.broadcast;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.VersionData;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.library.util.DebugFlag;

import java.io.File;

/**
 * "Install" action of the update-downloaded notification: hands the downloaded apk to the
 * system installer. The apk is where YKUtil.downloadApk saved it.
 */
public class ApkUpdateInstallNowReceiver extends BroadcastReceiver {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyManager.clearNewAppDownloadNotification();
        // The extra carries the whole VersionData, but only its file name is used to locate the
        // apk.
        VersionData versionData = intent.getParcelableExtra("extra_apk_update_success_file_name");
        if (versionData == null) {
            return;
        }
        Uri uri;
        // From API 24, passing a file uri to another app throws FileUriExposedException. On those
        // releases the apk is shared through the FileProvider from the apk folder in internal
        // storage; older releases read it from the SD card path.
        if (Build.VERSION.SDK_INT >= 24) {
            File file = new File(new File(context.getFilesDir(), "apk"), versionData.getFilename());
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
        } else {
            uri = Uri.fromFile(new File(YKConfig.SDCARD_PATH + "/" + versionData.getFilename()));
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(uri, APK_MIME_TYPE);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the content uri it is given.
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(installIntent);
        } catch (ActivityNotFoundException e) {
            DebugFlag.logException(ApkUpdateInstallNowReceiver.class.getSimpleName(), "install:" + e.getMessage());
        }
    }
}
