package com.velvovik.cloud.helper;

import android.content.Context;

import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.callback.CallBack;

/**
 * The clear-cache dialog and the short notices shown around it, handed on to YKUtilDialog.
 */
public class CacheCleaner {

    /**
     * Asks before deleting the cached files; callBack runs once they are gone. context must be an
     * Activity.
     */
    public static void clearCache(Context context, CallBack callBack) {
        YKUtilDialog.showDialogClearCache(context, callBack);
    }

    /**
     * Tells the user the network is not available.
     */
    public static void clean() {
        YKUtilDialog.showNetDisconnectDialog();
    }

    public static void showTip(int resId) {
        YKUtilDialog.showNormalToast(resId);
    }
}
