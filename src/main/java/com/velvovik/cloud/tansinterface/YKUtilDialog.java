/*
 * Static helpers that show the app's confirmation dialogs and toasts, inheriting showNormalToast
 * from UtilDialog. Most dialogs follow one path through DialogHelper: build, set message and
 * title, attach positive and negative listeners, then create() and show(). Several confirm actions
 * delete data under YKConfig paths, log out through YKUtil and then cast the context to Activity
 * to finish it, so callers must pass an Activity. The cross-thread toast methods post a message to
 * the GKApplication handler instead of showing anything directly.
 */
package com.velvovik.cloud.tansinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.data.VersionData;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.callback.CallBack;
import com.velvovik.library.callback.CallBackEx;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.imageutils.ImageCache;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class YKUtilDialog extends UtilDialog {

    /**
     * Confirming deletes the whole root data directory first, then logs out with true, then
     * finishes the Activity; a non-Activity context throws ClassCastException only after the
     * logout has run. The negative button gets no callback.
     */
    public static void showLogoutDialog(final Context context) {
        DialogHelper dialogHelper = DialogHelper.build(context);
        dialogHelper.setMessage(context.getString(R.string.tip_release)).setTitle(context.getString(R.string.setting_unbind));

        dialogHelper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialogInterface) {
                Util.deleteFile(YKConfig.getRootPath());
                YKUtil.logOut(context, true);
                ((Activity) context).finish();
            }
        });
        dialogHelper.setOnNegativeListener(null);
        dialogHelper.create().show();
    }

    /**
     * The four paths are resolved when the dialog is built and captured by the listener, not
     * re-read on confirm. The dialog is made non-cancelable, and callBack, which must be non-null,
     * runs only after all four deletions.
     */
    public static void showDialogClearCache(Context context, final CallBack callBack) {
        final String folderSourcePath = YKConfig.getOfflineFilePath();
        // Plain concatenation needs getCachePath() to end with a separator, e.g. "/x/cache/" gives
        // "/x/cache/.thumbnail/".
        final String folderVideoThumbPath = YKUtilOffline.getCachePath() + ".thumbnail/";
        final String cachetempPath = YKUtilOffline.getCacheTempPath();
        // Uses the application instance rather than the dialog context, so the image cache path
        // does not depend on which Activity opened the dialog.
        final String imageCachePath = ImageCache.getExternalCacheDir(GKApplication.getInstance()).getPath();
        DialogHelper dialogHelper = DialogHelper.build(context);
        dialogHelper.setMessage(context.getString(R.string.tip_clear_local_cache)).setCancelable(false);
        dialogHelper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                Util.deleteFile(folderSourcePath);
                Util.deleteFile(folderVideoThumbPath);
                Util.deleteFile(cachetempPath);
                Util.deleteFile(imageCachePath);
                callBack.call();
            }
        });
        dialogHelper.setOnNegativeListener(null);
        dialogHelper.create().show();
    }

    /**
     * Both buttons log out and finish the Activity and the dialog is non-cancelable, so the only
     * choice is whether files stay: Clear deletes the root directory and logs out with true, Keep
     * logs out with false and deletes nothing.
     */
    public static void showDeleteLocalFileDialog(final Context context) {
        DialogHelper dialogHelper = DialogHelper.build(context);
        dialogHelper.setMessage(context.getString(R.string.tip_delete_local_file)).setTitle(context.getString(R.string.release)).setCancelable(false);
        dialogHelper.setOkBtnStr(context.getString(R.string.clear));
        dialogHelper.setCancelBtnStr(context.getString(R.string.keep));

        dialogHelper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialogInterface) {
                Util.deleteFile(YKConfig.getRootPath());
                YKUtil.logOut(context, true);
                ((Activity) context).finish();
            }
        });
        dialogHelper.setOnNegativeListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialogInterface) {
                YKUtil.logOut(context, false);
                ((Activity) context).finish();
            }
        });
        dialogHelper.create().show();
    }

    /**
     * The flag only selects the widget, not the choices: replace calls callReplace, keep both
     * calls callKeepAll and cancel does nothing. Only the AlertDialog branch is made
     * non-cancelable; the DialogHelper branch leaves cancelability at its default.
     */
    public static void showDialogSameFileExist(final Context context, final CallBackEx callBackEx, boolean isStyleModifiyFileName) {
        if (isStyleModifiyFileName) {
            // A null neutral listener on AlertDialog makes Cancel just dismiss the dialog.
            new AlertDialog.Builder(context).setTitle(R.string.tip).setMessage(context.getString(R.string.tip_replace_for_same_file))
                    .setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callBackEx.callReplace();
                        }
                    }).setNegativeButton(R.string.keepboth, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callBackEx.callKeepAll();
                }
            }).setNeutralButton(R.string.cancel, null).setCancelable(false).create().show();
        } else {
            DialogHelper dialogHS = DialogHelper.build(context);
            dialogHS.setTitle(context.getString(R.string.tip)).setMessage(context.getString(R.string.tip_replace_for_same_file)).setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface) {
                            callBackEx.callReplace();
                        }
                    }
            ).setOnNegativeListener(new DialogHelper.DialogBtnListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface) {
                            callBackEx.callKeepAll();
                        }
                    }
            ).setOnNeutralListener(new DialogHelper.DialogBtnListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface) {

                        }
                    }
            );
            // The labels line up with the listeners set above: the OK label reads Replace
            // (callReplace) and the cancel label reads Keep both (callKeepAll).
            dialogHS.setOkBtnStr(context.getString(R.string.replace));
            dialogHS.setNeutralBtnStr(context.getString(R.string.cancel));
            dialogHS.setCancelBtnStr(context.getString(R.string.keepboth));
            dialogHS.create().show();
        }
    }

    /**
     * The OK button, labelled with the release string, calls logOutWithAction with true; only when
     * that action calls back does the toast show and MainViewActivity's instance get finished, so
     * that instance must exist then. The negative button only dismisses.
     */
    public static void showAccountConflictDialog(final Context context) {
        DialogHelper dialogHelper = DialogHelper.build(context);
        dialogHelper.setTitle(context.getString(R.string.tip)).setMessage(context.getString(R.string.switch_login_description));
        dialogHelper.setCancelable(false);
        dialogHelper.setOkBtnStr(context.getString(R.string.release));

        dialogHelper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialogface) {
                YKUtil.logOutWithAction(context, new CallBack() {

                    @Override
                    public void call() {
                        showNormalToast(R.string.logout_complete_and_retry_again);
                        MainViewActivity.getInstance().finish();
                    }
                }, true);
            }
        });
        dialogHelper.setOnNegativeListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialogface) {
                dialogface.dismiss();
            }
        });
        dialogHelper.create().show();
    }

    /**
     * Has only a positive button and is non-cancelable; confirming finishes the Activity and then
     * asks GKApplication to kill the application.
     */
    public static void showDialogNoSdcard(final Context context) {
        DialogHelper dialogHelper = DialogHelper.build(context);
        dialogHelper.setMessage(context.getString(R.string.tip_start_no_sdcard)).setTitle(context.getString(R.string.app_name)).setCancelable(false);
        dialogHelper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialogInterface) {
                ((Activity) context).finish();
                killApplicationByPackageName(context);
            }
        });
        dialogHelper.create().show();
    }

    /**
     * Returns without showing anything when versionData is null. The message is formatted from the
     * installed version, the offered version and its memo. The positive click is left entirely to
     * the caller's listener.
     */
    public static void showCanUpdateDialog(final Context context,
                                           DialogHelper.DialogBtnListener onClickListener,
                                           final VersionData versionData) {
        if (versionData == null) {
            return;
        }

        DialogHelper dialogHelper = DialogHelper.build(context);
        dialogHelper.setTitle(R.string.tip_find_new_version)
                .setMessage(context.getString(R.string.format_new_version_dialog_message,
                        YKUtil.getVersion(context), versionData.getVersion(), versionData.getMemo()))
                .setCancelable(false).setCancelBtnStr(R.string.cancel).setOkBtnStr(R.string.update_dialog_ok_btn_string_immediately);
        dialogHelper.setOnPositiveListener(onClickListener)
                .setOnNegativeListener(new DialogHelper.DialogBtnListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        ((Activity) context).finish();
                        // Declining finishes the Activity and clears the pending-update flag for
                        // the whole application.
                        GKApplication.getInstance().bUpdateApp = false;
                        if (!versionData.isForceUpdate()) {
                            // Only optional updates postpone the next check, by 86400 (24 × 3600):
                            // a dateline of 1000 becomes 87400. Forced updates leave
                            // lLastCheckDateline untouched.
                            GKApplication.getInstance().lLastCheckDateline = YKUtil.getUnixDateline() + 24 * 3600;
                        }
                    }
                });
        // Any exception from create() or show() is caught and dropped, so the method returns
        // normally with no dialog shown.
        try {
            dialogHelper.create().show();
        } catch (Exception e) {
        }
    }

    public static void showCrossThreadToast(int resId) {
        Message message = new Message();
        // Posting through the application handler lets callers on any thread request a toast.
        message.what = GKApplication.MSG_CROSS_THREAD_TOAST;
        // The resource is resolved to text before posting, so the handler gets a String; with no
        // application instance the message is built but never sent.
        if (null != GKApplication.getInstance()) {
            message.obj = GKApplication.getInstance().getString(resId);
            GKApplication.getInstance().getHandler().sendMessage(message);
        }
    }

    /**
     * Same as the resource overload, but msg is posted as given.
     */
    public static void showCrossThreadToast(String msg) {
        Message message = new Message();
        message.what = GKApplication.MSG_CROSS_THREAD_TOAST;
        if (null != GKApplication.getInstance()) {
            message.obj = msg;
            GKApplication.getInstance().getHandler().sendMessage(message);
        }
    }

    /**
     * Despite the name, this shows a toast, not a dialog.
     */
    public static void showNetDisconnectDialog() {
        showNormalToast(R.string.tip_net_is_not_available);
    }

    /**
     * Uses the application context for the format string, so it works without an Activity; orgName
     * fills the single format slot.
     */
    public static void showNoRightToast(String orgName) {
        showNormalToast(String.format(CustomApplication.getInstance().getString(R.string.format_no_right_to), orgName));
    }

    public static void showSuccessToast(String actionName) {
        showNormalToast(String.format(CustomApplication.getInstance().getString(R.string.action_succuss), actionName));
    }

    public static void showNoRightToThisFolderToast(String actionString) {
        showNormalToast(String.format(CustomApplication.getInstance().getString(R.string.format_no_right_to_this_folder), actionString));
    }

    /**
     * Delegates straight to GKApplication.killApplicationMySelf.
     */
    public static void killApplicationByPackageName(Context context) {
        GKApplication.killApplicationMySelf();
    }
}
