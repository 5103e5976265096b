/*
 * Models one chat dialog as parsed from a server JSON object, and carries it between Android
 * components as a Parcelable. The static create methods build an empty instance and then fill it,
 * either through parsejson or through the inherited parseFromBundle. parsejson routes the raw last
 * message through setLastMessageString, which derives a display preview capped at 80 characters.
 * The raw setting string becomes a DialogSettingData only through setSetting, and getTop and
 * getNotDisturb read that object, falling back to false. The parcel constructor and writeToParcel
 * must keep the same field order.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogData extends NetBaseData implements Parcelable ,ImageLoadAble {

    /**
     * Rebuilds instances through the protected parcel constructor, so a round trip depends on
     * writeToParcel and that constructor handling fields in the same order.
     */
    public static final Creator<DialogData> CREATOR = new Creator<DialogData>() {
        @Override
        public DialogData createFromParcel(Parcel in) {
            return new DialogData(in);
        }

        @Override
        public DialogData[] newArray(int size) {
            return new DialogData[size];
        }
    };
    private static final int MAX_LAST_MESSAGE_LENGTH = 80;
    /**
     * Dialog types in this list make isTypeNotHaveEntID return true; being private, it is filled
     * only in the static block below.
     */
    private static final ArrayList<String> TYPE_NO_ENTID_LIST = new ArrayList<>();

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CREATOR = "creator";
    private static final String KEY_CREATE_DATELINE = "create_dateline";
    private static final String KEY_ENT_ID = "ent_id";
    private static final String KEY_DATELINE = "dateline";
    private static final String KEY_UNREAD_COUNT = "unread_count";
    private static final String KEY_LAST_MESSAGE = "last_message";

    public static final String DIALOG_TYPE_PRIVATE = "private";
    public static final String DIALOG_TYPE_LINK = "link";
    public static final String DIALOG_TYPE_REMIND = "remind";
    public static final String DIALOG_TYPE_NOTICE = "notice";
    public static final String DIALOG_TYPE_SYS = "sys";
    public static final String DIALOG_TYPE_SYS_IN = "sys_in";
    public static final String DIALOG_TYPE_ORG = "org";
    public static final String DIALOG_TYPE_ENT = "ent";

    public static final String SYS_DIALOG_ID_PREFIX = "sys:";
    public static final String SYS_IN_DIALOG_ID_PREFIX = "sys_in:";
    public static final String NOTICE_DIALOG_ID_PREFIX = "notice:";
    public static final String PRIVATE_DIALOG_ID_PREFIX = "private:";
    public static final String LINK_DIALOG_ID_PREFIX = "link:";
    public static final String REMIND_DIALOG_ID_PREFIX = "remind:";
    public static final String ORG_DIALOG_ID_PREFIX = "org:";
    public static final String ENT_DIALOG_ID_PREFIX = "ent:";

    static {
        TYPE_NO_ENTID_LIST.add(DIALOG_TYPE_SYS);
        TYPE_NO_ENTID_LIST.add(DIALOG_TYPE_SYS_IN);
        TYPE_NO_ENTID_LIST.add(DIALOG_TYPE_LINK);
        TYPE_NO_ENTID_LIST.add(DIALOG_TYPE_REMIND);
    }

    private String id;
    private String name;
    private String type;
    private String creator;
    private int entId;
    private long createDateline;
    private long dateline;
    private int unreadCount;
    private String lastMessageString;
    private String lastMessageContent;
    private String setting;
    private DialogSettingData settingData;

    public DialogData() {

    }

    /**
     * Reads eleven values in exactly the order writeToParcel writes them. The setting string is
     * assigned directly rather than through setSetting, so settingData stays null here and getTop
     * and getNotDisturb return false on the rebuilt copy.
     */
    protected DialogData(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        creator = in.readString();
        entId = in.readInt();
        createDateline = in.readLong();
        dateline = in.readLong();
        unreadCount = in.readInt();
        lastMessageString = in.readString();
        lastMessageContent = in.readString();
        setting = in.readString();
    }

    public static DialogData create(Bundle bundle) {
        DialogData data = new DialogData();
        data.parseFromBundle(bundle);
        return data;
    }

    /**
     * The id is set before the bundle is parsed; if that parse reaches parsejson, the id from the
     * JSON replaces it, and a missing "id" key gives an empty string.
     */
    public static DialogData create(Bundle bundle, String dialog_id) {
        DialogData data = new DialogData();
        data.setId(dialog_id);
        data.parseFromBundle(bundle);
        return data;
    }

    public static DialogData create(JSONObject json) {
        DialogData data = new DialogData();
        data.parsejson(json);
        return data;
    }

    /**
     * Returns true for sys, sys_in, link and remind; any other value, including null, gives false.
     */
    public static Boolean isTypeNotHaveEntID(String dialogType) {
        return TYPE_NO_ENTID_LIST.contains(dialogType);
    }

    @Override
    public boolean parsejson(JSONObject tempJson) {

        setId(tempJson.optString(KEY_ID));
        setName(tempJson.optString(KEY_NAME));
        setType(tempJson.optString(KEY_TYPE));
        setCreator(tempJson.optString(KEY_CREATOR));
        setCreateDateline(tempJson.optLong(KEY_CREATE_DATELINE));
        setEntId(tempJson.optInt(KEY_ENT_ID));
        setDateline(tempJson.optLong(KEY_DATELINE));
        setUnreadCount(tempJson.optInt(KEY_UNREAD_COUNT));
        setLastMessageString(tempJson.optString(KEY_LAST_MESSAGE));

        return true;
    }

    /**
     * Keeps the raw JSON text for the parcel and turns it into the preview held in
     * lastMessageContent. An empty or null input leaves the preview as it was. Text that is not a
     * valid JSON object prints a stack trace and yields an empty preview; a valid one goes through
     * DialogMessageData to produce the preview text before the length cap.
     */
    private void setLastMessageString(String lastMessageString) {
        this.lastMessageString = lastMessageString;
        if (!TextUtils.isEmpty(lastMessageString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(lastMessageString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String lastMessage = "";
            if (jsonObject != null) {
                DialogMessageData messageData = DialogMessageData.create(jsonObject);
                lastMessage = messageData.generateLastMessageContent();
            }
            checkLastMessageContentLength(lastMessage);
        }
    }

    /**
     * Stores the given text as the preview, cut to its first 80 chars: a 95-char text keeps chars
     * 0 to 79, and null stays null. Length counts Java chars, so a surrogate pair at the boundary
     * can be split.
     */
    public void checkLastMessageContentLength(String lastMessageString_temp) {
        this.lastMessageContent = lastMessageString_temp;
        if(this.lastMessageContent != null && this.lastMessageContent.length() > MAX_LAST_MESSAGE_LENGTH){
            this.lastMessageContent = this.lastMessageContent.substring(0,MAX_LAST_MESSAGE_LENGTH);
        }
    }

    public long getCreateDateline() {
        return createDateline;
    }

    public void setCreateDateline(long createDateline) {
        this.createDateline = createDateline;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public int getEntId() {
        return entId;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Callers get an empty string instead of a null preview.
     */
    public String getLastMessageContent() {
        return TextUtils.isEmpty(lastMessageContent) ? "" : lastMessageContent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces a null type with an empty string and keeps it, so this getter never returns null.
     */
    public String getType() {
        if (type == null) {
            type = "";
        }
        return type;
    }

    public void setType(String type) {

        this.type = type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getSetting() {
        return setting;
    }

    /**
     * Builds a new DialogSettingData only for a non-empty setting; an empty or null value keeps
     * whatever settingData was set before.
     */
    public void setSetting(String setting) {
        this.setting = setting;
        if (!TextUtils.isEmpty(setting)) {
            DialogSettingData dialogSettingData = new DialogSettingData();
            dialogSettingData.setSetting(setting);
            this.settingData = dialogSettingData;
        }
    }

    public boolean getTop() {
        return settingData != null ? settingData.getTop() : false;
    }

    public boolean getNotDisturb() {
        return settingData != null ? settingData.getNotDisturb() : false;
    }

    public DialogSettingData getSettingData() {
        return settingData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ImageType getAvatarType() {
        return ImageType.DIALOG;
    }

    @Override
    public String getAvatarUrl() {
        return "";
    }

    /**
     * Adding a field means writing it here and reading it at the same position in the parcel
     * constructor; settingData itself is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(creator);
        dest.writeInt(entId);
        dest.writeLong(createDateline);
        dest.writeLong(dateline);
        dest.writeInt(unreadCount);
        dest.writeString(lastMessageString);
        dest.writeString(lastMessageContent);
        dest.writeString(setting);
    }
}
