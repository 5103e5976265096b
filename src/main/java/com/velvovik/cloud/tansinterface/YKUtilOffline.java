/*
 * Reads and writes the app's offline cache by serializing each kind of server data with Gson to
 * its own file under the root path's cache/ directory, and reading it back in the matching getter.
 * Every path is built by joining getCachePath() with a constant and, for some data, an id suffix,
 * so a setter and its getter meet only while they build the same string. Most getters return an
 * object with an empty list when the file is missing, while the settings, role and user-info
 * getters return null. User info is stored through YKConfig instead of a cache file.
 */
package com.velvovik.cloud.tansinterface;

import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.DeviceListData;
import com.velvovik.cloud.data.EntRoleListData;
import com.velvovik.cloud.data.FavoritesListData;
import com.velvovik.cloud.data.FileListData;
import com.velvovik.cloud.data.FileRemarkListData;
import com.velvovik.cloud.data.GroupListData;
import com.velvovik.cloud.data.LibLogoListData;
import com.velvovik.cloud.data.SettingListData;
import com.velvovik.cloud.data.SourceData;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilFile;
import com.velvovik.library.util.UtilOffline;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;

/**
 * Writing goes through the inherited convertJsonToFile and objectToJson, while reading goes
 * through YKUtilFile.readFileData and Gson.
 */
public class YKUtilOffline extends UtilOffline {

    /**
     * Names ending in '/' are subdirectories that the accessors join with a file name; the others
     * are file names placed directly under the cache directory or its file/ subdirectory.
     */
    public static final String CACHE_FILE = "file";
    public static final String CACHE_FILE_DEVICES = "device";
    public static final String CACHE_FILENAME_RECENT_MODIFIES = "recent_modified";
    public static final String CACHE_FILE_RECYCLE = "file_recyle";
    /**
     * The audio, scan and zip temp directories nest under this one, so getAudioCachePath() gives
     * <root>/cache/.temp/audio/.
     */
    public static final String CACHEPATH_TEMP = ".temp/";
    public static final String CACHEPATH_AUDIO_TEMP = "audio/";
    public static final String CACHEPATH_SCAN_TEMP = "scan/";
    public static final String CACHEPATH_ZIP_TEMP = "zips/";
    public static final String CACHE_CONTACT_MEMBER_GROUPS = "contact_member_groups/";
    public static final String CACHE_FILE_PREVIEW_SERVER_SETTING = "preview_server_setting";
    public static final String CACHEPATH_FILE = "file/";
    public static final String CACHE_SOURCE = "source/";
    public static final String CACHE_OPEN_TEMP_PATH = "open_temp_path/";
    public static final String CACHE_FAVORITES = "favorites/";
    public static final String CACHE_MESSAGE = "message/";
    public static final String CACHE_FILE_ENT_ROLE_DATA_LIST = "ent_role_data";
    public static final String CACHE_FILE_LOGOS = "logos";

    /**
     * Every cache path below starts here, so changing it moves all cache files at once.
     */
    public static String getCachePath() {
        return YKConfig.getRootPath() + "/cache/";
    }

    public static String getCacheTempPath() {
        return getCachePath() + CACHEPATH_TEMP;
    }

    public static String getAudioCachePath() {
        return getCacheTempPath() + CACHEPATH_AUDIO_TEMP;
    }

    public static String getZipCachePath() {
        return getCacheTempPath() + CACHEPATH_ZIP_TEMP;
    }

    public static String getScanCachePath() {
        return getCacheTempPath() + CACHEPATH_SCAN_TEMP;
    }

