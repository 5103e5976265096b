/*
 * Keeps the app's settings in one private SharedPreferences file, exposes the server hosts and url
 * formats as static fields, and lays out the local folders. Each getter and setter opens the same
 * file through getPreferences and writes with apply, so a later read in the same process sees the
 * new value at once while the disk write finishes in the background. The host and url fields keep
 * their defaults, null for the urls, until ConfigHelper.init assigns them. Storage paths hang off
 * getRootPath, and the account folder is named by the stored account id, so release must read that
 * id before removing it. getApplicationCache sums a set of cache folders on a worker thread and
 * reports the total on the main thread.
 */
package com.velvovik.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.Config;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.callback.ParamsCallBack;
import com.velvovik.library.imageutils.ImageCache;
import com.velvovik.library.util.Util;

import java.io.File;
import java.util.Locale;

/**
 * App settings kept in SharedPreferences (account, tokens, lock, display options, custom host),
 * the local storage layout, and the service hosts and url formats, which ConfigHelper.init fills
 * in from the host settings.
 */
public class YKConfig extends Config {

    /**
     * AppConfig uses the same file name, so its push sound flag sits in this file beside these
     * keys; release does not remove that flag because its key is not in the removal list.
     */
    private static final String PREFERENCE_NAME = "yk_config";
    /**
     * saveLeaderPageVersion writes this value; getLeaderPageVersion returns 0 until then, so a
     * reader can compare the stored number with this constant.
     */
    private static final int LEADER_PAGE_VERSION = 1;

    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_LOGIN_DATELINE = "login_dateline";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_CONTACT_ENT_ID = "contact_ent_id";
    private static final String KEY_DIALOG_DATELINE = "dialog_dateline";
    private static final String KEY_READ_MESSAGE_DATELINE = "read_message_dateline";
    private static final String KEY_DIALOG_SETTING_DATELINE = "dialog_setting_dateline";
    private static final String KEY_LOCK_PWD = "setting_lock_pwd";
    private static final String KEY_LOCK_PATTERN = "setting_lock_pattern";
    private static final String KEY_LOCK_PATTERN_PWD = "setting_lock_pattern_pwd";
    private static final String KEY_SCREEN_LOCK = "screen_lock";
    private static final String KEY_CURRENT_LOCK_STATUS = "current_lock_status";
    private static final String KEY_ERROR_COUNT = "lock_error_count";
    private static final String KEY_ACCESS_PUSH_MESSAGE = "setting_access_push_message";
    private static final String KEY_THUMBNAILS_IN_WIFI = "setting_thumbnails_in_wifi";
    private static final String KEY_MULTILINE_FILE_NAME = "setting_multiline_file_name";
    private static final String KEY_FULL_SCREEN_PREVIEW = "setting_full_screen_preview";
    private static final String KEY_VERTICAL_PREVIEW = "setting_vertical_preview";
    private static final String KEY_LIST_SORT_TYPE = "list_sort_type";
    /**
     * Only a prefix: the enterprise id is appended, so enterprise 5 is stored under
     * "library_sort_compat_5" and each enterprise keeps its own order.
     */
    private static final String KEY_LIBRARY_SORT_COMPAT = "library_sort_compat_";
    private static final String KEY_NEED_REFRESH_WHEN_WAKE_UP = "need_refresh_when_wake_up";
    private static final String KEY_FILE_NOT_REMIND_DATE = "file_not_remind_date";
    private static final String KEY_DEVICE_LANGUAGE = "device_language";
    private static final String KEY_LEADER_PAGE_VERSION = "leader_page_version";
    private static final String KEY_SHOW_DISCLAIMER = "show_disclaimer";
    private static final String KEY_FIRST_TIME_ENTER_CONTACT = "first_time_enter_contact";
    private static final String KEY_FILE_IS_OUTSIDE_OPENED = "file_is_outside_opened";
    private static final String KEY_FILE_MODIFY_PATH = "file_modify_path";
    private static final String KEY_FILE_MODIFY_TIME = "file_modify_time";
    private static final String KEY_CACHE_MOUNT_ID = "cache_mount_id";
    private static final String KEY_CACHE_FULL_PATH = "cache_full_path";
    private static final String KEY_CUSTOM_HOST = "custom_host";
    private static final String KEY_CUSTOM_HOST_DEPLOY_SETTING = "custom_host_deploy_setting";
    private static final String KEY_PASSPORT_HOST = "passport_host";

