/*
 * Holds one file or folder entry of a mount and serves list display, sorting and comparison. An
 * entry is filled from a server JSON object, through the inherited parseFromBundle, or from a
 * Parcel. Parsing stores raw values. Display values such as the small and big thumbnail URLs,
 * extension icon, first letters, permission property data and mount record are computed on first
 * request and cached in fields. Parcel writing and reading share one fixed field order. Equality
 * rests on uuidHash and the property string.
 */
package com.velvovik.cloud.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.data.NetBaseData;
import com.velvovik.library.util.FirstLetterUtil;
import com.velvovik.library.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileData extends NetBaseData implements Parcelable, ImageLoadAble {

    private static final String KEY_MOUNTID = "mount_id";
    private static final String KEY_DIR = "dir";
    private static final String KEY_FILEHASH = "filehash";
    private static final String KEY_HASH = "hash";
    private static final String KEY_FILESIZE = "filesize";
    private static final String KEY_FULLPATH = "fullpath";
    private static final String KEY_FILENAME = "filename";
    private static final String KEY_LASTDATELINE = "last_dateline";
    private static final String KEY_LASTMEMBERID = "last_member_id";
    private static final String KEY_LASTMEMBERNAME = "last_member_name";
    private static final String KEY_CREATE_ID = "create_member_id";
    private static final String KEY_CREATE_TIME = "create_dateline";
    private static final String KEY_CREATE_NAME = "create_member_name";
    private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_LOCK = "lock";
    private static final String KEY_PROPERTY = "property";
    private static final String KEY_PERMISSION = "permisson";
    private static final String KEY_URI = "uri";
    private static final String KEY_URIS = "uris";
    private static final String KEY_FAVORITES = "favorites";

    public static final String KEY_FILE_COUNT = "file_count";
    public static final String KEY_FOLDER_COUNT = "folder_count";

    /**
     * Value of dir that marks a folder; getFullpath appends a trailing slash only for this value.
     */
    public static final int DIRIS = 1;

    private int mountId;

    private int dir;
    public static final String KEY_COLLECTION_TYPE_PRIVATE = "private";//自己
    public static final String KEY_COLLECTION_TYPE_PUBLIC = "public";//所有人



    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read. thumbBig, the parsed property
     * data, the mount record and the favorites list are not carried and are rebuilt lazily from
     * thumbSmall, property, mountId and favoritesJson after transfer.
     */
    public static final Creator<FileData> CREATOR = new Creator<FileData>() {
        @Override
        public FileData createFromParcel(Parcel in) {
            FileData FileData = new FileData();

            FileData.mountId = in.readInt();
            FileData.upFullPath = in.readString();
            FileData.filename = in.readString();
            FileData.filehash = in.readString();
            FileData.filesize = in.readLong();
            FileData.fullpath = in.readString();
            FileData.dir = in.readInt();
            FileData.dateline = in.readLong();
            FileData.lastMemberId = in.readInt();
            // Booleans travel as one byte each, with any nonzero byte read as true.
            FileData.isHeader = in.readByte() != 0;
            FileData.selected = in.readByte() != 0;

            FileData.isSync = in.readByte() != 0;
            FileData.thumbSmall = in.readString();
            FileData.uuidHash = in.readString();
            FileData.createMemberName = in.readString();
            FileData.createId = in.readInt();

            FileData.createTime = in.readLong();
            FileData.lastMemberName = in.readString();
            FileData.uri = in.readString();
            // createStringArray pairs with writeStringArray, so a null uris array arrives as null
            // rather than empty.
            FileData.uris = in.createStringArray();
            FileData.fileUri = in.readString();

            FileData.photoDateline = in.readLong();
            FileData.firstLetter = in.readString();
            FileData.ext = in.readInt();
            FileData.lock = in.readInt();
            FileData.property = in.readString();
            FileData.collectionType = in.readString();
            FileData.favoritesJson = in.readString();
            FileData.fileCount = in.readInt();
            FileData.folderCount = in.readInt();
            FileData.state = in.readInt();
            FileData.hid = in.readString();

            return FileData;
        }

        @Override
        public FileData[] newArray(int size) {
            return new FileData[size];
        }
    };
    private String filehash = "";
    private long filesize = 0;
    private String fullpath = "";
    private String upFullPath;
    private String hid = "";
    private String filename = "";
    private long dateline = 0;
    private int lastMemberId;
    private String lastMemberName = "";
    private int createId;
    private String createMemberName = "";
    private long createTime;
    private String uuidHash = "";
    private String fileUri = "";
    private long photoDateline;
    private String firstLetter;
    private String uri;
    private String thumbSmall = "";
    private String thumbBig = "";
    private boolean isHeader = false;
    private boolean selected = false;
    /**
     * Entries start with the REMOTE ordinal of DatabaseColumns.SyncStatus until setState changes
     * it.
     */
    private int state = DatabaseColumns.SyncStatus.REMOTE.ordinal();
    /**
     * Extension icon id cached by getExt, where 0 means not yet looked up.
     */
    private int ext;
    private int lock;
    private String property;
    /**
     * Cache for getPermissionPropertyData; setProperty does not clear it.
     */
    private PropertyData mFilePropertyData;
    private boolean isSync;
    /**
     * Cache for generateMountData, filled by a lookup on mountId.
     */
    private CompareMount mount;
    private String[] uris;
    private int folderCount;
    private int fileCount;
    private String collectionType;
    /**
     * Raw JSON text of the favorites array, which is parceled and from which getFavorites rebuilds
     * the list.
     */
    private String favoritesJson;
    private ArrayList<Integer> favorites;


    public static FileData create(Bundle attribute) {
        FileData data = new FileData();

        data.parseFromBundle(attribute);

        return data;
    }

    /**
     * Returns null for a null object, so callers can pass optJSONObject results straight in.
     */
    public static FileData create(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        FileData data = new FileData();
        data.parsejson(jsonObject);
        return data;
    }

    /**
     * property中没有permisson时，用传入的权限列表拼接出新的property
     */
    public static FileData create(JSONObject jsonObject, ArrayList<String> permissions) {
        if (jsonObject == null) {
            return null;
        }
        FileData data = new FileData();
        data.parsejson(jsonObject);
        // The property text is parsed as a JSON object; an empty or malformed string leaves obj
        // null, and the property then stays untouched.
        String property = data.getProperty();
        JSONObject obj = null;
        try {
            obj = new JSONObject(property);
        } catch (Exception e) {
        }
        // When the object lacks the permission key, it is rebuilt with only discuss, tag and
        // collection_type, each defaulting to an empty string, plus the supplied permission list;
        // any other keys are dropped. Example: property {"tag":"a"} with permissions ["x"] becomes
        // an object holding discuss "", tag "a", collection_type "" and the permission key mapped
        // to ["x"], with keys in HashMap order.
        if (obj != null && !obj.has(KEY_PERMISSION)) {
            HashMap<String, Object> propertyMap = new HashMap<>();
            propertyMap.put("discuss", obj.optString("discuss"));
            propertyMap.put("tag", obj.optString("tag"));
            propertyMap.put("collection_type", obj.optString("collection_type"));
            propertyMap.put(KEY_PERMISSION, permissions);
            String newProperty = (new Gson()).toJson(propertyMap);
            data.setProperty(newProperty);
        }
        return data;
    }

    /**
     * Same as the two-argument form, then overrides the parent path that parsejson derived from
     * fullpath with the given one.
     */
    public static FileData create(JSONObject jsonObject, String upFullpath, ArrayList<String> permissions) {
        if (jsonObject == null) return null;
        FileData data = create(jsonObject, permissions);
        if (data != null) {
            data.setUpFullpath(upFullpath);
        }
        return data;
    }

    public static FileData createFolderAttribute(Bundle attribute) {
        FileData data = new FileData();
        data.parseFromBundle(attribute);
        return data;
    }

    /**
     * Builds an otherwise empty entry flagged as a header row; every other field keeps its
     * default.
     */
    public static FileData createHeadData() {
        FileData data = new FileData();
        data.isHeader = true;
        return data;
    }

    @Override
    public ImageType getAvatarType() {
        return ImageType.FILE;
    }

    @Override
    public String getAvatarUrl() {
        return getThumbSmall();
    }

    public int getCreateId() {
        return createId;
    }

    public String getCreateMemberName() {
        return createMemberName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDateline() {
        return dateline;
    }

    public int getDir() {
        return dir;
    }

    /**
     * The icon id is looked up from the filename once and cached. If the lookup returns 0 it is
     * repeated on the next call, and an empty filename returns 0 without a lookup.
     */
    public int getExt(Context context) {
        if (ext == 0 && !TextUtils.isEmpty(filename)) {
            ext = YKUtilFile.getExtensionIcon(context, filename);
        }

        return ext;
    }

    public String getFileUri() {
        return fileUri;
    }

    public String getFilehash() {
        return filehash;
    }

    public String getFilename() {
        return filename;
    }

    public long getFilesize() {
        return filesize;
    }

    /**
     * Returns 1 for an empty name or for a first character of Unicode category OTHER_LETTER, such
     * as a CJK ideograph, and -1 otherwise. For example, "report.doc" gives -1 because 'r' is a
     * lowercase letter.
     */
    public int getFirstCharacterType() {

        if (TextUtils.isEmpty(filename)) {
            return 1;
        }

        char first = filename.charAt(0);

        int type = Character.getType(first);

        if (type == Character.OTHER_LETTER) {
            return 1;
        } else {
            return -1;
        }

    }

    /**
     * Finds the first signed decimal number anywhere in the name, not only at its start, and
     * returns it, or 0 when there is none. The loop returns on its first match. Example:
     * "v2.5-final" matches "2.5" and gives 2.5; "file-3" matches "-3" and gives -3.0.
     */
    public double getFirstDigitCharacter() {
        if (!TextUtils.isEmpty(filename)) {
            Pattern p = Pattern.compile("[+-]?\\d+\\.?\\d*");
            Matcher m = p.matcher(filename);
            while (m.find()) {
                try {
                    return Double.parseDouble(m.group());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Computes the letter key from the filename once and caches it. A null result from
     * FirstLetterUtil is returned as an empty string but stays null in the field, so it is retried
     * on the next call.
     */
    public String getFirstLetters() {
        if (TextUtils.isEmpty(firstLetter) && !TextUtils.isEmpty(filename)) {
            firstLetter = FirstLetterUtil.getFirstLetter(filename);
        }

        if (firstLetter == null) {
            return "";
        }

        return firstLetter;
    }

    /**
     * For folders the returned value ends in a slash without changing the stored field, so "a/b"
     * gives "a/b/" and "a/b/" is returned as is. For files, a null path is replaced in the field
     * by an empty string.
     */
    public String getFullpath() {

        if (dir == DIRIS) {
            return fullpath + (fullpath.endsWith("/") ? "" : "/");

        } else if (fullpath == null) {
            fullpath = "";
        }

        return fullpath;
    }

    public String getHid() {
        return hid;
    }

    public int getLastMemberId() {
        return lastMemberId;
    }

    public String getLastMemberName() {
        return lastMemberName;
    }

    public int getMountId() {
        return mountId;
    }

    /**
     * Parses the property string once and caches the result, returning null while the property is
     * empty. Text containing the permission key goes to generateFilePropertyData, other text to
     * generateFilePropertyDataFromArray; the test is a plain substring search over the whole text.
     * Because the cache survives setProperty, the property must be final before the first call.
     */
    public PropertyData getPermissionPropertyData() {
        if (mFilePropertyData == null && !TextUtils.isEmpty(getProperty())) {
            mFilePropertyData = getProperty().contains(KEY_PERMISSION)
                    ? PropertyData.generateFilePropertyData(getProperty())
                    : PropertyData.generateFilePropertyDataFromArray(getProperty());//处理permission可能为数组的情况
        }
        return mFilePropertyData;
    }

    public long getPhotoDateline() {
        return photoDateline;
    }

    public boolean getSelected() {
        return selected;
    }

    public int getState() {
        return state;
    }

    /**
     * Derived from the small thumbnail URL by appending the big=1 parameter, then cached, so it
     * keeps its value even if thumbSmall is later reassigned.
     */
    public String getThumbBig() {
        if (TextUtils.isEmpty(thumbBig)) {
            thumbBig = getThumbSmall() + "&big=1";
        }

        return thumbBig;
    }

    /**
     * Keeps the server thumbnail when parsejson stored a non-empty one. Otherwise it fills
     * YKConfig.FILE_THUMBNAIL_FORMAT with uuidHash, filehash, the filename extension and mountId,
     * in that order, and caches the result.
     */
    public String getThumbSmall() {

        if (TextUtils.isEmpty(thumbSmall)) {
            thumbSmall = String.format(YKConfig.FILE_THUMBNAIL_FORMAT, uuidHash,
                    filehash, YKUtilFile.getExtension(filename), mountId);
        }

        return thumbSmall;
    }

    /**
     * When no parent path was set, it is derived from fullpath and stored. A slash is appended to
     * a non-empty returned value, while null or empty values come back unchanged.
     */
    public String getUpFullpath() {

        if (upFullPath == null && fullpath != null) {
            upFullPath = Util.getParentPath(fullpath);
        }

        if (!TextUtils.isEmpty(upFullPath) && !upFullPath.endsWith("/")) {
            return upFullPath + "/";
        }

        return upFullPath;
    }

    public String getUri() {
        return uri;
    }

    public String[] getUris() {
        return uris;
    }

    public String getUuidHash() {
        return uuidHash;
    }

    public int getLock() {
        return lock;
    }

    public String getProperty() {
        return property;
    }

    /**
     * True when the name starts with a digit, or with + or - directly followed by a digit. For
     * example, "7a" and "-3x" give true, while "-", "+a" and "a1" give false.
     */
    public boolean isFirstDigitCharacter() {

        if (!TextUtils.isEmpty(filename)) {
            char first = filename.charAt(0);
            if (Character.isDigit(first)) {
                return true;
            } else if (filename.length() > 1) {
                char second = filename.charAt(1);
                if (String.valueOf(first).equals("-") && Character.isDigit(second)) {
                    return true;
                } else if (String.valueOf(first).equals("+") && Character.isDigit(second)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public boolean isSync() {
        return isSync;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {

        // Missing keys fall back to the opt defaults of 0 or an empty string, except lastMemberId,
        // which becomes -1 when its key is absent.
        setMountId(jsonObject.optInt(KEY_MOUNTID));
        setUuidHash(jsonObject.optString(KEY_HASH));
        setFilehash(jsonObject.optString(KEY_FILEHASH));
        setFilesize(jsonObject.optLong(KEY_FILESIZE));
        setFullpath(jsonObject.optString(KEY_FULLPATH));
        setFilename(jsonObject.optString(KEY_FILENAME));
        setDir(jsonObject.optInt(KEY_DIR));
        setDateline(jsonObject.optLong(KEY_LASTDATELINE));
        setLastMemberId(jsonObject.optInt(KEY_LASTMEMBERID, -1));
        setLastMemberName(jsonObject.optString(KEY_LASTMEMBERNAME));
        setCreateId(jsonObject.optInt(KEY_CREATE_ID));
        // The creation time is read as an int and widened to long.
        setCreateTime(jsonObject.optInt(KEY_CREATE_TIME));
        setCreateMemberName(jsonObject.optString(KEY_CREATE_NAME));
        // Must follow setFullpath and setDir, because getFullpath adds the folder slash before the
        // parent path is computed.
        setUpFullpath(Util.getParentPath(getFullpath()));
        setLock(jsonObject.optInt(KEY_LOCK));
        setUri(jsonObject.optString(KEY_URI));
        // uris keeps its previous value when the key is missing or not an array.
        if (jsonObject.optJSONArray(KEY_URIS) != null) {
            JSONArray uris = jsonObject.optJSONArray(KEY_URIS);
            String[] urisStr = new String[uris.length()];
            for (int i = 0; i < uris.length(); i++) {
                urisStr[i] = uris.optString(i);
            }
            setUris(urisStr);
        }
        // Assigned directly, bypassing any setter. An absent key stores an empty string, which
        // makes getThumbSmall build the URL from the format.
        thumbSmall = jsonObject.optString(KEY_THUMBNAIL);
        setProperty(jsonObject.optString(KEY_PROPERTY));

        // The raw array text goes into favoritesJson, which is what gets parceled and what
        // getFavorites rebuilds from. Without an array the text is cleared, and the favorites list
        // field keeps its previous value.
        JSONArray favoritesArray = jsonObject.optJSONArray(KEY_FAVORITES);
        if (favoritesArray != null) {
            setFavoritesJson(jsonObject.optString(KEY_FAVORITES));
            int size = favoritesArray.length();
            ArrayList<Integer> favoritesList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                favoritesList.add(favoritesArray.optInt(i));
            }
            setFavorites(favoritesList);
        } else {
            setFavoritesJson("");
        }
        setFileCount(jsonObject.optInt(KEY_FILE_COUNT));
        setFolderCount(jsonObject.optInt(KEY_FOLDER_COUNT));

        // Always reports success; absent or mistyped keys show up only as default values.
        return true;
    }

    public void setCreateId(int createId) {
        this.createId = createId;
    }

    public void setCreateMemberName(String createMemberName) {
        this.createMemberName = createMemberName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setFullpath(String fullpath) {
        this.fullpath = fullpath;
    }

    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public void setLastMemberId(int lastMemberId) {
        this.lastMemberId = lastMemberId;
    }

    public void setLastMemberName(String lastMemberName) {
        this.lastMemberName = lastMemberName;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public void setPhotoDateline(long photoDateline) {
        this.photoDateline = photoDateline;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }

    public void setUpFullpath(String upFullPath) {
        this.upFullPath = upFullPath;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setUuidHash(String uuidHash) {
        this.uuidHash = uuidHash;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getFavoritesJson() {
        return favoritesJson;
    }

    public void setFavoritesJson(String favoritesJson) {
        this.favoritesJson = favoritesJson;
    }

    public void setFavorites(ArrayList<Integer> favorites) {
        this.favorites = favorites;
    }

    /**
     * Rebuilds the list from favoritesJson on every call, replacing any list given to
     * setFavorites. Empty text yields a new empty list. Malformed text logs the error and returns
     * the previous list, because the field is assigned only after the text parses. Example:
     * "[3,5]" gives [3, 5], and a non-numeric element becomes 0 through optInt.
     */
    public ArrayList<Integer> getFavorites() {
        if (!TextUtils.isEmpty(favoritesJson)) {

            try {
                JSONArray jsonArray = new JSONArray(favoritesJson);

                int favoritesLength = jsonArray.length();

                favorites = new ArrayList<>();

                for (int i = 0; i < favoritesLength; i++) {
                    int val = jsonArray.optInt(i);
                    favorites.add(val);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            favorites = new ArrayList<>();
        }
        return favorites;
    }

    public void setUris(String[] uris) {
        this.uris = uris;
    }

    /**
     * Read from the parsed property data rather than from the collectionType field; returns an
     * empty string when no property data can be obtained.
     */
    public String getCollectionType() {
        if (getPermissionPropertyData() != null) {
            return getPermissionPropertyData().getCollectionType();
        }
        return "";
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The cached thumbSmall, firstLetter and ext are written too, so the receiving side does not
     * recompute them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mountId);
        dest.writeString(upFullPath);
        dest.writeString(filename);
        dest.writeString(filehash);
        dest.writeLong(filesize);
        dest.writeString(fullpath);
        dest.writeInt(dir);
        dest.writeLong(dateline);
        dest.writeInt(lastMemberId);
        dest.writeByte((byte) (isHeader ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));

        dest.writeByte((byte) (isSync ? 1 : 0));
        dest.writeString(thumbSmall);
        dest.writeString(uuidHash);
        dest.writeString(createMemberName);
        dest.writeInt(createId);

        dest.writeLong(createTime);
        dest.writeString(lastMemberName);
        dest.writeString(uri);
        dest.writeStringArray(uris);
        dest.writeString(fileUri);

        dest.writeLong(photoDateline);
        dest.writeString(firstLetter);
        dest.writeInt(ext);
        dest.writeInt(lock);
        dest.writeString(property);
        dest.writeString(collectionType);
        dest.writeString(favoritesJson);
        dest.writeInt(fileCount);
        dest.writeInt(folderCount);
        dest.writeInt(state);
        dest.writeString(hid);

    }

    /**
     * 获取文件对应资源库的Mount信息
     */
    public CompareMount generateMountData() {
        // Looks the mount up by mountId once and caches it. A null result is looked up again on
        // the next call, and a later setMountId does not refresh an already cached mount.
        if (mount == null) {
            mount = MountDataBaseManager.getInstance().getMountByMountId(mountId);
        }
        return mount;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        FileData otherFile = (FileData) obj;

        // An instance with an empty uuidHash equals only itself. Otherwise both hashes must match,
        // and the property strings must be equal; when this side's property is null, the other's
        // may be null or empty.
        if (TextUtils.isEmpty(uuidHash)) return false;
        if (!uuidHash.equals(otherFile.getUuidHash())) return false;
        if (property != null) {
            if (!property.equals(otherFile.property)) return false;
        } else if (!TextUtils.isEmpty(otherFile.property)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only uuidHash, which equal objects always share, so equal objects hash alike. A
        // null or empty hash gives the hash of the empty string, which is 0.
        return (TextUtils.isEmpty(uuidHash) ? "" : uuidHash).hashCode();
    }
}