    /**
     * A missing file gives an empty device list. If parsing fails, the method returns the fresh
     * object built here, whose list was never set.
     */
    public static DeviceListData getCacheDevices() {
        DeviceListData data = new DeviceListData();
        String cachePath = getCachePath() + CACHE_FILE_DEVICES;
        if (!new File(cachePath).exists()) {
            data.setList(new ArrayList<>());
            return data;
        }

        String jsonString = YKUtilFile.readFileData(cachePath, "UTF-8");

        try {
            data = new Gson().fromJson(jsonString, DeviceListData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
        } catch (IllegalArgumentException illegalArgumentException) {
        }

        return data;
    }

    /**
     * Cache of an org's recently modified files, keyed by orgId. For orgId 12 the path is
     * <root>/cache/file/recent_modified_12, the same path setSmartFolder writes.
     */
    public static FileListData getSmartFolder(int orgId) {
        FileListData data = new FileListData();
        String cachePath = getCachePath() + CACHEPATH_FILE + CACHE_FILENAME_RECENT_MODIFIES + "_" + orgId;
        if (!new File(cachePath).exists()) {
            data.setFileList(new ArrayList<>());
            return data;
        }

        String jsonString = YKUtilFile.readFileData(cachePath, "UTF-8");

        try {
            data = new Gson().fromJson(jsonString, FileListData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
        } catch (IllegalArgumentException illegalArgumentException) {
        }
        return data;
    }

    /**
     * Uses the same scheme as getSmartFolder with the recycle name, so orgId 12 reads
     * <root>/cache/file/file_recyle_12.
     */
    public static FileListData getRecycleFolder(int orgId) {
        FileListData data = new FileListData();
        String cachePath = getCachePath() + CACHEPATH_FILE + CACHE_FILE_RECYCLE + "_" + orgId;
        if (!new File(cachePath).exists()) {
            data.setFileList(new ArrayList<>());
            return data;
        }

        String jsonString = YKUtilFile.readFileData(cachePath, "UTF-8");
        try {
            data = new Gson().fromJson(jsonString, FileListData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
        } catch (IllegalArgumentException illegalArgumentException) {
        }

        return data;
    }

    /**
     * Keeps one file per member under contact_member_groups/. For example, memberId 5 reads
     * <root>/cache/contact_member_groups/member_5.
     */
    public static GroupListData getCacheContactMemberGroups(int memberId) {
        GroupListData data = new GroupListData();
        String cachePath = getCachePath() + CACHE_CONTACT_MEMBER_GROUPS + "member_" + memberId;
        if (!new File(cachePath).exists()) {
            data.setList(new ArrayList<>());
            return data;
        }

        String jsonString = YKUtilFile.readFileData(cachePath, "UTF-8");
        try {
            data = new Gson().fromJson(jsonString, GroupListData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
        } catch (IllegalArgumentException illegalArgumentException) {
        }

        return data;
    }

    /**
     * Unlike the list getters, this returns null both when the file is missing and when its JSON
     * cannot be parsed, so callers must check for null.
     */
    public static SettingListData getCacheAccountSettingDataList() {
        SettingListData settingListData;
        File file = new File(getCachePath() + CACHE_FILE_PREVIEW_SERVER_SETTING);
        if (!file.exists()) {
            return null;
        }

        String jsonString = YKUtilFile.readFileData(file.toString(), "UTF-8");
        try {
            settingListData = new Gson().fromJson(jsonString, SettingListData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
            return null;
        } catch (IllegalArgumentException illegalArgumentException) {
            return null;
        }

        return settingListData;
    }

    /**
     * On a missing file or a parse error, the method returns a default SourceData whose
     * link-expire period list is set to an empty list.
     */
    public static SourceData getCacheSource() {

        SourceData settingListData = new SourceData();
        File file = new File(getCachePath() + CACHE_SOURCE + "source");
        if (!file.exists()) {
            settingListData.setLinkExpirePeriodArr(new ArrayList<>());
            return settingListData;
        }

        String jsonString = UtilFile.readFileData(file.toString(), "UTF-8");
        try {
            settingListData = new Gson().fromJson(jsonString, SourceData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
            // settingListData is still the fresh object here because the failed assignment never
            // completed.
            settingListData.setLinkExpirePeriodArr(new ArrayList<>());
            return settingListData;
        } catch (IllegalArgumentException illegalArgumentException) {
            settingListData.setLinkExpirePeriodArr(new ArrayList<>());
            return settingListData;
        }

        return settingListData;
    }

    /**
     * Overwrites the file that getCacheDevices reads.
     */
    public static void setCacheDevices(DeviceListData deviceListData) {
        convertJsonToFile(getCachePath() + CACHE_FILE_DEVICES, deviceListData);
    }

    public static void setSmartFolder(FileListData data, int orgId) {
        convertJsonToFile(getCachePath() + CACHEPATH_FILE + CACHE_FILENAME_RECENT_MODIFIES + "_" + orgId, data);
    }

    public static void setRecycleFolder(FileListData data, int orgId) {
        convertJsonToFile(getCachePath() + CACHEPATH_FILE + CACHE_FILE_RECYCLE + "_" + orgId, data);
    }

    public static void setCacheContactMemberGroups(GroupListData groupListData, int memberId) {
        convertJsonToFile(getCachePath() + CACHE_CONTACT_MEMBER_GROUPS + "member_" + memberId, groupListData);
    }

    public static void setCacheAccountSettingDataList(SettingListData data) {
        convertJsonToFile(getCachePath() + CACHE_FILE_PREVIEW_SERVER_SETTING, data);
    }

    /**
     * Removes any existing file first and writes only if the file was absent or deleteDirectory
     * reported success. If removal fails, the old cache is kept unchanged.
     */
    public static void setCacheSource(SourceData data) {
        File file = new File(getCachePath() + CACHE_SOURCE + "source");
        if (!file.exists() || UtilFile.deleteDirectory(file)) {
            convertJsonToFile(getCachePath() + CACHE_SOURCE + "source", data);
        }
    }

    public static String getOpenTempPath() {
        return getCachePath() + CACHE_OPEN_TEMP_PATH;
    }

    /**
     * Only JsonSyntaxException is caught here, so an IllegalArgumentException from Gson reaches
     * the caller.
     */
    public static FavoritesListData getCacheFavorites() {
        FavoritesListData favoritesData = new FavoritesListData();
        File file = new File(getCachePath() + CACHE_FAVORITES + "favorites");
        if (!file.exists()) {
            favoritesData.setList(new ArrayList<>());
            return favoritesData;
        }
        String jsonString = YKUtilFile.readFileData(file.toString(), "UTF-8");
        try {
            favoritesData = new Gson().fromJson(jsonString, FavoritesListData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
            // favoritesData is still the fresh object because the failed assignment never
            // completed, so setting its list is safe to do here.
            favoritesData.setList(new ArrayList<>());
        }
        return favoritesData;
    }

    /**
     * Follows the same delete-then-write rule as setCacheSource.
     */
    public static void setCacheFavorites(FavoritesListData data) {
        File file = new File(getCachePath() + CACHE_FAVORITES + "favorites");
        if (!file.exists() || UtilFile.deleteDirectory(file)) {
            convertJsonToFile(getCachePath() + CACHE_FAVORITES + "favorites", data);
        }
    }

    /**
     * Writes message/file_remark, the same path getCacheFileRemarkList reads.
     */
    public static void setCacheFileRemarkList(FileRemarkListData data) {
        convertJsonToFile(getCachePath() + CACHE_MESSAGE + "file_remark", data);
    }

    /**
     * A missing file gives an empty list. Parse errors return the fresh object without a list set.
     */
    public static FileRemarkListData getCacheFileRemarkList() {
        FileRemarkListData fileRemarkListData = new FileRemarkListData();
        File file = new File(getCachePath() + CACHE_MESSAGE + "file_remark");
        if (!file.exists()) {
            fileRemarkListData.setList(new ArrayList<>());
            return fileRemarkListData;
        }

        String jsonString = YKUtilFile.readFileData(file.toString(), "UTF-8");
        try {
            fileRemarkListData = new Gson().fromJson(jsonString, FileRemarkListData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
        } catch (IllegalArgumentException illegalArgumentException) {
        }

        return fileRemarkListData;
    }

    /**
     * Reads the stored string from YKConfig and passes it through the same Util.strEnDecodeXor
     * call that setUserInfoData applies before storing, then parses it. An empty result or a parse
     * error gives null.
     */
    public static AccountInfoData getUserInfoData() {
        String jsonString = YKConfig.getUserInfoJsonString(CustomApplication.getInstance());
        jsonString = Util.strEnDecodeXor(jsonString, "");

        if (TextUtils.isEmpty(jsonString)) {
            DebugFlag.logInfo("UserInfo", "not exist");
            return null;
        }

        try {
            return new Gson().fromJson(jsonString, AccountInfoData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
        } catch (IllegalArgumentException illegalArgumentException) {
        }

        return null;
    }

    /**
     * Applies the same strEnDecodeXor call that getUserInfoData uses, so the two methods must
     * change together or stored info stops parsing.
     */
    public static void setUserInfoData(AccountInfoData data) {
        String jsonString = objectToJson(data);
        jsonString = Util.strEnDecodeXor(jsonString, "");

        YKConfig.setUserInfoJsonString(CustomApplication.getInstance(), jsonString);
    }

    public static void clearUserChatDb() {
        Util.deleteFile(getUserChatDbPath());
    }

    /**
     * Built from the current user's path prefix in YKConfig, so each user gets a separate chat
     * database file, which clearUserChatDb deletes.
     */
    public static String getUserChatDbPath() {
        return YKConfig.getUserPathPrefix() + "cipher_chat3.db";
    }


    /**
     * Like getCacheAccountSettingDataList, this returns null for a missing file or bad JSON.
     */
    public static EntRoleListData getCacheEntRoleDataList() {
        EntRoleListData entRoleListData;
        File file = new File(getCachePath() + CACHE_FILE_ENT_ROLE_DATA_LIST);
        if (!file.exists()) {
            return null;
        }

        String jsonString = YKUtilFile.readFileData(file.toString(), "UTF-8");
        try {
            entRoleListData = new Gson().fromJson(jsonString, EntRoleListData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
            return null;
        } catch (IllegalArgumentException illegalArgumentException) {
            return null;
        }
        return entRoleListData;
    }

    /**
     * Writes the file that getCacheEntRoleDataList reads, despite the shorter method name.
     */
    public static void setCacheEntDataList(EntRoleListData data) {
        convertJsonToFile(getCachePath() + CACHE_FILE_ENT_ROLE_DATA_LIST, data);
    }

    public static void setCacheLibLogo(LibLogoListData data) {
        convertJsonToFile(getCachePath() + CACHE_FILE_LOGOS, data);
    }

    /**
     * A missing file gives an empty logo list. Parse errors return the fresh object without a list
     * set.
     */
    public static LibLogoListData getCacheLibLogo() {
        LibLogoListData data = new LibLogoListData();

        File file = new File(getCachePath() + CACHE_FILE_LOGOS);
        if (!file.exists()) {
            data.setList(new ArrayList<>());

            return data;
        }

        String jsonString = YKUtilFile.readFileData(file.toString(), "UTF-8");
        try {
            data = new Gson().fromJson(jsonString, LibLogoListData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
        } catch (IllegalArgumentException illegalArgumentException) {
        }

        return data;
    }

}
