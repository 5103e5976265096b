package com.velvovik.cloud.helper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.velvovik.cloud.data.VersionData;
import com.velvovik.cloud.tansinterface.YKUtil;

/**
 * Screen changes the login and transfer screens make, handed on to YKUtil.
 */
public class AppNavigator {

    /**
     * Opens the main screen and finishes activity; isLogin tells it the user has just logged in.
     */
    public static void startMain(Activity activity, boolean isLogin) {
        YKUtil.checkToLoop(activity, isLogin);
    }

    /**
     * Downloads the app package, showing its progress and result as notifications.
     */
    public static void startDownload(Context context, VersionData data) {
        YKUtil.downloadApk(context, data);
    }

    /**
     * Opens a local file in the app that handles its mime type.
     */
    public static void openFile(Context context, Uri uri, String mimeType) {
        YKUtil.openFile(context, uri, mimeType);
    }
}
