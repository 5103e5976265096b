/*
 * Holds intent action names and builders for intents about file sync items. Each action is the
 * app's package name plus a suffix, read once when this class loads, so CustomApplication must be
 * set up before first use. Each create method builds an Intent for one action and stores the
 * item's mId under EXTRA_ID.
 */
package com.velvovik.cloud.net;

import android.content.Intent;

import com.velvovik.library.CustomApplication;

public class UIConstant {
    /**
     * Evaluated once, during class initialisation; every ACTION_ constant below is built from it.
     */
    static final String packageName = CustomApplication.getInstance().getPackageName();
    /**
     * The extra key under which every builder in this class stores the item id.
     */
    public static final String EXTRA_ID = "extra.id";

    /**
     * For a package named "a.b", this gives "a.b.OPEN". Receivers must match the full string.
     */
    public static final String ACTION_OPEN = packageName + ".OPEN";
    public static final String ACTION_SHARE = packageName + ".SHARE";
    public static final String ACTION_DOWNLOAD = packageName + ".DOWNLOAD";
    public static final String ACTION_UPLOAD_COMPLETE = packageName + ".UPLOAD";

    public static final String ACTION_VERSION_VIEW = packageName + ".VERSION_VIEW";
    public static final String ACTION_AUTHENTICATE_COMPLETE = packageName + ".AUTHENTICATE_COMPLETE";

    /** 刷新弹出框显示的文字 */
    public static final String ACTION_REFRESH_DIALOG = packageName + ".REFRESH_DIALOG";
    /** 刷新弹出框标题 */
    public static final String ACTION_REFRESH_DIALOG_TITLE = packageName + ".REFRESH_DIALOG_TITLE";

    /** 文件文件夹刷新 */
    public static final String ACTION_REFRESH_LIBRARY = packageName + ".REFRESH_LIBRARY";
    /** 按库id刷新文件文件夹 */
    public static final String ACTION_REFRESH_LIBRARY_BY_MOUNTID = packageName + ".REFRESH_LIBRARY_BY_MOUNT_ID";
    /** 设置刷新 */
    public static final String ACTION_REFRESH_SETTING = packageName + ".REFRESH_SETTING";
    /** 库设置刷新 */
    public static final String ACTION_REFRESH_LIBRARY_SETTING = packageName + ".REFRESH_LIBRARY_SETTING";

    /** 刷新库设置中的人员和用户组信息 */
    public static final String ACTION_REFRESH_LIBRARY_MEMBERS_OR_GROUPS = packageName + ".REFRESH_LIBRARY_MEMBERS_OR_GROUPS";

    /** 刷新库设置中的人员信息 */
    public static final String ACTION_REFRESH_LIBRARY_MEMBERS = packageName + ".REFRESH_LIBRARY_MEMBERS";

    /** 刷新库设置中的文件风格信息 */
    public static final String ACTION_REFRESH_LIBRARY_FILE_STYLE = packageName + ".REFRESH_LIBRARY_FILE_STYLE";


    /** 企业用户联系人刷新信息 */
    public static final String ACTION_REFRESH_ENT_CONTACT = packageName + ".REFRESH_ENT_CONTACT";

    /**弹出设备限制提示框*/
    public static final String ACTION_SHOW_DEVICE_LIMIT_TIP = packageName + ".SHOW_DEVICE_LIMIT_TIP";
    /**
     * Unlike the others, this suffix and the one below are lower case, and receivers must use the
     * exact case.
     */
    public static final String ACTION_CHECK_APK_UPDATE = packageName + ".check_apk_update";

    public static final String ACTION_ERROR = packageName + ".error";

    /**
     * item must not be null. Only its mId is sent, so the receiver has to look up the rest by that
     * id.
     */
    public static final Intent createDownload(FileSyncDBItemInfo item) {
        Intent intent = new Intent(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_ID, item.mId);
        return intent;
    }


    public static final Intent createOpenAfter(FileSyncDBItemInfo item) {
        Intent intent = new Intent(ACTION_OPEN);
        intent.putExtra(EXTRA_ID, item.mId);
        return intent;
    }

    public static final Intent createShareAfter(FileSyncDBItemInfo item) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_ID, item.mId);
        return intent;
    }

    /**
     * Uses ACTION_UPLOAD_COMPLETE, whose suffix is ".UPLOAD" and not ".UPLOAD_COMPLETE".
     */
    public static final Intent createUploadComplete(FileSyncDBItemInfo item) {
        Intent intent = new Intent(ACTION_UPLOAD_COMPLETE);
        intent.putExtra(EXTRA_ID, item.mId);
        return intent;
    }

    /**
     * Same shape as the other builders, with ACTION_VERSION_VIEW.
     */
    public static final Intent createVersionViewAfter(FileSyncDBItemInfo item) {
        Intent intent = new Intent(ACTION_VERSION_VIEW);
        intent.putExtra(EXTRA_ID, item.mId);
        return intent;
    }
}