    public static boolean isPad;

    // Filled in by ConfigHelper.init from the host settings.
    public static boolean HTTPS = true;
    /**
     * Holds this default until ConfigHelper.init sets the plain or secure form that matches HTTPS
     * for the configured host.
     */
    public static String SCHEME_PROTOCOL = "https://";
    /**
     * These url fields stay null until ConfigHelper.init runs; concatenating one of them earlier
     * puts the text "null" into the result.
     */
    public static String URL_HOST;
    public static String URL_API_HOST;
    public static String URL_PASSPORT;
    public static String URL_PASSPORT_WEBVIEW;
    public static String URL_SECOND_VERIFY;
    public static String URL_UPDATE;
    /**
     * Unlike the other formats, its first %s is the scheme, so callers pass the scheme as the
     * first argument.
     */
    public static String URL_OSS_WEBSITE;
    /**
     * ConfigHelper cuts the host at its first colon, so "a.b:8080" is stored as "a.b".
     */
    public static String URL_VELVOVIK_SITE;
    public static String URL_DIALOG_NOTICE_BY_MESSAGEID;
    public static String URL_USER_AVATAR_FORMAT_BY_MEMBERID;
    public static String FILE_THUMBNAIL_FORMAT;
    public static String DIALOG_FILE_THUMBNAIL_FORMAT;

    // Client identity, read from resources by ConfigHelper.init.
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
    public static String CLIENT_BEIAN;
    public static String CONFIG_SOURCE;

    /**
     * Every accessor below goes through here, so all keys, including AppConfig's, share one file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    // ---------------- account ----------------

    public static int getAccountId(Context context) {
        // 0 means no account is stored; getUserPathPrefix then builds a folder named "0".
        return getPreferences(context).getInt(KEY_ACCOUNT_ID, 0);
    }

    public static void saveAccountId(Context context, int accountId) {
        getPreferences(context).edit().putInt(KEY_ACCOUNT_ID, accountId).apply();
    }

    public static String getToken(Context context) {
        return getPreferences(context).getString(KEY_TOKEN, "");
    }

    public static void saveToken(Context context, String token) {
        getPreferences(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getRefreshToken(Context context) {
        return getPreferences(context).getString(KEY_REFRESH_TOKEN, "");
    }

    public static void saveRefreshToken(Context context, String refreshToken) {
        getPreferences(context).edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public static long getLoginDateline(Context context) {
        return getPreferences(context).getLong(KEY_LOGIN_DATELINE, 0);
    }

    public static void saveLoginDateline(Context context, long dateline) {
        getPreferences(context).edit().putLong(KEY_LOGIN_DATELINE, dateline).apply();
    }

    /**
     * An account counts as bound while a token is stored.
     */
    public static boolean isAccountBind(Context context) {
        // getToken defaults to "", so a missing token and an empty one both read as unbound, and
        // release makes this false.
        return !TextUtils.isEmpty(getToken(context));
    }

    public static String getUserInfoJsonString(Context context) {
        return getPreferences(context).getString(KEY_USER_INFO, "");
    }

    public static void setUserInfoJsonString(Context context, String jsonString) {
        getPreferences(context).edit().putString(KEY_USER_INFO, jsonString).apply();
    }

    public static int getContactEntId(Context context) {
        return getPreferences(context).getInt(KEY_CONTACT_ENT_ID, 0);
    }

    public static void saveContactEntId(Context context, int entId) {
        getPreferences(context).edit().putInt(KEY_CONTACT_ENT_ID, entId).apply();
    }

