/*
 * Represents one entry of a file history feed. create copies the action, member, path, hash, size
 * and mount fields out of a JSON object and derives the file name from the full path. Through
 * ImageLoadAble and LetterDefaultLoadAble it supplies a member avatar URL and the member name. The
 * avatar URL is built lazily from memberId and entId. entId is not in the JSON, so it has to be
 * set before the URL is first requested.
 */
package com.velvovik.cloud.data;

import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.data.LetterDefaultLoadAble;
import com.velvovik.library.util.Util;

import org.json.JSONObject;

public class HistoryData implements ImageLoadAble,LetterDefaultLoadAble {

    private static final String KEY_DATELINE = "dateline";
    private static final String KEY_ACT_NAME = "act_name";
    private static final String KEY_MEMBER_NAME = "member_name";
    private static final String KEY_FULLPATH = "fullpath";
    private static final String KEY_FILEHASH = "filehash";
    private static final String KEY_FILESIZE = "filesize";
    private static final String KEY_DIR = "dir";
    private static final String KEY_MOUNT_ID = "mount_id";
    private static final String KEY_HID = "hid";
    private static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_HASH = "hash";

    private long dateline;
    private String act;
    private String memberName;
    private String fullPath;
    private String filehash;
    private long fileSize;
    private String filename;
    private int dir;
    private int mountId;
    private String uuidHash;
    private String hid;
    private int memberId;

    /**
     * Starts empty so the first getLogUrl call builds and caches the URL; setting it back to null
     * or "" makes the next call rebuild it.
     */
    private String logUrl = "";

    /**
     * Not read from JSON; HistoryDataList assigns it after create.
     */
    private int entId;

    /**
     *
     * @param json :the json provide the element need by the resource
     * @return null if json is null, otherwise a new create HistoryData object
     */
    public static HistoryData create(JSONObject json){
        if(json ==null) return null;
        HistoryData data = new HistoryData();
        data.setDateline(json.optLong(KEY_DATELINE));
        data.setAct(json.optString(KEY_ACT_NAME));
        data.setMemberName(json.optString(KEY_MEMBER_NAME));
        data.setFullPath(json.optString(KEY_FULLPATH));
        // Reads the fullPath assigned just above, so this line must stay after setFullPath.
        data.setFilename(Util.getNameFromPath(data.fullPath));
        data.setFilehash(json.optString(KEY_FILEHASH));
        data.setFileSize(json.optLong(KEY_FILESIZE));
        data.setDir(json.optInt(KEY_DIR));
        data.setMountId(json.optInt(KEY_MOUNT_ID));
        data.setHid(json.optString(KEY_HID));
        data.setMemberId(json.optInt(KEY_MEMBER_ID));
        // The "hash" key goes to uuidHash and is kept apart from filehash.
        data.setUuidHash(json.optString(KEY_HASH));
        return data;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFilehash() {
        return filehash;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public int getMountId() {
        return mountId;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    /**
     * On the first call, fills YKConfig.URL_USER_AVATAR_FORMAT_BY_MEMBERID with memberId, entId
     * and 128 as its three arguments, then caches the result. For memberId 5 and entId 9 the
     * arguments are (5, 9, 128). Later changes to memberId or entId do not alter a cached URL.
     */
    public String getLogUrl() {
        if(TextUtils.isEmpty(logUrl)){
            this.logUrl = String.format(YKConfig.URL_USER_AVATAR_FORMAT_BY_MEMBERID, memberId, entId,128);
        }
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    /**
     * Declared by one of the implemented interfaces, which reads the member id through this
     * method.
     */
    @Override
    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getEntId() {
        return entId;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public void setUuidHash(String uuidHash){
        this.uuidHash = uuidHash;
    }

    public String getUuidHash(){
        return uuidHash;
    }

    /**
     * Reports MEMBER, as opposed to the LIBRARY type that LibLogoData reports.
     */
    @Override
    public ImageType getAvatarType() {
        return ImageType.MEMBER;
    }

    /**
     * Delegates to getLogUrl, so requesting the avatar also fills the cached URL.
     */
    @Override
    public String getAvatarUrl() {
        return getLogUrl();
    }

    /**
     * Returns the member name, not the file name, as the name exposed through the implemented
     * interfaces.
     */
    @Override
    public String getName() {
        return getMemberName();
    }
}
