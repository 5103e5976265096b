/*
 * Shows and hides one shared indeterminate progress dialog, and shows short toasts. Each show call
 * first dismisses the dialog held in the static field, then builds a new one, so only one dialog
 * is tracked at a time. The AsyncTask variant makes the back key cancel the task and close the
 * dialog. The dialog methods cast the context to Activity, so callers must pass an Activity.
 */
package com.velvovik.library.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.velvovik.library.CustomApplication;

/**
 * 弹窗加载帮助类。
 */
public class UtilDialog {
    /**
     * The only dialog this class tracks. Each show call replaces it, and each dismiss call sets it
     * to null.
     */
    private static ProgressDialog loadingDialog;
    private static boolean willShow;// 指示是否应该显示，防止cancel之后dialog还会继续显示

    /**
     * 关闭异步读取弹窗
     */
    synchronized public static void dismissLoadingDialog(Context context) {
        try {
            // Dismissing is skipped for a finishing Activity.
            if (context != null && !((Activity) context).isFinishing()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    willShow = false;
                }
            }

            // The reference is dropped even when nothing was dismissed, so the next show starts
            // from null.
            loadingDialog = null;
        } catch (IllegalArgumentException e) {
            // dismiss can throw this when the dialog's window is already detached, and the state
            // is reset as on success.
            e.printStackTrace();
            loadingDialog = null;
            willShow = false;
        }
    }

    /**
     * 显示异步读取弹窗
     */
    public static void showDialogLoading(final Context context, String msg, OnKeyListener listener, boolean cancelable) {
        // Closing the previous dialog first means repeated calls replace the dialog instead of
        // stacking them.
        dismissLoadingDialog(context);

        willShow = true;

        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(msg);
        loadingDialog.setOnKeyListener(listener);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(cancelable);

        if (!((Activity) context).isFinishing() && willShow) {
            loadingDialog.show();
        }
    }

    /**
     * 显示异步读取弹窗
     */
    public static void showDialogLoading(final Context context, String msg, final AsyncTask task) {
        showDialogLoading(context, msg, new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // This acts only when the back key is released. Because cancelable is false, this
                // listener is what closes the dialog on back, and returning false leaves the event
                // unconsumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (task != null) {
                        task.cancel(true);
                    }
                    dismissLoadingDialog(context);
                }
                return false;
            }
        }, false);
    }

    /**
     * 显示异步读取弹窗
     */
    public static void showDialogLoading(final Context context, String msg, boolean cancelable) {
        showDialogLoading(context, msg, null, cancelable);
    }

    public static void showNormalToast(int stringId) {
        // The application context lets this run without an Activity.
        Toast.makeText(CustomApplication.getInstance(), stringId, Toast.LENGTH_SHORT).show();
    }

    public static void showNormalToast(String text) {
        Toast.makeText(CustomApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showTopToast(Context context, int stringId) {
        Toast topToast = Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
        topToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -300);
        topToast.show();
    }

    public static void showTopToast(Context context, String text) {
        Toast topToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        topToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -300);
        topToast.show();
    }
}