    public static long getDialogDateline(Context context) {
        return getPreferences(context).getLong(KEY_DIALOG_DATELINE, 0);
    }

    public static void saveDialogDateline(Context context, long dateline) {
        getPreferences(context).edit().putLong(KEY_DIALOG_DATELINE, dateline).apply();
    }

    public static long getReadMessageDateline(Context context) {
        return getPreferences(context).getLong(KEY_READ_MESSAGE_DATELINE, 0);
    }

    public static void saveReadMessageDateline(Context context, long dateline) {
        getPreferences(context).edit().putLong(KEY_READ_MESSAGE_DATELINE, dateline).apply();
    }

    public static long getDialogSettingDateline(Context context) {
        return getPreferences(context).getLong(KEY_DIALOG_SETTING_DATELINE, 0);
    }

    public static void saveDialogSettingDateline(Context context, long dateline) {
        getPreferences(context).edit().putLong(KEY_DIALOG_SETTING_DATELINE, dateline).apply();
    }

    /**
     * Forgets the signed-in account: tokens, ids, datelines, cached user info and the lock
     * settings. With isInvalidate the account's local folder is deleted too. Host, display and
     * first-run settings stay.
     */
    public static void release(Context context, boolean isInvalidate) {
        // The folder is deleted before the removal below because getUserPathPrefix reads the
        // account id; with id 0 nothing is deleted, which leaves the "0" folder built when no
        // account is stored.
        if (isInvalidate && getAccountId(context) > 0) {
            Util.deleteFile(getUserPathPrefix());
        }
        // One editor and one apply remove all these keys together instead of one write per key.
        // With the lock keys gone, getSettingPassWordLock and getSettingPasswordLockPattern read
        // false afterwards.
        getPreferences(context).edit()
                .remove(KEY_ACCOUNT_ID)
                .remove(KEY_TOKEN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_LOGIN_DATELINE)
                .remove(KEY_USER_INFO)
                .remove(KEY_CONTACT_ENT_ID)
                .remove(KEY_DIALOG_DATELINE)
                .remove(KEY_READ_MESSAGE_DATELINE)
                .remove(KEY_DIALOG_SETTING_DATELINE)
                .remove(KEY_LOCK_PWD)
                .remove(KEY_LOCK_PATTERN)
                .remove(KEY_LOCK_PATTERN_PWD)
                .remove(KEY_SCREEN_LOCK)
                .remove(KEY_CURRENT_LOCK_STATUS)
                .remove(KEY_ERROR_COUNT)
                .remove(KEY_FILE_IS_OUTSIDE_OPENED)
                .remove(KEY_CACHE_MOUNT_ID)
                .remove(KEY_CACHE_FULL_PATH)
                .apply();
    }

    // ---------------- lock ----------------

    /**
     * The number lock is on while a password hash is stored.
     */
    public static boolean getSettingPassWordLock(Context context) {
        // The stored hash is the switch: an empty or missing value (read as "") means off.
        return !TextUtils.isEmpty(getSettingPasswordLockPwd(context));
    }

    public static String getSettingPasswordLockPwd(Context context) {
        return getPreferences(context).getString(KEY_LOCK_PWD, "");
    }

    public static void saveSettingPasswordLockPwd(Context context, String pwd) {
        getPreferences(context).edit().putString(KEY_LOCK_PWD, pwd).apply();
    }

    public static boolean getSettingPasswordLockPattern(Context context) {
        // The pattern flag is stored apart from the pattern hash under KEY_LOCK_PATTERN_PWD, and
        // each is written by its own call.
        return getPreferences(context).getBoolean(KEY_LOCK_PATTERN, false);
    }

    public static void saveSettingPasswordLockPattern(Context context, boolean on) {
        getPreferences(context).edit().putBoolean(KEY_LOCK_PATTERN, on).apply();
    }

    /**
     * Hash of the lock pattern.
     */
    public static String getSettingPatternLockPwd(Context context) {
        return getPreferences(context).getString(KEY_LOCK_PATTERN_PWD, "");
    }

