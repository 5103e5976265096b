/*
 * Shows an app-update prompt for the VersionData passed in the intent. On confirmation it checks
 * for a finished download of the same size. If one is found it posts the download-complete
 * notification; if not, it starts a new download. The activity closes either way. Back simply
 * closes it.
 */
package com.velvovik.cloud.activitys;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.VersionData;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.dialog.DialogHelper;

import java.io.File;

public class ApkUpdateDialogActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apkupdate);
        // With no version data, no dialog is shown and only the empty layout remains until back is
        // pressed.
        final VersionData versionData = getIntent().getParcelableExtra("extra_apk_update_version_data");

        if (versionData != null) {
            YKUtilDialog.showCanUpdateDialog(this, new DialogHelper.DialogBtnListener() {
                @Override
                public void onClick(DialogInterface dialog) {
                    // The application-wide update flag is cleared as soon as the user confirms, so
                    // the reminder is not raised again.
                    GKApplication.getInstance().bUpdateApp = false;//提醒过，重置标签
                    File file;
                    // From API 24 the APK is expected in the app's files directory under "apk";
                    // older versions look in the SD card path.
                    if (Build.VERSION.SDK_INT >= 24){
                        File directory = new File(GKApplication.getInstance().getFilesDir(),"apk");
                         file  = new File(directory ,versionData.getFilename());
                    }else {
                        String filePath = YKConfig.SDCARD_PATH + "/" + versionData.getFilename();
                         file = new File(filePath);
                    }
                    // The existing file counts as complete only if its length equals the expected
                    // file size; a partial file leads to a fresh download.
                    if (file.exists() && file.length() == versionData.getFilesize()) {
                        NotifyManager.getInstance().setDownloadSucceedNotification(versionData);
                    } else {
                        YKUtilDialog.showNormalToast(R.string.tip_is_downloading);
                        YKUtil.downloadApk(ApkUpdateDialogActivity.this, versionData);//升级
                    }
                    // The dialog activity closes on both branches after the user confirms.
                    finish();
                }
            }, versionData);
        }
    }
}
