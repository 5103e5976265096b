/*
 * Turns the metadata JSON attached to a dialog message into one flat object that covers message,
 * notice, file link, image, company and device permission fields, and carries a small part of it
 * across Android parcels. The static create method reads every key with the lenient opt getters
 * and passes each value through a setter. Three setters also derive a second field: deviceName
 * comes from deviceString, entPropertyData from entPropertyStr, and scopeArray from scope. Only
 * title, time, scope, state and scopeArray go through writeToParcel and the Parcel constructor,
 * and both must keep the same order.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogMessageMetaData implements Parcelable {

    public static final String KEY_TIME = "time";                           //时间
    public static final String KEY_TITLE = "title";                         //标题
    public static final String KEY_ENT_NAME = "ent_name";                   //添加人企业名称
    public static final String KEY_IP = "ip";                               //添加人IP
    public static final String KEY_STATE = "state";                         //状态
    public static final String KEY_DEVICE = "device";                       //设备信息
    public static final String KEY_ORG_NAME = "org_name";                   //公司名称
    public static final String KEY_ENT_ID = "ent_id";
    public static final String KEY_OPEN_NAME = "op_name";                   //移除成员姓名
    public static final String KEY_PLACE = "place";                         //时区

    public static final String KEY_MOUNT_ID = "mount_id";
    public static final String KEY_FILE_DIR = "dir";
    public static final String KEY_FILE_PATH_HASH = "hash";
    public static final String KEY_FILE_HASH = "filehash";
    public static final String KEY_LINK_URL = "url";
    public static final String KEY_LINK_FILE_FULLPATH = "fullpath";
    public static final String KEY_IMG_WIDTH = "img_width";
    public static final String KEY_IMG_HEIGHT = "img_height";

    public static final String KEY_DIALOG_NAME = "dialog_name";             //群组名称
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_SENDER_NAME = "sender_name";             //发布者名
    public static final String KEY_CLIENT_IP = "client_ip";                 //发布者IP
    public static final String KEY_ENABLE_CREATE_ORG = "enable_create_org"; //创建公司权限状态
    public static final String KEY_ENABLE_PUBLISH_NOTICE = "enable_publish_notice";//发布电子通告权限状态
    public static final String KEY_PROPERTY = "property";

    /**
     * These keys are read only inside create, for the deadline, the list of updated fields and the
     * device enable and disable settings.
     */
    private static final String KEY_DEADLINE = "deadline";
    private static final String KEY_UPDATE_FIELDS = "update_fields";
    private static final String KEY_DISABLE_NEW = "disable_new";
    private static final String KEY_ENABLE = "enable";
    private static final String KEY_DISABLE = "disable";

    /**
     * Values expected in the state string; create stores the raw string, so any other value passes
     * through unchanged.
     */
    public static final String STATE_NOTICE_SENT = "0";                    //已通知状态
    public static final String STATE_NOTICE_WAITING = "1";                 //等待通知状态

    /**
     * Rebuilds instances through the Parcel constructor, so a restored object holds only the five
     * fields that writeToParcel writes.
     */
    public static final Parcelable.Creator<DialogMessageMetaData> CREATOR = new Parcelable.Creator<DialogMessageMetaData>() {
        @Override
        public DialogMessageMetaData createFromParcel(Parcel source) {
            return new DialogMessageMetaData(source);
        }

        @Override
        public DialogMessageMetaData[] newArray(int size) {
            return new DialogMessageMetaData[size];
        }
    };

    /**
     * File and image fields are filled only by create and are not written to a parcel.
     */
    private int mountId;
    private int fileDir;
    private String filePathHash;
    private String fileHash;
    private String linkUrl;
    private String linkFileFullPath;
    private int imageWith;
    private int imageHeight;

    private String title;                       //发文标题
    /**
     * Integers parsed by setScope from the scope JSON array text; it stays null when no scope was
     * set or the text is not a valid numeric array.
     */
    private ArrayList<Integer> scopeArray;
    private String scope;
    private String dialogName;
    private String senderName;                  //发布者，存在可能为空
    private String ip;                          //IP，存在可能为空
    private String orgName;                     //公司
    private String state;                       //状态  ： 1：等待通知  0：已通知
    private String time;
    private String place;                       //时区
    private boolean enableCreateOrg;
    private boolean enablePublishNotice;
    private String entName;                     //公司名称
    private String entPropertyStr;
    /**
     * Derived from entPropertyStr in setEntPropertyStr; null until a non-empty property string
     * arrives.
     */
    private EntPropertyData entPropertyData;
    /**
     * Read from the same state key as state, but as an int: optInt turns a numeric string such as
     * "1" into 1 and gives 0 for a missing or non-numeric value.
     */
    private int entMemberState;                 //公司成员状态
    private int entId;                          //公司id
    private String openName;
    /**
     * Filled by setDeviceString from the device string, not from the JSON directly.
     */
    private String deviceName;
    private String deviceString;

    private long deadline;
    private ArrayList<String> updateFields;
    /**
     * create sets this to -1 when disable_new is absent, so an absent key can be told apart from a
     * sent 0.
     */
    private int disableNew;
    /**
     * Holds the values of the enable and disable JSON objects, in key iteration order; the keys
     * themselves are dropped. Both lists stay null when their object is absent.
     */
    private ArrayList<String> enableDevices;
    private ArrayList<String> disableDevices;


    public DialogMessageMetaData() {
    }

    /**
     * Reads in the exact order that writeToParcel writes; changing one side without the other
     * shifts every later value. scopeArray is read directly instead of being rebuilt from scope,
     * and all other fields keep their defaults.
     */
    public DialogMessageMetaData(Parcel parcel) {
        title = parcel.readString();
        time = parcel.readString();
        scope = parcel.readString();
        state = parcel.readString();
        scopeArray = parcel.readArrayList(DialogMessageMetaData.class.getClassLoader());
    }

    /**
     * Returns null when the text cannot be parsed as a JSON object, otherwise a filled instance.
     * Missing string keys become empty strings and missing numbers become 0, because the opt
     * getters do not return null for strings.
     */
    public static DialogMessageMetaData create(String jsonString) {
        DialogMessageMetaData metaData = new DialogMessageMetaData();
        JSONObject jsonObject = null;
        // Any exception from parsing is swallowed here and turned into the null result below.
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Exception e) {
        }

        if (jsonObject == null) {
            return null;
        }

        // The client_ip key wins whenever it is present, even with an empty value; ip is used only
        // when client_ip is absent entirely.
        metaData.setIp(jsonObject.optString(jsonObject.has(KEY_CLIENT_IP) ? KEY_CLIENT_IP : KEY_IP));
        metaData.setState(jsonObject.optString(KEY_STATE));
        metaData.setTitle(jsonObject.optString(KEY_TITLE));
        metaData.setTime(jsonObject.optString(KEY_TIME));
        metaData.setScope(jsonObject.optString(KEY_SCOPE));
        metaData.setDialogName(jsonObject.optString(KEY_DIALOG_NAME));
        metaData.setOrgName(jsonObject.optString(KEY_ORG_NAME));
        metaData.setEntName(jsonObject.optString(KEY_ENT_NAME));
        metaData.setDeviceString(jsonObject.optString(KEY_DEVICE));
        metaData.setSenderName(jsonObject.optString(KEY_SENDER_NAME));
        metaData.setPlace(jsonObject.optString(KEY_PLACE));
        // Only a value that reads as 1, as a number or a numeric string, turns a permission on; 0,
        // a missing key or any other value leaves it off.
        metaData.setEnableCreateOrg(jsonObject.optInt(KEY_ENABLE_CREATE_ORG) == 1);
        metaData.setEnablePublishNotice(jsonObject.optInt(KEY_ENABLE_PUBLISH_NOTICE) == 1);
        // Goes through the setter so that entPropertyData is parsed as well; an empty string
        // leaves entPropertyData null.
        metaData.setEntPropertyStr(jsonObject.optString(KEY_PROPERTY));
        metaData.setEntMemberState(jsonObject.optInt(KEY_STATE));
        metaData.setEntId(jsonObject.optInt(KEY_ENT_ID));
        metaData.setOpenName(jsonObject.optString(KEY_OPEN_NAME));

        metaData.setLinkUrl(jsonObject.optString(KEY_LINK_URL));
        metaData.setLinkFileFullPath(jsonObject.optString(KEY_LINK_FILE_FULLPATH));
        metaData.setMountId(jsonObject.optInt(KEY_MOUNT_ID));
        metaData.setFileDir(jsonObject.optInt(KEY_FILE_DIR));
        metaData.setFilePathHash(jsonObject.optString(KEY_FILE_PATH_HASH));
        metaData.setFileHash(jsonObject.optString(KEY_FILE_HASH));
        metaData.setImageHeight(jsonObject.optInt(KEY_IMG_HEIGHT));
        metaData.setImageWith(jsonObject.optInt(KEY_IMG_WIDTH));

        // updateFields stays null when the key is missing or is not an array, so callers must tell
        // an absent list from an empty one. Non-string entries are stored in their string form.
        JSONArray updateFields = jsonObject.optJSONArray(KEY_UPDATE_FIELDS);
        if (updateFields != null) {
            ArrayList<String> updateFieldsArray = new ArrayList<>();
            for (int i = 0; i < updateFields.length(); i++) {
                updateFieldsArray.add(updateFields.optString(i));
            }
            metaData.setUpdateFields(updateFieldsArray);
        }

        metaData.setDisableNew(jsonObject.optInt(KEY_DISABLE_NEW, -1));
        // For {"a":"x","b":"y"} the list becomes ["x","y"], following the key order of the
        // JSONObject.
        JSONObject enableDevicesJsonObject = jsonObject.optJSONObject(KEY_ENABLE);
        if (enableDevicesJsonObject != null) {
            Iterator<String> iterator = enableDevicesJsonObject.keys();
            ArrayList<String> enableDevices = new ArrayList<>();
            while (iterator.hasNext()) {
                enableDevices.add(enableDevicesJsonObject.optString(iterator.next()));
            }
            metaData.setEnableDevices(enableDevices);
        }
        JSONObject disableDevicesJsonObject = jsonObject.optJSONObject(KEY_DISABLE);
        if (disableDevicesJsonObject != null) {
            Iterator<String> iterator = disableDevicesJsonObject.keys();
            ArrayList<String> disableDevices = new ArrayList<>();
            while (iterator.hasNext()) {
                disableDevices.add(disableDevicesJsonObject.optString(iterator.next()));
            }
            metaData.setDisableDevices(disableDevices);
        }

        // A missing deadline becomes 0.
        metaData.setDeadline(jsonObject.optLong(KEY_DEADLINE));

        return metaData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these five fields cross a parcel; file, image, company and device data are not written.
     * The write order here is the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(time);
        dest.writeString(scope);
        dest.writeString(state);
        dest.writeList(scopeArray);
    }

    public long getDeadline() {
        return deadline;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceString() {
        return deviceString;
    }

    public String getDialogName() {
        return dialogName;
    }

    public ArrayList<String> getDisableDevices() {
        return disableDevices;
    }

    public int getDisableNew() {
        return disableNew;
    }

    public ArrayList<String> getEnableDevices() {
        return enableDevices;
    }

    public int getEntId() {
        return entId;
    }

    public int getEntMemberState() {
        return entMemberState;
    }

    public String getEntName() {
        return entName;
    }

    public EntPropertyData getEntPropertyData() {
        return entPropertyData;
    }

    public String getEntPropertyStr() {
        return entPropertyStr;
    }

    public int getFileDir() {
        return fileDir;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getFilePathHash() {
        return filePathHash;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWith() {
        return imageWith;
    }

    public String getIp() {
        return ip;
    }

    public String getLinkFileFullPath() {
        return linkFileFullPath;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getMountId() {
        return mountId;
    }

    public String getOpenName() {
        return openName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPlace() {
        return place;
    }

    public String getScope() {
        return scope;
    }

    public ArrayList<Integer> getScopeArray() {
        return scopeArray;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getState() {
        return state;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getUpdateFields() {
        return updateFields;
    }

    public boolean isEnableCreateOrg() {
        return enableCreateOrg;
    }

    public boolean isEnablePublishNotice() {
        return enablePublishNotice;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * deviceName is refreshed only for a non-empty string; null or "" keeps whatever deviceName
     * held before.
     */
    public void setDeviceString(String deviceString) {
        this.deviceString = deviceString;
        if (deviceString != null && !deviceString.isEmpty()) {
            setDeviceName(DeviceData.createSysDevice(deviceString).getDeviceName());
        }
    }

    public void setDialogName(String dialogName) {
        this.dialogName = dialogName;
    }

    public void setDisableDevices(ArrayList<String> disableDevices) {
        this.disableDevices = disableDevices;
    }

    public void setDisableNew(int disableNew) {
        this.disableNew = disableNew;
    }

    public void setEnableCreateOrg(boolean enableCreateOrg) {
        this.enableCreateOrg = enableCreateOrg;
    }

    public void setEnableDevices(ArrayList<String> enableDevices) {
        this.enableDevices = enableDevices;
    }

    public void setEnablePublishNotice(boolean enablePublishNotice) {
        this.enablePublishNotice = enablePublishNotice;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public void setEntMemberState(int entMemberState) {
        this.entMemberState = entMemberState;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public void setEntPropertyData(EntPropertyData entPropertyData) {
        this.entPropertyData = entPropertyData;
    }

    /**
     * An empty or null string keeps the earlier entPropertyData rather than clearing it.
     */
    public void setEntPropertyStr(String entPropertyStr) {
        this.entPropertyStr = entPropertyStr;
        if (!TextUtils.isEmpty(entPropertyStr)) {
            this.entPropertyData = EntPropertyData.create(entPropertyStr);
        }
    }

    public void setFileDir(int fileDir) {
        this.fileDir = fileDir;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setFilePathHash(String filePathHash) {
        this.filePathHash = filePathHash;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWith(int imageWith) {
        this.imageWith = imageWith;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLinkFileFullPath(String linkFileFullPath) {
        this.linkFileFullPath = linkFileFullPath;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public void setOpenName(String openName) {
        this.openName = openName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * Keeps the raw text and replaces scopeArray when the text parses; for "[3,5]" scopeArray
     * becomes [3, 5].
     */
    public void setScope(String scope) {
        this.scope = scope;

        try {
            ArrayList<Integer> arrayList = new ArrayList<Integer>();
            // A null scope leaves scopeArray untouched. The empty string that create passes for a
            // missing key fails to parse, and so does an array with a non-numeric entry. In both
            // cases the JSONException is caught and scopeArray keeps its previous value, because
            // it is assigned only after the whole loop succeeds.
            if (scope != null) {
                JSONArray jsonArray = new JSONArray(scope);
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(jsonArray.getInt(i));
                }
                this.scopeArray = arrayList;
            }
        } catch (JSONException e) {

        }
    }

    public void setScopeArray(ArrayList<Integer> scopeArray) {
        this.scopeArray = scopeArray;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateFields(ArrayList<String> updateFields) {
        this.updateFields = updateFields;
    }
}
