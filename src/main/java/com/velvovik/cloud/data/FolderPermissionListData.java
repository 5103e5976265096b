package com.velvovik.cloud.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.velvovik.library.data.NetBaseData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the permission list for a folder, parsed either as members or as groups depending on type.
 * type has to be set before parsejson runs, so every factory sets it first. The raw response
 * string is kept in jsonString, while the parsed entries can be edited in place and serialized
 * back to JSON with Gson.
 */
public class FolderPermissionListData extends NetBaseData implements Parcelable {

    /**
     * Values for type, choosing whether parsejson fills memberList or groupList.
     */
    public static final int Folder_Member = 0;
    public static final int Folder_Group = 1;

    private int type = Folder_Member;
    private ArrayList<MemberData> memberList;
    private ArrayList<GroupData> groupList;
    private boolean canEdit;
    private int entID;
    /**
     * The unparsed response text, stored so it can be handed on or parsed again later.
     */
    private String jsonString;
    public static final String KEY_LIST = "list";

    public static FolderPermissionListData createMemberPermission(Bundle bundle,int entID) {

        FolderPermissionListData data = new FolderPermissionListData();
        data.setEntID(entID);
        data.setType(Folder_Member);
        data.parseFromBundle(bundle);

        // The raw "response" string is kept only when isOK() reports success after parsing.
        if (data.isOK()) {
            data.setJsonString(bundle.getString("response"));
        }

        return data;
    }

    /**
     * Returns null when the string is not valid JSON, because the JSONException is swallowed and
     * jsonObject stays null.
     */
    public static FolderPermissionListData createMemberPermission(String jsonString,int entID){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        }catch (JSONException e){

        }

        if(jsonObject == null){
            return null;
        }

        FolderPermissionListData data = new FolderPermissionListData();
        data.setEntID(entID);
        data.setType(Folder_Member);
        data.setJsonString(jsonString);
        data.parsejson(jsonObject);

        return data;
    }

    public static FolderPermissionListData createGroupPermission(Bundle bundle) {

        FolderPermissionListData data = new FolderPermissionListData();
        data.setType(Folder_Group);
        data.parseFromBundle(bundle);

        if (data.isOK()) {
            data.setJsonString(bundle.getString("response"));
        }

        return data;
    }

    /**
     * Same as the member variant but without an enterprise id. A string that fails to parse gives
     * null.
     */
    public static FolderPermissionListData createGroupPermission(String jsonString){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        }catch (JSONException e){

        }


        if(jsonObject == null){
            return null;
        }

        FolderPermissionListData data = new FolderPermissionListData();
        data.setType(Folder_Group);
        data.setJsonString(jsonString);
        data.parsejson(jsonObject);
        return data;
    }

    public FolderPermissionListData() {

    }


    @Override
    public boolean parsejson(JSONObject jsonObject) {

        // Only the branch for the current type runs, so the other list stays null. "editable"
        // counts as true for any value above 0, for example 1 gives true and 0 or a missing key
        // gives false.
        if(getType() == Folder_Member){
            this.setCanEdit(jsonObject.optInt("editable") > 0);
            JSONArray permissionArray = jsonObject.optJSONArray(KEY_LIST);
            ArrayList<MemberData> lists = new ArrayList<MemberData>();

            if (permissionArray != null) {
                for (int i = 0; i < permissionArray.length(); i++) {
                    JSONObject permissionJson = permissionArray.optJSONObject(i);
                    MemberData memberData = MemberData.createPermissionData(permissionJson);
                    // Every member gets this object's entID, so it must be set before parsing.
                    memberData.setEntId(this.getEntID());
                    lists.add(memberData);
                }
            }

            this.setMemberList(lists);
            return true;
        }else if(getType() == Folder_Group){
            this.setCanEdit(jsonObject.optInt("editable") > 0);
            JSONArray permissionArray = jsonObject.optJSONArray(KEY_LIST);
            ArrayList<GroupData> lists = new ArrayList<GroupData>();

            if (permissionArray != null) {
                for (int i = 0; i < permissionArray.length(); i++) {
                    JSONObject permissionJson = permissionArray.optJSONObject(i);
                    GroupData memberData = GroupData.createPermissionData(permissionJson);
                    lists.add(memberData);
                }
            }
            this.setGroupList(lists);
        }


        return true;
    }

    public ArrayList<MemberData> getMemberList() {
        return memberList;
    }

    public void setMemberList(ArrayList<MemberData> memberList) {
        this.memberList = memberList;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public int getEntID() {
        return entID;
    }

    public void setEntID(int entID) {
        this.entID = entID;
    }

    public ArrayList<GroupData> getGroupList() {
        return groupList;
    }

    public void setGroupList(ArrayList<GroupData> groupList) {
        this.groupList = groupList;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    /**
     * Updates only the first group whose id matches, because of the break. An unknown id or a null
     * groupList changes nothing.
     */
    public void setGroupPermission(int groupId, ArrayList<String> permission) {
        if (groupList != null) {
            for (GroupData memberData : groupList) {
                if (memberData.getId() == groupId) {
                    memberData.setPermissions(permission);
                    break;
                }
            }
        }
    }

    /**
     * Same as setGroupPermission, but it matches on member id against memberList.
     */
    public void setMemberPermission(int memberId, ArrayList<String> permission) {
        if (memberList != null) {
            for (MemberData memberData : memberList) {
                if (memberData.getMemberId() == memberId) {
                    memberData.setPermissions(permission);
                    break;
                }
            }
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Builds {"list":[...],"editable":"1" or "0"} from groupList. editable is written as a string,
     * and optInt in parsejson reads "1" back as 1, so the output can be parsed again.
     */
    public String generateGroupPermissionJsonString() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        for(GroupData groupData:groupList){
            list.add(groupData.getPermissionHashMap());
        }

        params.put(KEY_LIST, list);
        params.put("editable", canEdit ? "1" : "0");

        return new Gson().toJson(params);
    }

    /**
     * The member counterpart of generateGroupPermissionJsonString, serializing each member's
     * permission map.
     */
    public String generateMemberPermissionJsonString() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        for(MemberData memberData:memberList){
            list.add(memberData.getPermissionHashMap());
        }

        params.put(KEY_LIST, list);
        params.put("editable", canEdit ? "1" : "0");

        return new Gson().toJson(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * type and entID are not written, so an object read back from a Parcel has type Folder_Member
     * and entID 0 from the field defaults.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must match the read order in the Parcel constructor, or the fields
        // will be read into the wrong places.
        parcel.writeTypedList(memberList);
        parcel.writeTypedList(groupList);
        parcel.writeString(jsonString);
        parcel.writeInt(canEdit ? 1 : 0);
    }

    protected FolderPermissionListData(Parcel source) {
        memberList = source.createTypedArrayList(MemberData.CREATOR);
        groupList = source.createTypedArrayList(GroupData.CREATOR);
        jsonString = source.readString();
        // canEdit is written as 1 or 0 and read back as true for any value above 0.
        canEdit = source.readInt() > 0;
    }

    public static final Creator<FolderPermissionListData> CREATOR = new Creator<FolderPermissionListData>() {

        @Override
        public FolderPermissionListData createFromParcel(Parcel parcel) {
            return new FolderPermissionListData(parcel);
        }

        @Override
        public FolderPermissionListData[] newArray(int i) {
            return new FolderPermissionListData[i];
        }
    };
}