    public static void saveSettingPatternLockPwd(Context context, String pwd) {
        getPreferences(context).edit().putString(KEY_LOCK_PATTERN_PWD, pwd).apply();
    }

    public static boolean getScreenLock(Context context) {
        return getPreferences(context).getBoolean(KEY_SCREEN_LOCK, false);
    }

    public static void saveScreenLock(Context context, boolean on) {
        getPreferences(context).edit().putBoolean(KEY_SCREEN_LOCK, on).apply();
    }

    public static boolean getCurrentLockStatus(Context context) {
        return getPreferences(context).getBoolean(KEY_CURRENT_LOCK_STATUS, false);
    }

    public static void saveCurrentLockStatus(Context context, boolean locked) {
        getPreferences(context).edit().putBoolean(KEY_CURRENT_LOCK_STATUS, locked).apply();
    }

    /**
     * Starts at 0 and release clears it; saveErrorCount overwrites the value, so a caller that
     * counts reads, adds one and saves.
     */
    public static int getErrorCount(Context context) {
        return getPreferences(context).getInt(KEY_ERROR_COUNT, 0);
    }

    public static void saveErrorCount(Context context, int count) {
        getPreferences(context).edit().putInt(KEY_ERROR_COUNT, count).apply();
    }

    // ---------------- display and behaviour settings ----------------

    public static boolean getSettingAccessPushMessage(Context context) {
        // On by default for a fresh install; AppConfig.isPushEnabled reads this value.
        return getPreferences(context).getBoolean(KEY_ACCESS_PUSH_MESSAGE, true);
    }

    public static void saveSettingAcesssPushMessage(Context context, boolean on) {
        getPreferences(context).edit().putBoolean(KEY_ACCESS_PUSH_MESSAGE, on).apply();
    }

    public static boolean getSettingDisplayThumbnailsInWifi(Context context) {
        return getPreferences(context).getBoolean(KEY_THUMBNAILS_IN_WIFI, false);
    }

    public static void saveSettingDisplayThumbnailsInWifi(Context context, boolean on) {
        getPreferences(context).edit().putBoolean(KEY_THUMBNAILS_IN_WIFI, on).apply();
    }

    public static boolean getSettingMultilineFileName(Context context) {
        return getPreferences(context).getBoolean(KEY_MULTILINE_FILE_NAME, false);
    }

    public static void saveSettingMultilineFileName(Context context, boolean on) {
        getPreferences(context).edit().putBoolean(KEY_MULTILINE_FILE_NAME, on).apply();
    }

    public static boolean getSettingFullScreenPreview(Context context) {
        return getPreferences(context).getBoolean(KEY_FULL_SCREEN_PREVIEW, false);
    }

    public static void saveSettingFullScreenPreview(Context context, boolean on) {
        getPreferences(context).edit().putBoolean(KEY_FULL_SCREEN_PREVIEW, on).apply();
    }

    public static boolean getSettingVerticalPreview(Context context) {
        return getPreferences(context).getBoolean(KEY_VERTICAL_PREVIEW, false);
    }

    public static void saveSettingVerticalPreview(Context context, boolean on) {
        getPreferences(context).edit().putBoolean(KEY_VERTICAL_PREVIEW, on).apply();
    }

    public static int getListSortType(Context context) {
        return getPreferences(context).getInt(KEY_LIST_SORT_TYPE, 0);
    }

    public static void saveListSortType(Context context, int sortType) {
        getPreferences(context).edit().putInt(KEY_LIST_SORT_TYPE, sortType).apply();
    }

    /**
     * The library order of one enterprise, as the JSON text of its MountSortData.
     */
    public static String getLibrarySortCompat(Context context, int entId) {
        // Returns "" when the enterprise has no saved order.
        return getPreferences(context).getString(KEY_LIBRARY_SORT_COMPAT + entId, "");
    }

    public static void saveLibrarySortCompat(Context context, int entId, String sort) {
        getPreferences(context).edit().putString(KEY_LIBRARY_SORT_COMPAT + entId, sort).apply();
    }

