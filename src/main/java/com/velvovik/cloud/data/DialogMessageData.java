package com.velvovik.cloud.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.data.NetBaseData;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.EmojiMapUtil;
import com.velvovik.library.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogMessageData extends NetBaseData implements Parcelable {

    public static final String ACT_SECRET = "secret";

    public static final String ACT_ENT_RENEW = "ent_renew";

    public static final String ACT_MODIFY_ENT_DEVICE = "modify_ent_device";

    public static final String ACT_ENT_EXPIRED = "ent_expired";

    public static final String ACT_MODIFY_ORG_GROUP_ROLE = "modify_org_group_role";

    public static final String ACT_LOGIN_DIFF_IP = "login_diff_ip";

    public static final String ACT_LOGIN_OTHER_PLACE = "login_other_place";

    public static final String ACT_BIND_DEVICE = "bind_device";

    public static final String ACT_MODIFY_MEMBER = "modify_member";

    public static final String ACT_MODIFY_ENT = "modify_ent";

    public static final String ACT_JOIN_ENT = "join_ent";

    public static final String ACT_MODIFY_ENT_MEMBER = "modify_ent_member";
    public static final String ACT_QUIT_ENT = "quit_ent";

    public static final String ACT_ADD_ENT_ROLE = "add_ent_role";
    public static final String ACT_MODIFY_ENT_ROLE = "modify_ent_role";
    public static final String ACT_DEL_ENT_ROLE = "del_ent_role";

    public static final String ACT_JOIN_GROUP = "join_group";

    public static final String ACT_QUIT_GROUP = "quit_group";

    public static final String ACT_MODIFY_ORG = "modify_org";
    public static final String ACT_JOIN_ORG = "join_org";
    public static final String ACT_QUIT_ORG = "quit_org";
    public static final String ACT_MODIFY_ORG_ROLE = "modify_org_role";
    public static final String ACT_MODIFY_ORG_STATE = "modify_org_state";

    public static final String ACT_JOIN_ORG_GROUP = "join_org_group";
    public static final String ACT_QUIT_ORG_GROUP = "quit_org_group";

    public static final String ACT_MODIFY_MEMBER_ENT = "modify_member_ent";
    public static final String ACT_API_ENT = "api_ent";
    public static final String ACT_NOTIFY_ADMIN = "notify_admin";

    public static final String ACT_API_MEMBER = "api_member";
    public static final String ACT_FAVORITE = "favorite";

    public static final String ACT_MESSAGE = "message";
    public static final String ACT_NOTICE = "notice";
    public static final String ACT_REMIND = "remind";

    public static final String ACT_LINK_VISIT = "link_visit";
    public static final String ACT_LINK_DOWNLOAD = "link_download";
    public static final String ACT_LINK_SAVE = "link_save";
    public static final String ACT_LINK_UPLOAD = "link_upload";

    public static final String ACT_MESSAGE_ENT_MEMBER_DISABLE = "message_ent_member_disable";
    public static final String ACT_MESSAGE_ENT_MEMBER_QUIT = "message_ent_member_quit";



    public static final String KEY_ACT = "act";

    private static final String KEY_ID = "id";
    private static final String KEY_DIALOG_ID = "dialog_id";
    private static final String KEY_DATELINE = "dateline";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_FILE = "file";
    private static final String KEY_STATE = "state";
    private static final String KEY_PROPERTY = "property";
    private static final String KEY_METADATA = "metadata";
    private static final String KEY_PERMISSION = "permission";
    private static final String KEY_SENDER = "sender";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SCOPE = "scope";
    private static final String KEY_TIME = "time";

    private static final String LOG_TAG = "DialogMessageData";

    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_SENDING = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_UPLOADING = 4;
    public static final int STATUS_UPLOAD_COMPLETE = 5;

    private boolean showDateLine;
    private String id;
    private String dialog_id;
    private String act;
    private long dateline;
    private String content;
    private String imageUrl;
    private boolean isImageMessage;
    private ArrayList<DialogMessageFileData> fileList;
    private PropertyData mMessageFilePermission;
    private String property;
    private String permission;
    private DialogMessageMetaData metaData;
    private String metaDataString;
    private int sender;
    private int status;
    private String sessionId;
    private ArrayList<String> highlightArr = new ArrayList<>();
    private String fileString;
    private int entId;

    public static final Creator<DialogMessageData> CREATOR = new Creator<DialogMessageData>() {
        public DialogMessageData createFromParcel(Parcel source) {
            return new DialogMessageData(source);
        }

        public DialogMessageData[] newArray(int size) {
            return new DialogMessageData[size];
        }
    };

    public static final ArrayList<String> ALL_ACT_ARR = new ArrayList<>();

    static {
        ALL_ACT_ARR.add(ACT_MODIFY_MEMBER);
        ALL_ACT_ARR.add(ACT_MODIFY_ENT);
        ALL_ACT_ARR.add(ACT_JOIN_ENT);
        ALL_ACT_ARR.add(ACT_MODIFY_ENT_MEMBER);
        ALL_ACT_ARR.add(ACT_QUIT_ENT);
        ALL_ACT_ARR.add(ACT_ADD_ENT_ROLE);
        ALL_ACT_ARR.add(ACT_MODIFY_ENT_ROLE);
        ALL_ACT_ARR.add(ACT_DEL_ENT_ROLE);
        ALL_ACT_ARR.add(ACT_JOIN_GROUP);
        ALL_ACT_ARR.add(ACT_QUIT_GROUP);
        ALL_ACT_ARR.add(ACT_MODIFY_ORG);
        ALL_ACT_ARR.add(ACT_JOIN_ORG);
        ALL_ACT_ARR.add(ACT_QUIT_ORG);
        ALL_ACT_ARR.add(ACT_MODIFY_ORG_ROLE);
        ALL_ACT_ARR.add(ACT_MODIFY_ORG_STATE);
        ALL_ACT_ARR.add(ACT_JOIN_ORG_GROUP);
        ALL_ACT_ARR.add(ACT_QUIT_ORG_GROUP);
        ALL_ACT_ARR.add(ACT_MODIFY_ORG_GROUP_ROLE);
        ALL_ACT_ARR.add(ACT_MODIFY_MEMBER_ENT);
        ALL_ACT_ARR.add(ACT_API_ENT);
        ALL_ACT_ARR.add(ACT_NOTIFY_ADMIN);
        ALL_ACT_ARR.add(ACT_API_MEMBER);
        ALL_ACT_ARR.add(ACT_FAVORITE);
        ALL_ACT_ARR.add(ACT_BIND_DEVICE);
        ALL_ACT_ARR.add(ACT_LOGIN_OTHER_PLACE);
        ALL_ACT_ARR.add(ACT_LOGIN_DIFF_IP);
        ALL_ACT_ARR.add(ACT_ENT_EXPIRED);
        ALL_ACT_ARR.add(ACT_ENT_RENEW);
        ALL_ACT_ARR.add(ACT_MODIFY_ENT_DEVICE);
    }

    private static final ArrayList<String> ACT_DISPLAY_LIST = new ArrayList<>();

    static {
        ACT_DISPLAY_LIST.add(ACT_MESSAGE);
        ACT_DISPLAY_LIST.add(ACT_NOTICE);
        ACT_DISPLAY_LIST.add(ACT_ENT_EXPIRED);
        ACT_DISPLAY_LIST.add(ACT_JOIN_ENT);
        ACT_DISPLAY_LIST.add(ACT_QUIT_ENT);
        ACT_DISPLAY_LIST.add(ACT_JOIN_ORG);
        ACT_DISPLAY_LIST.add(ACT_QUIT_ORG);
        ACT_DISPLAY_LIST.add(ACT_BIND_DEVICE);
        ACT_DISPLAY_LIST.add(ACT_LOGIN_OTHER_PLACE);
        ACT_DISPLAY_LIST.add(ACT_LOGIN_DIFF_IP);
        ACT_DISPLAY_LIST.add(ACT_MODIFY_ENT_DEVICE);
        ACT_DISPLAY_LIST.add(ACT_SECRET);
        ACT_DISPLAY_LIST.add(ACT_REMIND);
        ACT_DISPLAY_LIST.add(ACT_LINK_VISIT);
        ACT_DISPLAY_LIST.add(ACT_LINK_DOWNLOAD);//下载
        ACT_DISPLAY_LIST.add(ACT_LINK_SAVE);//保存
        ACT_DISPLAY_LIST.add(ACT_LINK_UPLOAD);
    }

    private static final ArrayList<String> ACT_OPERATE_LIST = new ArrayList<>();

    static {
        ACT_OPERATE_LIST.add(ACT_MODIFY_ENT);
        ACT_OPERATE_LIST.add(ACT_ADD_ENT_ROLE);
        ACT_OPERATE_LIST.add(ACT_MODIFY_ENT_ROLE);
        ACT_OPERATE_LIST.add(ACT_DEL_ENT_ROLE);
        ACT_OPERATE_LIST.add(ACT_API_ENT);
        ACT_OPERATE_LIST.add(ACT_ENT_EXPIRED);
        ACT_OPERATE_LIST.add(ACT_ENT_RENEW);
        ACT_OPERATE_LIST.add(ACT_MODIFY_ORG);
        ACT_OPERATE_LIST.add(ACT_MODIFY_ORG_ROLE);
        ACT_OPERATE_LIST.add(ACT_MODIFY_ORG_GROUP_ROLE);
        ACT_OPERATE_LIST.add(ACT_MODIFY_MEMBER);
        ACT_OPERATE_LIST.add(ACT_MODIFY_MEMBER_ENT);
        ACT_OPERATE_LIST.add(ACT_MODIFY_ENT_MEMBER);
        ACT_OPERATE_LIST.add(ACT_JOIN_ENT);
        ACT_OPERATE_LIST.add(ACT_QUIT_ENT);
        ACT_OPERATE_LIST.add(ACT_JOIN_ORG);
        ACT_OPERATE_LIST.add(ACT_QUIT_ORG);
        ACT_OPERATE_LIST.add(ACT_JOIN_ORG_GROUP);
        ACT_OPERATE_LIST.add(ACT_QUIT_ORG_GROUP);
        ACT_OPERATE_LIST.add(ACT_JOIN_GROUP);
        ACT_OPERATE_LIST.add(ACT_QUIT_GROUP);
        ACT_OPERATE_LIST.add(ACT_MODIFY_ORG_STATE);
        ACT_OPERATE_LIST.add(ACT_NOTIFY_ADMIN);
        ACT_OPERATE_LIST.add(ACT_API_MEMBER);
        ACT_OPERATE_LIST.add(ACT_FAVORITE);
    }

    public DialogMessageData() {

    }

    public DialogMessageData(Parcel parcel) {
        sender = parcel.readInt();
        id = parcel.readString();
        dialog_id = parcel.readString();
        act = parcel.readString();
        dateline = parcel.readLong();
        content = parcel.readString();
        fileList = parcel.readArrayList(DialogMessageFileData.class.getClassLoader());
        status = parcel.readInt();
        metaData = (DialogMessageMetaData) parcel.readValue(DialogMessageMetaData.class.getClassLoader());
        fileString = parcel.readString();
        permission = parcel.readString();
        metaDataString = parcel.readString();
        entId = parcel.readInt();
    }

    public static Boolean isDisplayAct(String act) {
        return ACT_DISPLAY_LIST.contains(act);
    }

    public static Boolean isOperateAct(String act) {
        return ACT_OPERATE_LIST.contains(act);
    }

    public static DialogMessageData create(Bundle bundle) {
        DialogMessageData data = new DialogMessageData();
        data.parseFromBundle(bundle);
        return data;
    }

    public static DialogMessageData create(JSONObject json) {
        if (json == null) {
            return null;
        }

        DialogMessageData data = new DialogMessageData();
        data.parsejson(json);
        return data;
    }

    private void createHighLightNameArr(String content) {
        ArrayList<String> arr = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\[@ id=\\w+\\](@[^@]+)\\[/@\\]");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            if (arr.size() == 0 || !arr.contains(matcher.group(1))) {
                arr.add(matcher.group(1));
            }
        }

        if (arr.size() == 0) {
            Pattern patternU0001 = Pattern.compile("(@[^@]+)\\u0001");
            Matcher matcherU0001 = patternU0001.matcher(content);
            while (matcherU0001.find()) {
                if (arr.size() == 0 || !arr.contains(matcherU0001.group(1))) {
                    arr.add(matcherU0001.group(1));
                }
            }
        }
        highlightArr = arr;
    }

    public static String createReceiveMessageContent(String content) {
        content = content.replaceAll("\u0001", "");
        Pattern pattern = Pattern.compile("\\[@ id=\\w+\\](@[^@]+)\\[/@\\]");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            content = matcher.replaceAll("$1" + (char) 1);
        }
        return content;
    }

    public static String createSendMessageContent(String content, ArrayList<MemberData> memberDataArr, HashMap<String,Integer> friendMap) {
        if (!content.isEmpty()) {
            if (memberDataArr != null && memberDataArr.size() > 0) {
                ArrayList<String> nameArr = new ArrayList<>();
                Pattern pattern = Pattern.compile("@([^@]+)\\u0001");
                Matcher matcher = pattern.matcher(content);
                while (matcher.find()) {
                    if (nameArr.size() == 0 || !nameArr.contains(matcher.group(1))) {
                        nameArr.add(matcher.group(1));
                    }
                }

                for (String name : nameArr) {
                    for (MemberData memberData : memberDataArr) {
                        if (name.equals(memberData.getName()) || name.equals(memberData.getMemberLetter())) {
                            String replaceContent = "[@ id=" + memberData.getMemberId() + "]@" + name + "[/@] ";
                            content = content.replace("@" + name + (char) 1, replaceContent);
                            break;
                        }
                    }
                }
            }

            if(friendMap!=null&&friendMap.size()>0){
                String contentForCheck = "";
                Pattern pattern = Pattern.compile("@([^@]+):\\u0001");
                Matcher matcher = pattern.matcher(content);
                while (matcher.find()) {
                    contentForCheck = matcher.group(1);
                }

                for (String key : friendMap.keySet()) {
                    if (contentForCheck.equals(key)) {
                        Integer memberId=friendMap.get(key);
                        String replaceContent = "[@ id=" + memberId + "]@" + contentForCheck + "[/@]";
                        content = content.replace("@" + contentForCheck, replaceContent);
                        break;
                    }
                }
            }
        }
        return content.replaceAll("\u0001", " ");
    }

    private void dealLinkMessageData(){
        DialogMessageMetaData messageMetaData = getMetaData();
        String name = messageMetaData.getOpenName();
        String linkFileFullPath = messageMetaData.getLinkFileFullPath();
        String link = messageMetaData.getLinkUrl();
        String message = "";
        switch (getAct()) {
            case DialogMessageData.ACT_LINK_VISIT: {
                message = String.format(GKApplication.getInstance().getString(R.string.link_message_visit), name, linkFileFullPath, link);
                break;
            }
            case DialogMessageData.ACT_LINK_DOWNLOAD: {
                message = String.format(GKApplication.getInstance().getString(R.string.link_message_download), name, linkFileFullPath, link);
                break;
            }
            case DialogMessageData.ACT_LINK_SAVE: {
                message = String.format(GKApplication.getInstance().getString(R.string.link_message_save), name, linkFileFullPath, link);
                break;
            }
            case DialogMessageData.ACT_LINK_UPLOAD: {
                message = String.format(GKApplication.getInstance().getString(R.string.link_message_upload), name, linkFileFullPath, link);
                break;
            }
            default: {
                return;
            }
        }
        setContent(message);
    }

    private void dealSysMessageData() {
        String message = "";
        DialogMessageMetaData metaData = getMetaData();
        switch (getAct()) {
            case ACT_MODIFY_MEMBER: {
                message = GKApplication.getInstance().getString(R.string.sys_message_you_modify_your_account_info);
                break;
            }
            case ACT_MODIFY_MEMBER_ENT: {
                String enableCreateOrg = "";
                String enablePublishNotice = "";
                String enableManageMember = "";
                ArrayList<String> updateKeyArr = metaData.getUpdateFields();
                if (updateKeyArr == null) {
                    return;
                }

                if (updateKeyArr.contains("enable_create_org")) {
                    enableCreateOrg = GKApplication.getInstance().getString(metaData.isEnableCreateOrg() ? R.string
                            .sys_message_enable_create_org : R.string.sys_message_disable_create_org);
                }

                if (updateKeyArr.contains("enable_publish_notice")) {
                    enablePublishNotice = GKApplication.getInstance().getString(metaData.isEnablePublishNotice() ?
                            R.string.sys_message_enable_publish_notice : R.string
                            .sys_message_disable_publish_notice);
                }

                if (updateKeyArr.contains("enable_manage_groups")) {
                    ArrayList<Integer> groupArr = metaData.getEntPropertyData().getManageGroupArr();
                    if (groupArr != null && groupArr.size() > 0) {
                        enableManageMember = groupArr.contains(0) ? GKApplication.getInstance().getString(R.string
                                        .yk_sys_message_enable_manage_enterprise_member) : GKApplication.getInstance()
                                .getString(R.string.yk_sys_message_enable_manage_department_member);
                    }
                }

                String otherDescribe = enableCreateOrg + enablePublishNotice + enableManageMember;
                if (otherDescribe.isEmpty()) {
                    break;
                }
                message = String.format(GKApplication.getInstance().getString(R.string
                                .sys_message_modify_member_permissions), metaData.getEntName(),
                        otherDescribe);
                break;
            }
            case ACT_MODIFY_ENT_MEMBER: {
                if (metaData.getEntMemberState() == 1) {
                    message = String.format(GKApplication.getInstance().getString(R.string
                            .sys_message_modify_member_state_normal), metaData.getEntName());
                } else {
                    message = String.format(GKApplication.getInstance().getString(R.string
                            .sys_message_modify_member_state_disable), metaData.getEntName());
                }
                break;
            }
            case ACT_MODIFY_ENT_DEVICE: {
                int disableNew = metaData.getDisableNew();
                String entName = MountDataBaseManager.getInstance().getEntDataFromEntId(metaData.getEntId())
                        .getEntName();
                ArrayList<String> disableDevices = metaData.getDisableDevices();
                ArrayList<String> enableDevices = metaData.getEnableDevices();
                String disableMessage = "";
                String enableMessage = "";
                if (disableDevices != null && disableDevices.size() > 0) {
                    disableMessage = Util.arrayListToString(disableDevices, ",");
                }

                if (enableDevices != null && enableDevices.size() > 0) {
                    enableMessage = Util.arrayListToString(enableDevices, ",");
                }

                String content = "";
                boolean has_disable_devices = !TextUtils.isEmpty(disableMessage);
                boolean has_enable_devices = !TextUtils.isEmpty(enableMessage);
                if (has_disable_devices && has_enable_devices) {
                    content = String.format(GKApplication.getInstance().getString(R.string
                            .sys_message_modify_disable_devices), entName, disableMessage) + "\n" + String.format
                            (GKApplication.getInstance().getString(R.string.sys_message_modify_enable_devices),
                            entName, enableMessage);
                } else if (has_disable_devices && !has_enable_devices) {
                    content = String.format(GKApplication.getInstance().getString(R.string
                            .sys_message_modify_disable_devices), entName, disableMessage);
                } else if (!has_disable_devices && has_enable_devices) {
                    content = String.format(GKApplication.getInstance().getString(R.string
                            .sys_message_modify_enable_devices), entName, enableMessage);
                }

                //如果返回1，表示停用新设备，0表示启用新设备
                if (disableNew == 1) {
                    if (TextUtils.isEmpty(content)) {
                        message = String.format(GKApplication.getInstance().getString(R.string
                                .sys_message_modify_disable_new_device), entName);
                    } else {
                        content = content + "\n";
                        message = content + String.format(GKApplication.getInstance().getString(R.string
                                .sys_message_modify_disable_new_device), entName);
                    }
                } else if (disableNew == 0) {
                    if (TextUtils.isEmpty(content)) {
                        message = String.format(GKApplication.getInstance().getString(R.string
                                .sys_message_modify_enable_new_device), entName);
                    } else {
                        content = content + "\n";
                        message = content + String.format(GKApplication.getInstance().getString(R.string
                                .sys_message_modify_enable_new_device), entName);
                    }
                } else if (!TextUtils.isEmpty(content)) {
                    setContent(content);
                    return;
                } else {
                    return;
                }

                break;
            }
            case ACT_JOIN_ENT: {
                String entName = metaData.getEntName();
                message = String.format(GKApplication.getInstance().getString(R.string.sys_message_join_ent),
                        entName);
                break;
            }
            case ACT_QUIT_ENT: {
                String entName = metaData.getEntName();
                message = String.format(GKApplication.getInstance().getString(R.string.sys_message_quit_ent),
                        entName);
                break;
            }
            case ACT_JOIN_ORG: {
                String entName = metaData.getOrgName();
                message = String.format(GKApplication.getInstance().getString(R.string.sys_message_join_org),
                        entName);
                break;
            }
            case ACT_QUIT_ORG: {
                String entName = metaData.getOrgName();
                message = String.format(GKApplication.getInstance().getString(R.string.sys_message_quit_org),
                        entName);
                break;
            }
            case ACT_BIND_DEVICE: {
                String deviceName = metaData.getDeviceName();
                String ip = metaData.getIp();
                String address = (metaData.getPlace());
                message = String.format(GKApplication.getInstance().getString(R.string.sys_message_bind_device),
                        deviceName, ip, address);
                break;
            }
            case ACT_LOGIN_DIFF_IP:
            case ACT_LOGIN_OTHER_PLACE: {
                String deviceName = metaData.getDeviceName();
                String deviceLabel;
                if (TextUtils.isEmpty(deviceName)) {
                    deviceLabel = GKApplication.getInstance().getString(R.string.sys_message_device_web_version);
                } else {
                    deviceLabel = "「" + deviceName + "」";
                }
                message = String.format(GKApplication.getInstance().getString(R.string
                        .sys_message_login_other_place), Util.formateTime(getDateline() / 1000), metaData
                        .getPlace(), deviceLabel, metaData.getIp(), GKApplication.getInstance().getString(R
                        .string.app_name));
                break;
            }
        }
        setContent(message);
    }

    private ArrayList<Object> getFileMaps() {
        ArrayList<Object> objectArrayList = new ArrayList<>();
        if (fileList != null) {
            for (DialogMessageFileData fileData : fileList) {
                objectArrayList.add(fileData.getMapForJson());
            }
        }
        return objectArrayList;
    }

    private ArrayList<Object> getFilePermissionMaps() {
        ArrayList<Object> objectArrayList = new ArrayList<>();
        if (getPermissionPropertyData() != null) {
            if (mMessageFilePermission.isFilePreview()) {
                objectArrayList.add("file_preview");
            }
            if (mMessageFilePermission.isFileRead()) {
                objectArrayList.add("file_read");
            }
            if (mMessageFilePermission.isFileWrite()) {
                objectArrayList.add("file_write");
            }
        }
        return objectArrayList;
    }

    private HashMap<String, Object> getMetaDataMaps() {
        HashMap<String, Object> metaDataMaps = new HashMap<>();
        if (metaData != null) {
            metaDataMaps.put(KEY_TITLE, metaData.getTitle());
            metaDataMaps.put(KEY_TIME, metaData.getTime());
            metaDataMaps.put(KEY_SCOPE, metaData.getScope());
            metaDataMaps.put(KEY_STATE, metaData.getState());
            metaDataMaps.put("sender_name", metaData.getSenderName());
            metaDataMaps.put("img_height", metaData.getImageHeight());
            metaDataMaps.put("img_width", metaData.getImageWith());
            metaDataMaps.put("filehash", metaData.getFileHash());
        }
        return metaDataMaps;
    }

    public void dealMessageContent() throws GKException {
        String dialogId = getDialogId();
        if (!TextUtils.isEmpty(dialogId)) {
            if (getDialogId().startsWith("sys:")) {
                dealSysMessageData();
                if (this.getContent().isEmpty()) {
                    throw new GKException("deal nothing");
                }
            } else if (getDialogId().startsWith("link:")) {
                dealLinkMessageData();
                if (this.getContent().isEmpty()) {
                    throw new GKException("deal nothing");
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String generateLastMessageContent() {
        String lastMessage = "";
        try {
            dealMessageContent();
        } catch (GKException e) {
        }

        String dialogId = getDialogId();
        if (!TextUtils.isEmpty(dialogId)) {
            if (dialogId.startsWith("remind:")) {
                String name = "";
                if (getSender() == YKHttpEngine.getInstance().getMemberId()) {
                    name = GKApplication.getInstance().getString(R.string.me);
                } else {
                    DialogMessageMetaData metaData = getMetaData();
                    name = metaData.getSenderName();
                }

                String fileString = "";
                if (getFileList() != null && getFileList().size() > 0) {
                    DialogMessageFileData dialogMessageFileData = getFileList().get(0);
                    if (dialogMessageFileData.getDir() == 1) {
                        fileString = "[" + GKApplication.getInstance().getString(R.string.yk_dialog_lastmessage_folder) + "] "
                                + dialogMessageFileData.getFileName();
                    } else {
                        fileString = "[" + GKApplication.getInstance().getString(R.string.yk_dialog_lastmessage_file) + "] "
                                + dialogMessageFileData.getFileName();
                    }
                }
                return name + (TextUtils.isEmpty(name) ? "" : ": ") + getContent() + " " + fileString;
            } else {
                if (!TextUtils.isEmpty(getContent())) {
                    lastMessage = getContent();
                    if (isImageMessage(lastMessage)) {
                        lastMessage = "[" + GKApplication.getInstance().getString(R.string.yk_dialog_lastmessage_img) + "]";
                    }
                } else if (getFileList() != null && getFileList().size() > 0) {

                    DialogMessageFileData dialogMessageFileData = getFileList().get(0);
                    if (dialogMessageFileData.getDir() == 1) {
                        lastMessage = "[" + GKApplication.getInstance().getString(R.string.yk_dialog_lastmessage_folder) + "] "
                                + dialogMessageFileData.getFileName();
                    } else {
                        lastMessage = "[" + GKApplication.getInstance().getString(R.string.yk_dialog_lastmessage_file) + "] "
                                + dialogMessageFileData.getFileName();
                    }
                } else if (isImageMessage()) {
                    lastMessage = "[" + GKApplication.getInstance().getString(R.string.yk_dialog_lastmessage_img) + "]";
                }
            }
        }
        return lastMessage;
    }

    public void generateSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            Random random = new Random();
            sessionId = "" + (System.currentTimeMillis() + random.nextInt(10));
        }
    }

    public String getAct() {
        return act;
    }

    public String getContent() {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // convert mention tags to the display form
        return EmojiMapUtil.replaceCheatSheetEmojis(createReceiveMessageContent(content));
    }

    public long getDateline() {
        return dateline;
    }

    public String getDialogId() {
        return dialog_id;
    }

    public int getEntId() {
        return entId;
    }

    public ArrayList<DialogMessageFileData> getFileList() {
        return fileList;
    }

    public String getFileString() {
        return fileString;
    }

    public ArrayList<String> getHighlightArr() {
        return highlightArr;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public HashMap<String, Object> getMaps() {
        HashMap<String, Object> maps = new HashMap<>();
        maps.put(KEY_ACT, act);
        maps.put(KEY_CONTENT, EmojiMapUtil.replaceUnicodeEmojis(content));
        maps.put(KEY_FILE, getFileMaps());
        maps.put(KEY_PROPERTY, property);
        maps.put(KEY_METADATA, getMetaDataMaps());
        maps.put(KEY_PERMISSION, getFilePermissionMaps());
        maps.put(KEY_DIALOG_ID, dialog_id);
        return maps;
    }

    public DialogMessageMetaData getMetaData() {
        if (!TextUtils.isEmpty(metaDataString)) {
            metaData = DialogMessageMetaData.create(metaDataString);
        }
        return metaData;
    }

    public String getMetaDataString() {
        return metaDataString;
    }

    public String getPermission() {
        return permission;
    }

    public PropertyData getPermissionPropertyData() {
        if (mMessageFilePermission == null && !TextUtils.isEmpty(permission)) {
            mMessageFilePermission = PropertyData.generateMessageFilePropertyData(permission);
        }
        return mMessageFilePermission;
    }

    public String getProperty() {
        return property;
    }

    public int getSender() {
        return sender;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    public boolean isAllowNotifyMessage() {
        if (TextUtils.isEmpty(getDialogId())) {
            DebugFlag.logInfo(LOG_TAG, "isAllowNotifyMessage: dialogId:" + getDialogId() + ",messageId:" + getId());
            return false;
        }

        if (getSender() == YKHttpEngine.getInstance().getMemberId()) {
            return false;
        }

        if (getDialogId().startsWith("remind:")) {
            return true;
        }

        if (getDialogId().startsWith("sys:")) {
            if (getAct().equals(DialogMessageData.ACT_BIND_DEVICE)) {
                return true;
            }
        } else {
            if (getAct().equals(DialogMessageData.ACT_MESSAGE)) {
                return true;
            }
        }

        return false;
    }

    private boolean isImageMessage(String content) {
        Pattern p = Pattern.compile("\\[img\\](.*?)\\[/img\\]");
        Matcher m = p.matcher(content);
        if (m.find()) {
            imageUrl = m.group(1);
            return true;
        }

        return false;
    }

    public boolean isImageMessage() {
        return isImageMessage;
    }

    public boolean isShowDateLine() {
        return showDateLine;
    }

    @Override
    public boolean parsejson(JSONObject json) {
        setSender(json.optInt(KEY_SENDER));
        setContent(json.optString(KEY_CONTENT));
        setId(json.optString(KEY_ID));
        setDialogId(json.optString(KEY_DIALOG_ID));
        setDateline(json.optLong(KEY_DATELINE));
        setAct(json.optString(KEY_ACT));
        setProperty(json.optString(KEY_PROPERTY));
        setPermission(json.optString(KEY_PERMISSION));
        setFileString(json.optString(KEY_FILE));
        setMetaDataString(json.optString(KEY_METADATA));
        return true;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public void setContent(String content) {
        this.content = content;
        if (!TextUtils.isEmpty(content)) {
            isImageMessage = isImageMessage(content);
            createHighLightNameArr(content);
        }
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setDialogId(String dialog_id) {
        this.dialog_id = dialog_id;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public void setFileString(String fileString) {
        this.fileString = fileString;
        if (TextUtils.isEmpty(fileString)) {
            return;
        }
        try {
            ArrayList<DialogMessageFileData> dataArrayList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(fileString);
            for (int i = 0; i < jsonArray.length(); i++) {
                DialogMessageFileData fileData = DialogMessageFileData.create(jsonArray.optJSONObject(i));
                if (fileData != null) {
                    dataArrayList.add(fileData);
                }
                fileList = dataArrayList;
            }
        } catch (JSONException e) {
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMetaData(DialogMessageMetaData metaData) {
        this.metaData = metaData;
    }

    public void setMetaDataString(String metaDataString) {
        this.metaDataString = metaDataString;
        if (!TextUtils.isEmpty(metaDataString)) {
            metaData = DialogMessageMetaData.create(metaDataString);
        }
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setShowDateLine(boolean showDateLine) {
        this.showDateLine = showDateLine;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sender);
        dest.writeString(id);
        dest.writeString(dialog_id);
        dest.writeString(act);
        dest.writeLong(dateline);
        dest.writeString(content);
        dest.writeList(fileList);
        dest.writeInt(status);
        dest.writeValue(metaData);
        dest.writeString(fileString);
        dest.writeString(permission);
        dest.writeString(metaDataString);
        dest.writeInt(entId);
    }
}
