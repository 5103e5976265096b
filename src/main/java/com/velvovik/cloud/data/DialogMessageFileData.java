/*
 * Describes a file attached to a dialog message, built from a FileData, a JSON object, or the
 * first object of a JSON array string, and usable both as file-view data and as an image source.
 * getMapForJson turns the fields back into a map using the same keys the JSON parser reads, minus
 * status. The thumbnail URL is built lazily from hash, filehash, file extension and mount id, then
 * cached. The parcel constructor and writeToParcel share one field order; dateline is not parceled
 * and comes back as 0.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.util.DebugFlag;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogMessageFileData implements Parcelable, FileViewAbleData,ImageLoadAble {

    private int mountId;
    private String hash;
    private String fileName;
    private String filehash;
    private String hid;
    private String thumbSmall;
    private long fileSize;
    private int dir;
    private String fullPath;
    private int status;
    /**
     * Set only through setDateline; none of the parsers here fill it.
     */
    private long dateline = 0;

    public static final String KEY_MOUNT_ID = "mount_id";
    public static final String KEY_HASH = "hash";
    public static final String KEY_FILENAME = "filename";
    public static final String KEY_FILEHASH = "filehash";
    public static final String KEY_HID = "hid";
    public static final String KEY_FILESIZE = "filesize";
    public static final String KEY_DIR = "dir";
    public static final String KEY_FULLPATH = "fullpath";
    public static final String KEY_STATUS = "status";

    private static final String TAG = "DialogMessageFileData";

    public static final Creator<DialogMessageFileData> CREATOR = new Creator<DialogMessageFileData>() {
        @Override
        public DialogMessageFileData createFromParcel(Parcel in) {
            return new DialogMessageFileData(in);
        }

        @Override
        public DialogMessageFileData[] newArray(int size) {
            return new DialogMessageFileData[size];
        }
    };

    public DialogMessageFileData() {

    }

    /**
     * Reads ten fields in writeToParcel's order, including dir before fileSize; changing one side
     * without the other shifts every later field.
     */
    public DialogMessageFileData(Parcel in) {
        mountId = in.readInt();
        hash = in.readString();
        fileName = in.readString();
        filehash= in.readString();
        hid = in.readString();
        thumbSmall = in.readString();
        dir = in.readInt();
        fileSize = in.readLong();
        fullPath = in.readString();
        status = in.readInt();

    }

    /**
     * Copies identity and path fields from a FileData, taking its uuid hash as hash; status and
     * thumbSmall stay unset, so the thumbnail is built on first request.
     */
    public static DialogMessageFileData create(FileData fileData){
        DialogMessageFileData messageFileData = new DialogMessageFileData();

        messageFileData.setMountId(fileData.getMountId());
        messageFileData.setHash(fileData.getUuidHash());
        messageFileData.setFileName(fileData.getFilename());
        messageFileData.setFilehash(fileData.getFilehash());
        messageFileData.setHid(fileData.getHid());
        messageFileData.setFileSize(fileData.getFilesize());
        messageFileData.setDir(fileData.getDir());
        messageFileData.setFullPath(fileData.getFullpath());

        return messageFileData;
    }

    /**
     * Null input returns null; missing keys fall back to empty strings and 0 under org.json's opt
     * methods.
     */
    public static DialogMessageFileData create(JSONObject json){
        if(json == null){
            return null;
        }
        DialogMessageFileData data = new DialogMessageFileData();
        data.setFilehash(json.optString(KEY_FILEHASH));
        data.setFileName(json.optString(KEY_FILENAME));
        data.setHash(json.optString(KEY_HASH));
        data.setHid(json.optString(KEY_HID));
        data.setMountId(json.optInt(KEY_MOUNT_ID));
        data.setDir(json.optInt(KEY_DIR));
        data.setFileSize(json.optLong(KEY_FILESIZE));
        data.setFullPath(json.optString(KEY_FULLPATH));
        data.setStatus(json.optInt(KEY_STATUS));
        return data;
    }

    /**
     * Only the first array element is used. An empty or null string, an empty array, or a first
     * element that is not an object all return null, and invalid JSON is logged through
     * DebugFlag.logException before returning null.
     */
    public static DialogMessageFileData create(String fileListJson){
        if(TextUtils.isEmpty(fileListJson)){
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(fileListJson);
            if(jsonArray.length() > 0){
                JSONObject json = jsonArray.optJSONObject(0);
                return create(json);
            }
        } catch (JSONException e) {
            DebugFlag.logException(TAG,"json parse exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * The map leaves out status, thumbSmall and dateline, and numeric fields go in boxed as
     * Integer or Long.
     */
    public HashMap<String, Object> getMapForJson() {
        HashMap<String, Object> maps = new HashMap<String, Object>();

        maps.put(KEY_MOUNT_ID, mountId);
        maps.put(KEY_HASH, hash);
        maps.put(KEY_FILENAME, fileName);
        maps.put(KEY_FILEHASH, filehash);
        maps.put(KEY_HID, hid);
        maps.put(KEY_FILESIZE, fileSize);
        maps.put(KEY_DIR, dir);
        maps.put(KEY_FULLPATH, fullPath);

        return maps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getDir() {
        return dir;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    /**
     * For a directory (dir equal to 1) the path always ends in a slash: "docs/a" becomes
     * "docs/a/", while "docs/a/" is returned unchanged; any other dir value returns fullPath as
     * stored.
     */
    public String getFullPath() {
        if(dir == 1){
            return fullPath + (fullPath.endsWith("/") ? "" : "/");
        }
        return fullPath;
    }

    @Override
    public String getHash() {
        return hash;
    }

    @Override
    public String getFilehash() {
        return filehash;
    }

    @Override
    public int getMountId() {
        return mountId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHid() {
        return hid;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Fills YKConfig.FILE_THUMBNAIL_FORMAT with hash, filehash, the extension YKUtilFile returns
     * for fileName, and mountId, then keeps the result; because thumbSmall is parceled, a copy
     * reuses the cached URL.
     */
    public String getThumbSmall() {
        if(TextUtils.isEmpty(thumbSmall)){
            thumbSmall = String.format(YKConfig.FILE_THUMBNAIL_FORMAT,hash, filehash, YKUtilFile.getExtension(fileName),mountId);
        }
        return thumbSmall;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mountId);
        dest.writeString(hash);
        dest.writeString(fileName);
        dest.writeString(filehash);
        dest.writeString(hid);
        dest.writeString(thumbSmall);
        dest.writeInt(dir);
        dest.writeLong(fileSize);
        dest.writeString(fullPath);
        dest.writeInt(status);
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    @Override
    public ImageType getAvatarType() {
        return ImageType.FILE;
    }

    @Override
    public String getAvatarUrl() {
        return getThumbSmall();
    }

}