    /**
     * A boolean sync option stored under key, such as "SyncWifi"; on unless switched off.
     */
    public static Boolean getSyncMountCheck(Context context, String key) {
        // The key is used as given with no prefix, so it shares this file with the fixed keys
        // above; a missing key reads as true.
        return getPreferences(context).getBoolean(key, true);
    }

    public static boolean getNeedRefreshWhenWakeUp(Context context) {
        return getPreferences(context).getBoolean(KEY_NEED_REFRESH_WHEN_WAKE_UP, false);
    }

    public static void setNeedRefreshWhenWakeUp(Context context, boolean need) {
        getPreferences(context).edit().putBoolean(KEY_NEED_REFRESH_WHEN_WAKE_UP, need).apply();
    }

    public static int getFileNotRemindDate(Context context) {
        return getPreferences(context).getInt(KEY_FILE_NOT_REMIND_DATE, 0);
    }

    public static void saveFileNotRemindDate(Context context, int day) {
        getPreferences(context).edit().putInt(KEY_FILE_NOT_REMIND_DATE, day).apply();
    }

    public static String getDeviceLanguage(Context context) {
        // Unlike the other string getters the default is null, so a caller can tell a never-saved
        // value from an empty one.
        return getPreferences(context).getString(KEY_DEVICE_LANGUAGE, null);
    }

    public static void saveDeviceLanguage(Context context, String language) {
        getPreferences(context).edit().putString(KEY_DEVICE_LANGUAGE, language).apply();
    }

    public static int getLeaderPageVersion(Context context) {
        return getPreferences(context).getInt(KEY_LEADER_PAGE_VERSION, 0);
    }

    /**
     * Records that the current leader pages have been shown.
     */
    public static void saveLeaderPageVersion(Context context) {
        // Always writes the constant, so the stored number can only be 0 or LEADER_PAGE_VERSION.
        getPreferences(context).edit().putInt(KEY_LEADER_PAGE_VERSION, LEADER_PAGE_VERSION).apply();
    }

    public static boolean getShowDisclaimer(Context context) {
        return getPreferences(context).getBoolean(KEY_SHOW_DISCLAIMER, false);
    }

    public static void setShowDisclaimer(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean(KEY_SHOW_DISCLAIMER, shown).apply();
    }

    public static boolean isFirstTimeEnterContact(Context context) {
        // Reads true until setFirstTimeViewContact stores false.
        return getPreferences(context).getBoolean(KEY_FIRST_TIME_ENTER_CONTACT, true);
    }

    public static void setFirstTimeViewContact(Context context, boolean first) {
        getPreferences(context).edit().putBoolean(KEY_FIRST_TIME_ENTER_CONTACT, first).apply();
    }

    // ---------------- file opened in another app ----------------

    public static boolean getFileIsOutsideOpened(Context context) {
        // release clears this flag along with the cache mount id and full path, while the modify
        // path and time keys are not in its list and stay.
        return getPreferences(context).getBoolean(KEY_FILE_IS_OUTSIDE_OPENED, false);
    }

    public static void setFileIsOutsideOpened(Context context, boolean opened) {
        getPreferences(context).edit().putBoolean(KEY_FILE_IS_OUTSIDE_OPENED, opened).apply();
    }

    public static String getFileModifyPath(Context context) {
        return getPreferences(context).getString(KEY_FILE_MODIFY_PATH, "");
    }

    public static void setFileModifyPath(Context context, String path) {
        getPreferences(context).edit().putString(KEY_FILE_MODIFY_PATH, path).apply();
    }

    public static long getFileModifyTime(Context context) {
        return getPreferences(context).getLong(KEY_FILE_MODIFY_TIME, 0);
    }

    public static void setFileModifyTime(Context context, long time) {
        getPreferences(context).edit().putLong(KEY_FILE_MODIFY_TIME, time).apply();
    }

