/*
 * Holds a set of permission flags (ent_*, org_*, file_* and admin) plus hide settings, a link day
 * limit and a collection type. Several static factories fill the flags from server text: JSON
 * objects whose permission array sits under a key, bare JSON arrays, or a substring search over
 * raw text, all matched against the same string constants. Callers then read flags through the
 * is... getters, or through getPropertyAccess, which turns a TYPE_ code into a flag via getBoolean
 * and prefers a mount's flags over an organization's. Instances cross Android components as a
 * Parcelable, and equals/hashCode compare them by value.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.library.util.DebugFlag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyData implements Parcelable {

    /**
     * Keys read directly from a JSON object, apart from the permission array: collection_type only
     * in createForFile, link_max_day only in create.
     */
    private static final String KEY_COLLECTION_TYPE = "collection_type";
    private static final String KEY_LINK_MAX_DAY = "link_max_day";

    /**
     * Permission names as they appear in the server arrays or raw text; each factory compares an
     * element with equals and sets the field of the same meaning, so a name must match exactly,
     * case included.
     */
    private static final String ENT_GROUP = "ent_group";
    private static final String ENT_MEMBER = "ent_member";
    private static final String ENT_ORG = "ent_org";
    private static final String ORG_CREATE = "org_create";
    private static final String ORG_DELETE = "org_delete";
    private static final String FILE_READ = "file_read";
    private static final String FILE_UPLOAD = "file_upload";
    private static final String FILE_WRITE = "file_write";
    private static final String FILE_PREVIEW = "file_preview";
    private static final String FILE_DELETE = "file_delete";
    private static final String FILE_RECYCLE = "file_recycle";
    private static final String FILE_DELETE_COM = "file_delete_com";
    private static final String FILE_HISTORY = "file_history";
    private static final String FILE_DISCUSS = "file_discuss";
    private static final String FILE_LINK = "file_link";
    private static final String FILE_LIST = "file_list";

    /**
     * The element "admin" is the only name that sets folderAdmin, and only the array-based
     * factories check it.
     */
    private static final String FOLDER_ADMIN = "admin";

    private static final String KEY_HIDE = "hide";
    private static final String KEY_HIDE_MEMBER= "hide_member";

    /**
     * Codes accepted by getBoolean and getPropertyAccess, one per flag; they only need to be
     * distinct. hide, hideMember, collectionType and linkMaxDay have no code and are reachable
     * only through their own getters.
     */
    public static final int TYPE_ENT_GROUP = 1;
    public static final int TYPE_ENT_MEMBER = 2;
    public static final int TYPE_ENT_ORG = 3;
    public static final int TYPE_ORG_CREATE = 4;
    public static final int TYPE_ORG_DELETE = 5;
    public static final int TYPE_FILE_READ = 6;
    public static final int TYPE_FILE_UPLOAD = 7;
    public static final int TYPE_FILE_WRITE = 8;
    public static final int TYPE_FILE_PREVIEW = 9;
    public static final int TYPE_FILE_DELETE = 10;
    public static final int TYPE_FILE_RECYCLE = 11;
    public static final int TYPE_FILE_FILE_DELETE_COM = 12;
    public static final int TYPE_FILE_HISTORY = 13;
    public static final int TYPE_FILE_DISCUSS = 14;
    public static final int TYPE_FILE_LINK=15;
    public static final int TYPE_FOLDER_ADMIN=16;
    public static final int TYPE_FILE_LIST=17;

    private boolean entGroup;
    private boolean entMember;
    private boolean entOrg;
    private boolean orgCreate;
    private boolean orgDelete;
    private boolean fileRead;
    private boolean fileUpload;
    private boolean fileWrite;
    private boolean filePreview;
    private boolean fileDelete;
    private boolean fileRecycle;
    private boolean fileDeleteCom;
    private boolean fileHistory;
    private boolean fileDiscuss;
    private boolean fileLink;
    /**
     * Starts true, so every instance built here reports fileList true; the factories' fileList
     * assignments keep it set, and only setFileList(false) or a parcel byte of 0 can clear it.
     */
    private boolean fileList = true;
    private boolean folderAdmin;
    private boolean hide;
    private boolean hideMember;
    private String collectionType;
    /**
     * -1 is both the field default and the fallback create passes when link_max_day is absent;
     * factories other than create leave it at -1.
     */
    private int linkMaxDay = -1;

    public PropertyData(){

    }

    /**
     * Returns null for a null object; otherwise always returns an instance, even when
     * "permissions" is missing or not an array, in which case every flag keeps its default.
     * Unknown names are skipped and repeated names just set the same flag again. collectionType is
     * not read here and stays null.
     */
    public static PropertyData create(JSONObject json){

        if (json == null) {
            return null;
        }

        PropertyData data = new PropertyData();

        JSONArray propertyArray = json.optJSONArray("permissions");
        if(propertyArray != null){
            for (int i = 0; i < propertyArray.length(); i++) {

                // optString turns non-string elements into their text form, so a number element
                // simply matches no name and is ignored.
                String property = propertyArray.optString(i);

                if(ENT_GROUP.equals(property)){
                    data.entGroup = true;
                }else if(ENT_MEMBER.equals(property)){
                    data.entMember = true;
                }else if(ENT_ORG.equals(property)){
                    data.entOrg = true;
                }else if(ORG_CREATE.equals(property)){
                    data.orgCreate = true;
                }else if(ORG_DELETE.equals(property)){
                    data.orgDelete = true;
                }else if(FILE_READ.equals(property)){
                    // Each file_* permission also sets fileList, so any file right implies the
                    // folder can be listed.
                    data.fileRead = true;
                    data.fileList = true;
                }else if(FILE_UPLOAD.equals(property)){
                    data.fileUpload = true;
                    data.fileList = true;
                }else if(FILE_WRITE.equals(property)){
                    data.fileWrite = true;
                    data.fileList = true;
                }else if(FILE_PREVIEW.equals(property)){
                    data.filePreview = true;
                    data.fileList = true;
                }else if(FILE_DELETE.equals(property)){
                    data.fileDelete = true;
                    data.fileList = true;
                }else if(FILE_RECYCLE.equals(property)){
                    data.fileRecycle = true;
                    data.fileList = true;
                }else if(FILE_DELETE_COM.equals(property)){
                    data.fileDeleteCom = true;
                    data.fileList = true;
                }else if(FILE_HISTORY.equals(property)){
                    data.fileHistory = true;
                    data.fileList = true;
                }else if(FILE_DISCUSS.equals(property)){
                    data.fileDiscuss = true;
                    data.fileList = true;
                }else if(FILE_LINK.equals(property)){
                    data.fileLink = true;
                    data.fileList = true;
                }else if(FOLDER_ADMIN.equals(property)){
                    data.folderAdmin = true;
                }else if(FILE_LIST.equals(property)){
                    data.fileList = true;
                }
            }
        }

        // optInt defaults to 0 when the key is missing, so hide is true only for the value 1; for
        // example "hide":2 or an absent key both give false.
        data.hide = json.optInt(KEY_HIDE) == 1;
        // When link_max_day is absent the day limit stays -1 rather than 0, so callers can tell
        // "no limit given" from an explicit zero.
        data.setLinkMaxDay(json.optInt(KEY_LINK_MAX_DAY, -1));
        // Same rule as hide: only the value 1 sets hideMember.
        data.setHideMember(json.optInt(KEY_HIDE_MEMBER) == 1);

        return data;
    }

    /**
     * Same flag mapping as create, but the array is read from the key "permisson" and the object
     * also supplies collectionType. linkMaxDay and hideMember are not read here, so they stay -1
     * and false.
     */
    public static PropertyData createForFile(JSONObject json){

        if (null == json) {
            return null;
        }

        PropertyData data = new PropertyData();

        JSONArray propertyArray = json.optJSONArray("permisson");
        if(null != propertyArray){
            for (int i = 0; i < propertyArray.length(); i++) {
                String property = propertyArray.optString(i);
                if(ENT_GROUP.equals(property)){
                    data.entGroup = true;
                }else if(ENT_MEMBER.equals(property)){
                    data.entMember = true;
                }else if(ENT_ORG.equals(property)){
                    data.entOrg = true;
                }else if(ORG_CREATE.equals(property)){
                    data.orgCreate = true;
                }else if(ORG_DELETE.equals(property)){
                    data.orgDelete = true;
                }else if(FILE_READ.equals(property)){
                    data.fileRead = true;
                    data.fileList = true;
                }else if(FILE_UPLOAD.equals(property)){
                    data.fileUpload = true;
                    data.fileList = true;
                }else if(FILE_WRITE.equals(property)){
                    data.fileWrite = true;
                    data.fileList = true;
                }else if(FILE_PREVIEW.equals(property)){
                    data.filePreview = true;
                    data.fileList = true;
                }else if(FILE_DELETE.equals(property)){
                    data.fileDelete = true;
                    data.fileList = true;
                }else if(FILE_RECYCLE.equals(property)){
                    data.fileRecycle = true;
                    data.fileList = true;
                }else if(FILE_DELETE_COM.equals(property)){
                    data.fileDeleteCom = true;
                    data.fileList = true;
                }else if(FILE_HISTORY.equals(property)){
                    data.fileHistory = true;
                    data.fileList = true;
                }else if(FILE_DISCUSS.equals(property)){
                    data.fileDiscuss = true;
                    data.fileList = true;
                }else if(FILE_LINK.equals(property)){
                    data.fileLink = true;
                    data.fileList = true;
                }else if(FOLDER_ADMIN.equals(property)){
                    data.folderAdmin = true;
                }else if(FILE_LIST.equals(property)){
                    data.fileList = true;
                }
            }
        }

        data.hide = json.optInt(KEY_HIDE) == 1;
        // optString never returns null for a missing key, so objects built here do not return null
        // from getCollectionType.
        data.collectionType = json.optString(KEY_COLLECTION_TYPE);
        return data;
    }

    /**
     * Parses the text as a JSON object and hands it to createForFile. A null string, or text that
     * fails to parse (the message is logged through DebugFlag), yields null instead of an
     * exception.
     */
    public static PropertyData generateFilePropertyData(String jsonString){

        if(jsonString == null){
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            DebugFlag.logException(PropertyData.class.getSimpleName(), "json parse exception" + e.getMessage());
        }

        if (null == json) {
            return null;
        }
        return createForFile(json);
    }

    /**
     * For text that is a bare JSON array of permission names rather than an object. Null input or
     * a parse failure yields null; otherwise the flags follow the same mapping as create, while
     * hide, hideMember, linkMaxDay and collectionType keep their defaults.
     */
    public static PropertyData generateFilePropertyDataFromArray(String jsonString){
        if(jsonString == null){
            return null;
        }

        JSONArray json = null;
        try {
            json = new JSONArray(jsonString);
        } catch (JSONException e) {
            DebugFlag.logException(PropertyData.class.getSimpleName(), "json parse exception" + e.getMessage());
        }

        if (null == json) {
            return null;
        }

        PropertyData data = new PropertyData();
        for (int i = 0; i < json.length(); i++) {
            String property = json.optString(i);
            if(ENT_GROUP.equals(property)){
                data.entGroup = true;
            }else if(ENT_MEMBER.equals(property)){
                data.entMember = true;
            }else if(ENT_ORG.equals(property)){
                data.entOrg = true;
            }else if(ORG_CREATE.equals(property)){
                data.orgCreate = true;
            }else if(ORG_DELETE.equals(property)){
                data.orgDelete = true;
            }else if(FILE_READ.equals(property)){
                data.fileRead = true;
                data.fileList = true;
            }else if(FILE_UPLOAD.equals(property)){
                data.fileUpload = true;
                data.fileList = true;
            }else if(FILE_WRITE.equals(property)){
                data.fileWrite = true;
                data.fileList = true;
            }else if(FILE_PREVIEW.equals(property)){
                data.filePreview = true;
                data.fileList = true;
            }else if(FILE_DELETE.equals(property)){
                data.fileDelete = true;
                data.fileList = true;
            }else if(FILE_RECYCLE.equals(property)){
                data.fileRecycle = true;
                data.fileList = true;
            }else if(FILE_DELETE_COM.equals(property)){
                data.fileDeleteCom = true;
                data.fileList = true;
            }else if(FILE_HISTORY.equals(property)){
                data.fileHistory = true;
                data.fileList = true;
            }else if(FILE_DISCUSS.equals(property)){
                data.fileDiscuss = true;
                data.fileList = true;
            }else if(FILE_LINK.equals(property)){
                data.fileLink = true;
                data.fileList = true;
            }else if(FOLDER_ADMIN.equals(property)){
                data.folderAdmin = true;
            }else if(FILE_LIST.equals(property)){
                data.fileList = true;
            }
        }

        return data;
    }

    /**
     * Reads a bare JSON array but recognizes only file_read, file_write and file_preview; every
     * other name, file_list included, is ignored. Unlike the other factories, these three do not
     * touch fileList, which keeps its default of true.
     */
    public static PropertyData generateMessageFilePropertyData(String jsonString){
        if(jsonString == null){
            return null;
        }

        JSONArray json = null;
        try {
            json = new JSONArray(jsonString);
        } catch (JSONException e) {
            DebugFlag.logException(PropertyData.class.getSimpleName(), "json parse exception" + e.getMessage());
        }

        if (null == json) {
            return null;
        }

        PropertyData data = new PropertyData();
        for (int i = 0; i < json.length(); i++) {
            String property = json.optString(i);
            if(FILE_READ.equals(property)){
                data.fileRead = true;
            }else if(FILE_WRITE.equals(property)){
                data.fileWrite = true;
            }else if(FILE_PREVIEW.equals(property)){
                data.filePreview = true;
            }
        }

        return data;
    }


    /**
     * TextUtils.isEmpty covers both null and "", so either returns null before any parsing.
     * Malformed JSON prints a stack trace and also yields null; valid JSON goes through create, so
     * the array key is "permissions" and linkMaxDay and hideMember are read.
     */
    public static PropertyData generateMountPropertyData(String content){

        JSONObject object = null;
        try {
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            object = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(object == null){
            return null;
        }

        return create(object);
    }

    /**
     * Matches names as substrings of the raw text rather than as parsed JSON elements. No format
     * is required, but any text that contains a name sets its flag, except that "file_delete" only
     * counts outside "file_delete_com". "admin" is not checked here, so folderAdmin always stays
     * false.
     */
    public static PropertyData generatePropertyDataForEnt(String content){
        // content must not be null, because the first contains call would throw a
        // NullPointerException. The instance is never null and hide-related fields keep their
        // defaults.
        PropertyData data = new PropertyData();

        if(content.contains(ENT_GROUP)){
            data.entGroup = true;
        }

        if(content.contains(ENT_MEMBER)){
            data.entMember = true;
        }

        if(content.contains(ENT_ORG)){
            data.entOrg = true;
        }

        if(content.contains(ORG_CREATE)){
            data.orgCreate = true;
        }

        if(content.contains(ORG_DELETE)){
            data.orgDelete = true;
        }

        if(content.contains(FILE_READ)){
            data.fileRead = true;
            data.fileList = true;
        }

        if(content.contains(FILE_UPLOAD)){
            data.fileUpload = true;
            data.fileList = true;
        }

        if(content.contains(FILE_WRITE)){
            data.fileWrite = true;
            data.fileList = true;
        }

        if(content.contains(FILE_PREVIEW)){
            data.filePreview = true;
            data.fileList = true;
        }

        // Removing every "file_delete_com" before the search keeps the longer name from matching
        // the shorter one. For example, "file_delete_com" alone becomes empty, so fileDelete stays
        // false, while "file_delete,file_delete_com" becomes "file_delete," and sets it.
        if(content.replace(FILE_DELETE_COM, "").contains(FILE_DELETE)){
            data.fileDelete = true;
            data.fileList = true;
        }

        if(content.contains(FILE_RECYCLE)){
            data.fileRecycle = true;
            data.fileList = true;
        }
        if(content.contains(FILE_DELETE_COM)){
            data.fileDeleteCom = true;
            data.fileList = true;
        }

        if(content.contains(FILE_HISTORY)){
            data.fileHistory = true;
            data.fileList = true;
        }

        if(content.contains(FILE_DISCUSS)){
            data.fileDiscuss = true;
            data.fileList = true;
        }

        if(content.contains(FILE_LINK)){
            data.fileLink = true;
            data.fileList = true;
        }

        if(content.contains(FILE_LIST)){
            data.fileList = true;
        }

        return data;
    }


    /**
     * Maps a TYPE_ code to its flag; any code not listed, including 0 or a negative value, returns
     * false, so an unknown code always denies access.
     */
    private boolean getBoolean(int type){
        switch (type){
            case TYPE_FILE_READ:
                return fileRead;
            case TYPE_FILE_UPLOAD:
                return fileUpload;
            case TYPE_FILE_WRITE:
                return fileWrite;
            case TYPE_FILE_PREVIEW:
                return filePreview;
            case TYPE_FILE_DELETE:
                return fileDelete;
            case TYPE_FILE_RECYCLE:
                return fileRecycle;
            case TYPE_FILE_FILE_DELETE_COM:
                return fileDeleteCom;
            case TYPE_FILE_HISTORY :
                return fileHistory;
            case TYPE_FILE_DISCUSS:
                return fileDiscuss;
            case TYPE_FILE_LINK:
                return fileLink;
            case TYPE_FOLDER_ADMIN:
                return folderAdmin;
            case TYPE_ORG_CREATE:
                return orgCreate;
            case TYPE_ORG_DELETE:
                return orgDelete;
            case TYPE_ENT_MEMBER:
                return entMember;
            case TYPE_ENT_GROUP:
                return entGroup;
            case TYPE_ENT_ORG:
                return entOrg;
            case TYPE_FILE_LIST:
                return fileList;
        }
        return false;
    }

    /**
     * Picks one source of flags. When mountId is positive and mountData is non-null, only
     * mountData decides. Otherwise orgData decides, even if mountData was given. For example,
     * mountId 0 with both objects present reads orgData, and mountId 5 with a null mountData also
     * falls back to orgData.
     */
    public static boolean getPropertyAccess(int mountId, PropertyData mountData, PropertyData orgData, int type){
        if (mountId>0 && mountData!=null){
            if(!mountData.getBoolean(type)){
                return false;
            }
        }else {
            // In this branch orgData must be non-null; a null here throws a NullPointerException.
            if(!orgData.getBoolean(type)){
                return false;
            }
        }
        return true;
    }

    public String getCollectionType() {
        return collectionType;
    }

    public boolean isEntMember() {
        return entMember;
    }

    public boolean isEntGroup() {
        return entGroup;
    }

    public boolean isOrgCreate() {
        return orgCreate;
    }

    public boolean isOrgDelete(){
        return orgDelete;
    }

    public boolean isFileRead(){
        return fileRead;
    }

    public boolean isFileHistory() {
        return fileHistory;
    }

    public boolean isFileDiscuss() {
        return fileDiscuss;
    }

    public boolean isFileList() {
        return fileList;
    }

    public boolean isFileUpload() {
        return fileUpload;
    }

    public boolean isFileWrite() {
        return fileWrite;
    }

    public boolean isFilePreview() {
        return filePreview;
    }

    public boolean isFileDelete() {
        return fileDelete;
    }

    public boolean isFileLink() {
        return fileLink;
    }

    public boolean isFileDeleteCom() {
        return fileDeleteCom;
    }

    public boolean isFileRecycle() {
        return fileRecycle;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isEntOrg() {
        return entOrg;
    }

    public boolean isFolderAdmin() {
        return folderAdmin;
    }

    /**
     * Looks only at listing, preview, read, upload, write, delete and link. Because fileList
     * starts true, this returns true unless setFileList(false) was called or a parcel carried 0
     * for it.
     */
    public boolean isFolderCanPreview(){
        return fileList|| filePreview|| fileRead || fileUpload || fileWrite || fileDelete || fileLink;
    }

    /**
     * True when listing is the only granted right among the ones checked in isFolderCanPreview.
     * For example, ["file_list"] or even an empty permission array gives true, while
     * ["file_list","file_read"] gives false; recycle, history, discuss and delete_com do not
     * affect the result.
     */
    public boolean isOnlyFileList(){
        return fileList && !(filePreview|| fileRead || fileUpload || fileWrite || fileDelete || fileLink);
    }

    public int getLinkMaxDay() {
        return linkMaxDay;
    }

    /**
     * The only setter that can turn fileList off, since every factory leaves it true.
     */
    public void setFileList(boolean fileList) {
        this.fileList = fileList;
    }

    public void setEntGroup(boolean entGroup) {
        this.entGroup = entGroup;
    }

    public void setEntMember(boolean entMember) {
        this.entMember = entMember;
    }

    public void setEntOrg(boolean entOrg) {
        this.entOrg = entOrg;
    }

    public void setOrgCreate(boolean orgCreate) {
        this.orgCreate = orgCreate;
    }

    public void setOrgDelete(boolean orgDelete) {
        this.orgDelete = orgDelete;
    }

    public void setFileDelete(boolean fileDelete) {
        this.fileDelete = fileDelete;
    }

    public void setFileDeleteCom(boolean fileDeleteCom) {
        this.fileDeleteCom = fileDeleteCom;
    }

    public void setFileHistory(boolean fileHistory) {
        this.fileHistory = fileHistory;
    }

    public void setFileDiscuss(boolean fileDiscuss){
        this.fileDiscuss = fileDiscuss;
    }

    public void setFileLink(boolean fileLink){
        this.fileLink = fileLink;
    }

    public void setFileRecycle(boolean fileRecycle) {
        this.fileRecycle = fileRecycle;
    }

    public void setFileRead(boolean fileRead) {
        this.fileRead = fileRead;
    }

    public void setFileUpload(boolean fileUpload) {
        this.fileUpload = fileUpload;
    }

    public void setFileWrite(boolean fileWrite) {
        this.fileWrite = fileWrite;
    }

    public void setFilePreview(boolean filePreview) {
        this.filePreview = filePreview;
    }

    public void setFolderAdmin(boolean folderAdmin) {
        this.folderAdmin = folderAdmin;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setLinkMaxDay(int linkMaxDay) {
        this.linkMaxDay = linkMaxDay;
    }

    public boolean isHideMember() {
        return hideMember;
    }

    public void setHideMember(boolean hideMember) {
        this.hideMember = hideMember;
    }

    /**
     * Compares the seventeen permission flags and hide; hideMember, linkMaxDay and collectionType
     * are not part of equality, so two instances differing only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null|| !(o instanceof PropertyData)) return false;

        PropertyData data = (PropertyData) o;

        if(this.entGroup != data.entGroup) return false;
        if(this.entMember != data.entMember) return false;
        if(this.entOrg != data.entOrg) return false;
        if(this.orgCreate != data.orgCreate) return false;
        if(this.orgDelete != data.orgDelete) return false;
        if(this.fileRead != data.fileRead) return false;
        if(this.fileUpload != data.fileUpload) return false;
        if(this.fileWrite != data.fileWrite) return false;
        if(this.filePreview != data.filePreview) return false;
        if(this.fileDelete != data.fileDelete) return false;
        if(this.fileRecycle != data.fileRecycle) return false;
        if(this.fileDeleteCom != data.fileDeleteCom) return false;
        if(this.fileHistory != data.fileHistory) return false;
        if(this.fileDiscuss != data.fileDiscuss) return false;
        if(this.fileLink != data.fileLink) return false;
        if(this.folderAdmin != data.folderAdmin) return false;
        if(this.fileList != data.fileList) return false;
        return this.hide == data.hide;
    }

    /**
     * Folds the same eighteen booleans as equals, each as 0 or 1, with the usual multiply-by-31
     * step, so equal instances get equal hashes. Order matters: the last fields vary the low bits.
     */
    @Override
    public int hashCode() {
        int result = (entGroup ? 1 : 0);
        result = 31 * result + (entMember ? 1 : 0);
        result = 31 * result + (entOrg ? 1 : 0);
        result = 31 * result + (orgCreate ? 1 : 0);
        result = 31 * result + (orgDelete ? 1 : 0);
        result = 31 * result + (fileRead ? 1 : 0);
        result = 31 * result + (fileUpload ? 1 : 0);
        result = 31 * result + (fileWrite ? 1 : 0);
        result = 31 * result + (filePreview ? 1 : 0);
        result = 31 * result + (fileDelete ? 1 : 0);
        result = 31 * result + (fileRecycle ? 1 : 0);
        result = 31 * result + (fileDeleteCom ? 1 : 0);
        result = 31 * result + (fileHistory ? 1 : 0);
        result = 31 * result + (fileDiscuss ? 1 : 0);
        result = 31 * result + (fileLink ? 1 : 0);
        result = 31 * result + (folderAdmin ? 1 : 0);
        result = 31 * result + (fileList ? 1 : 0);
        result = 31 * result + (hide ? 1 : 0);
        return result;
    }

    /**
     * No file descriptors are written, so the flags value is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the seventeen permission flags as one byte each, in a fixed order that
     * createFromParcel reads back in the same order; adding, removing or reordering a field here
     * without doing the same there shifts every later value. hide, hideMember, linkMaxDay and
     * collectionType are not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte)(entGroup?1:0));
        parcel.writeByte((byte)(entMember?1:0));
        parcel.writeByte((byte)(entOrg?1:0));
        parcel.writeByte((byte)(orgCreate?1:0));
        parcel.writeByte((byte)(orgDelete?1:0));
        parcel.writeByte((byte)(fileRead?1:0));
        parcel.writeByte((byte)(fileUpload?1:0));
        parcel.writeByte((byte)(fileWrite?1:0));
        parcel.writeByte((byte)(filePreview?1:0));
        parcel.writeByte((byte)(fileDelete?1:0));
        parcel.writeByte((byte)(fileRecycle?1:0));
        parcel.writeByte((byte)(fileDeleteCom?1:0));
        parcel.writeByte((byte)(fileHistory?1:0));
        parcel.writeByte((byte)(fileDiscuss?1:0));
        parcel.writeByte((byte)(fileLink?1:0));
        parcel.writeByte((byte)(folderAdmin?1:0));
        parcel.writeByte((byte)(fileList?1:0));
    }

    public static final Creator<PropertyData> CREATOR = new Creator<PropertyData>() {
        // Starts from a fresh instance, so the fields the parcel does not carry come back as
        // defaults: hide and hideMember false, linkMaxDay -1, collectionType null. Any non-zero
        // byte reads as true.
        public PropertyData createFromParcel(Parcel in) {

            PropertyData data = new PropertyData();

            data.entGroup = in.readByte() != 0;
            data.entMember = in.readByte() != 0;
            data.entOrg = in.readByte() != 0;
            data.orgCreate = in.readByte() != 0;
            data.orgDelete = in.readByte() != 0;
            data.fileRead = in.readByte() != 0;
            data.fileUpload = in.readByte() != 0;
            data.fileWrite = in.readByte() != 0;
            data.filePreview = in.readByte() != 0;
            data.fileDelete = in.readByte() != 0;
            data.fileRecycle = in.readByte() != 0;
            data.fileDeleteCom = in.readByte() != 0;
            data.fileHistory = in.readByte() != 0;
            data.fileDiscuss = in.readByte() != 0;
            data.fileLink = in.readByte() != 0;
            data.folderAdmin = in.readByte() != 0;
            data.fileList =  in.readByte() != 0;
            return data;
        }

        // Required by the Parcelable contract for typed arrays; the slots start as null.
        public PropertyData[] newArray(int size) {
            return new PropertyData[size];
        }
    };
}