    public static int getCacheMountId(Context context) {
        return getPreferences(context).getInt(KEY_CACHE_MOUNT_ID, 0);
    }

    public static void setCacheMoundId(Context context, int mountId) {
        getPreferences(context).edit().putInt(KEY_CACHE_MOUNT_ID, mountId).apply();
    }

    public static String getCacheFullPath(Context context) {
        return getPreferences(context).getString(KEY_CACHE_FULL_PATH, "");
    }

    public static void setCacheFullPath(Context context, String fullPath) {
        getPreferences(context).edit().putString(KEY_CACHE_FULL_PATH, fullPath).apply();
    }

    // ---------------- hosts ----------------

    public static String getCustomHost(Context context) {
        return getPreferences(context).getString(KEY_CUSTOM_HOST, "");
    }

    public static void setCustomHost(Context context, String host) {
        // null is stored as "" and other text is trimmed, so ConfigHelper's isEmpty check treats
        // null, "" and spaces alike as no custom host.
        getPreferences(context).edit().putString(KEY_CUSTOM_HOST, host == null ? "" : host.trim()).apply();
    }

    /**
     * When on, the custom host is a private deployment that also serves login and updates.
     */
    public static boolean getCustomHostDeploySetting(Context context) {
        // ConfigHelper reads this only when a custom host is set; the false default keeps login
        // and updates on the default host.
        return getPreferences(context).getBoolean(KEY_CUSTOM_HOST_DEPLOY_SETTING, false);
    }

    public static void setCustomHostDeploySetting(Context context, boolean on) {
        getPreferences(context).edit().putBoolean(KEY_CUSTOM_HOST_DEPLOY_SETTING, on).apply();
    }

    /**
     * The passport domain the server assigned to this account; empty means the default.
     */
    public static String getPassportHost(Context context) {
        return getPreferences(context).getString(KEY_PASSPORT_HOST, "");
    }

    public static void setPassportHost(Context context, String host) {
        // Trimmed the same way; ConfigHelper falls back to the service host when this is empty.
        getPreferences(context).edit().putString(KEY_PASSPORT_HOST, host == null ? "" : host.trim()).apply();
    }

    /**
     * True when the url points at a server inside a private network: a loopback or site-local
     * IPv4 address, or a host name without a dot.
     */
    public static boolean isInnerServerSite(String url) {
        String host = Uri.parse(url).getHost();
        // Text with no scheme, such as "nas/share", has no host and returns false.
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        // A name with neither dots nor colons, like "nas", counts as inner; a colon marks an IPv6
        // literal, which goes on and then fails the four-part test.
        if (!host.contains(".") && !host.contains(":")) {
            return true;
        }
        // Only dotted four-part hosts go on; "files.example.com" splits into three parts and
        // returns false.
        String[] parts = host.split("\\.");
        if (parts.length != 4) {
            return false;
        }
        int[] octets = new int[4];
        for (int i = 0; i < 4; i++) {
            try {
                // A part that is not a number, such as "www", means the host is not an address.
                octets[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                return false;
            }
            // Rejects parts such as "300"; parseInt accepts a sign, so "-1" parses and is rejected
            // here.
            if (octets[i] < 0 || octets[i] > 255) {
                return false;
            }
        }
        return octets[0] == 10
                || octets[0] == 127
                || (octets[0] == 172 && octets[1] >= 16 && octets[1] <= 31)
                || (octets[0] == 192 && octets[1] == 168)
                || (octets[0] == 169 && octets[1] == 254);
    }

    // ---------------- local storage layout ----------------

    private static String ensureDir(String dirPath) {
        // mkdirs also creates missing parents; its result is not checked and the path is returned
        // either way.
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * The app's own folder on external storage, or in internal storage when there is none.
     */
    public static String getRootPath() {
        Context context = CustomApplication.getInstance();
        // getExternalFilesDir returns null when shared storage is unavailable, and then the
        // internal files folder is used.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        // Every path below builds on this, and each call checks and creates the folder again.
        return ensureDir(new File(base, "velvovik").getAbsolutePath());
    }

    /**
     * The signed-in account's folder, ending with "/"; databases are named under it.
     */
    public static String getUserPathPrefix() {
        // The id is read on every call, so after saveAccountId the prefix follows the new account:
        // id 42 gives root + "/42/".
        int accountId = getAccountId(CustomApplication.getInstance());
        return ensureDir(getRootPath() + "/" + accountId) + "/";
    }

    public static String getMountDBPathPrefix(int mountId) {
        // A file-name prefix ending in "_": mount 7 under account 42 gives ".../42/mount_7_", and
        // the caller appends the rest of the name.
        return getUserPathPrefix() + "mount_" + mountId + "_";
    }

    /**
     * Folder of cached (encrypted) copies of downloaded files, ending with "/".
     */
    public static String getOfflineFilePath() {
        // Sits under the root rather than the account folder, so every account shares it;
        // getLocalFilePath appends the hash directly.
        return ensureDir(getRootPath() + "/offline") + "/";
    }

    public static String getLocalFilePath(String filehash) {
        return getOfflineFilePath() + filehash;
    }

    /**
     * Plain file being downloaded or uploaded, keyed by hash.
     */
    public static String getTransferTempPath(String filehash) {
        return ensureDir(YKUtilOffline.getCacheTempPath()) + filehash;
    }

    /**
     * Decrypted copy handed to other apps, keeping the file's own name.
     */
    public static String getOpenTempPath(String filehash, String fileName) {
        // Each hash gets its own subfolder, so the file keeps its name and two files with the same
        // name but different hashes do not overwrite each other.
        return ensureDir(YKUtilOffline.getOpenTempPath() + filehash) + "/" + fileName;
    }

    /**
     * Cached (encrypted) PDF conversion of a document.
     */
    public static String getPdfFilePath(String filehash) {
        // Creates the pdf folder and returns ".../pdf/" plus the hash and ".pdf".
        return ensureDir(YKUtilOffline.getCachePath() + "pdf") + "/" + filehash + ".pdf";
    }

    public static String getOpenTempPDFPath(String filehash) {
        // Same open folder as getOpenTempPath, but the pdf sits directly in it, named by hash.
        return ensureDir(YKUtilOffline.getOpenTempPath()) + filehash + ".pdf";
    }

    public static String getBigThumbPath(String fileName) {
        // The big folder lies inside the ".thumbnail/" folder that getApplicationCache counts, so
        // these files are part of the reported size.
        return ensureDir(YKUtilOffline.getCachePath() + ".thumbnail/big") + "/" + fileName;
    }

    /**
     * Adds up, off the main thread, the size of the folders the clear-cache dialog deletes, and
     * hands it to callBack on the main thread as a decimal string.
     */
    public static void getApplicationCache(final ParamsCallBack callBack) {
        // Built on the calling thread, so getOfflineFilePath creates the offline folder there; the
        // four folders are offline copies, thumbnails, transfer temp files and the image cache.
        final String[] paths = new String[]{
                getOfflineFilePath(),
                YKUtilOffline.getCachePath() + ".thumbnail/",
                YKUtilOffline.getCacheTempPath(),
                ImageCache.getExternalCacheDir(CustomApplication.getInstance()).getPath()
        };
        // Bound to the main looper, so the callback runs on the main thread whichever thread
        // called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing folder adds 0; 2 MB of offline copies plus 512 KB of thumbnails add up
                // to 2097152 + 524288 = 2621440.
                long size = 0;
                for (String path : paths) {
                    size += getFolderSize(new File(path));
                }
                // Copied into a final local so the inner Runnable can read it.
                final long total = size;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The size is bytes as a plain decimal string, with no unit formatting.
                        callBack.callBack(String.valueOf(total));
                    }
                });
            }
        }).start();
    }

    private static long getFolderSize(File file) {
        // A path that does not exist counts as 0 instead of failing.
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be listed, and then it counts as 0;
        // recursion goes as deep as the folders nest.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
