/*
 * Models a user group parsed from server JSON and carries it between Android components as a
 * Parcelable. A full group record comes from create(JSONObject) or parsejson, and a slimmer
 * permission entry comes from createPermissionData. setPath and setGroupCode also derive split
 * lists from their strings, so every route that assigns those strings keeps the derived lists in
 * step. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 * memberIds, disableAdmin and letter are not written, so a copy rebuilt from a Parcel has them at
 * null or false. Equality and hashing use only id, entId and parentId.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.library.data.Checkable;
import com.velvovik.library.data.NetBaseData;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.FirstLetterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户组
 */
public class GroupData extends NetBaseData implements Parcelable, Checkable, Selectable {


    private static final String KEY_ID = "id";
    private static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_GROUP_NAME = "group_name";
    private static final String KEY_NAME = "name";
    private static final String KEY_MEMBER_IDS = "member_ids";
    private static final String KEY_PARENT_ID = "parent_id";
    private static final String KEY_ENT_ID = "ent_id";
    private static final String KEY_STATE = "state";
    private static final String KEY_COUNT = "count";
    private static final String KEY_CHILd = "child";
    private static final String KEY_PATH = "path";
    public static final String KEY_PERMISSIONS = "permissions";

    private int id;
    private int entId;
    private String name;
    private int parentId;
    private int groupState;
    /**
     * parsejson sets this to true regardless of the child count in the JSON; only setHasChild or
     * the Parcel can make it false.
     */
    private boolean hasChild;

    private String groupCode;
    private int count;
    private int child;
    private String path;
    private int roleId;

    /**
     * Holds MemberData objects that carry only a member id, built by parsejson from member_ids; it
     * stays null when that key is absent.
     */
    private ArrayList<MemberData> memberIds;
    private ArrayList<String> permissions;

    private ArrayList<String> permissionString;

    /**
     * Derived from groupCode by setGroupCode and not recomputed when groupCode is set to null or
     * empty, so it can outlive the code it came from.
     */
    private ArrayList<Integer> groupCodeArr;
    /**
     * Derived from path by setPath under the same rule: an empty or null path leaves the previous
     * list in place.
     */
    private ArrayList<String> groupPathArr;
    private boolean disableAdmin;

    /**
     * Cache for getLetter, filled on the first call and never cleared.
     */
    private String letter;
    private boolean checked;

    private boolean isSelected;

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public GroupData(){}

    /**
     * Reads fields in the same sequence writeToParcel writes them, so reordering either side alone
     * shifts every later value. The lists come back as raw ArrayLists from readArrayList.
     */
    protected GroupData(Parcel in) {
        id = in.readInt();
        entId = in.readInt();
        name = in.readString();
        parentId = in.readInt();
        groupState = in.readInt();
        hasChild = in.readByte() != 0;
        groupCode = in.readString();
        count = in.readInt();
        roleId = in.readInt();
        path = in.readString();
        child = in.readInt();
        permissions = in.readArrayList(ArrayList.class.getClassLoader());
        permissionString = in.readArrayList(ArrayList.class.getClassLoader());
        groupCodeArr = in.readArrayList(ArrayList.class.getClassLoader());
        groupPathArr = in.readArrayList(ArrayList.class.getClassLoader());
        checked = in.readByte() != 0;
        isSelected = in.readByte() != 0;
    }

    /**
     * The Parcelable contract requires this object; the Android framework uses it to rebuild
     * single instances and arrays of them.
     */
    public static final Creator<GroupData> CREATOR = new Creator<GroupData>() {
        @Override
        public GroupData createFromParcel(Parcel in) {
            return new GroupData(in);
        }

        @Override
        public GroupData[] newArray(int size) {
            return new GroupData[size];
        }
    };

    /**
     * Unlike create(JSONObject), this never returns null; the new object is handed to the
     * inherited parseFromBundle.
     */
    public static GroupData create(Bundle mBundle){
        GroupData group = new GroupData();
        group.parseFromBundle(mBundle);
        return group;
    }

    /**
     * Returns null for a null object, so callers that walk JSON arrays must expect null for
     * elements that are not objects.
     */
    public static GroupData create(JSONObject json){
        if(json == null) return null;
        GroupData group = new GroupData();
        group.parsejson(json);
        return group;
    }

    /**
     * disable_admin counts as true for any value above zero, so 1 gives true while 0 or a missing
     * key gives false. A missing permissions array yields an empty list rather than null, and
     * setPermissions then sorts that list.
     */
    public static GroupData createPermissionData(JSONObject json){
        if(json==null)return null;
        GroupData group = new GroupData();
        group.setId(json.optInt(GroupData.KEY_GROUP_ID));
        group.setName(json.optString(GroupData.KEY_GROUP_NAME));
        group.setDisableAdmin(json.optInt("disable_admin") > 0);
        JSONArray jsonPermissions = json.optJSONArray("permissions");
        ArrayList<String> permissions = new ArrayList<>();
        if(jsonPermissions != null){
            for(int i = 0; i < jsonPermissions.length();i++){
                permissions.add(jsonPermissions.optString(i));
            }
        }
        group.setPermissions(permissions);
        return group;
    }

    @Override
    public boolean parsejson(JSONObject json) {
        // The id key is read first and then overwritten by group_id when that key is present, so
        // {"id":3,"group_id":7} ends with id 7. A group_id that is not a number still replaces id,
        // because optInt gives 0.
        setId(json.optInt(KEY_ID));
        if (json.has(KEY_GROUP_ID)) {
            setId(json.optInt(KEY_GROUP_ID));
        }
        setEntId(json.optInt(KEY_ENT_ID));
        setName(json.optString(KEY_NAME));
        setParentId(json.optInt(KEY_PARENT_ID));
        setGroupState(json.optInt(KEY_STATE));
        setCount(json.optInt(KEY_COUNT));
        setChild(json.optInt(KEY_CHILd));
        // Set unconditionally; the numeric child count read just above is stored separately and
        // does not drive this flag.
        setHasChild(true);
        // Going through setPath rather than the field also fills groupPathArr.
        setPath(json.optString(KEY_PATH));

        // Only member ids are known here, so each MemberData gets just its id; entries that are
        // not numbers become id 0 through optInt.
        JSONArray jsonArray = json.optJSONArray(KEY_MEMBER_IDS);
        if(jsonArray!=null){
            ArrayList<MemberData> tempList = new ArrayList<>();
            for (int i=0;i<jsonArray.length();i++){
                int memberId = jsonArray.optInt(i);
                MemberData memberData = new MemberData();
                memberData.setMemberId(memberId);
                tempList.add(memberData);
            }
            setMemberDatas(tempList);
        }

        return true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEntId() {
        return entId;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getGroupState() {
        return groupState;
    }

    public void setGroupState(int groupState) {
        this.groupState = groupState;
    }

    /**
     * Computed once from name by FirstLetterUtil and then cached, so a later setName does not
     * change the returned letter.
     */
    public String getLetter() {
        if(letter == null){
            letter = FirstLetterUtil.getFirstLetter(name);
        }
        return letter;
    }

    public ArrayList<MemberData> getMemberDatas() {
        return memberIds;
    }

    public void setMemberDatas(ArrayList<MemberData> memberIds) {
        this.memberIds = memberIds;
    }

    public String getGroupCode() {
        return groupCode;
    }

    /**
     * Stores the raw code and, when it is non-empty, replaces groupCodeArr with the numbers parsed
     * from it.
     */
    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
        if(!TextUtils.isEmpty(groupCode)){
            setGroupCodeArr(createGroupCodeIds(groupCode));
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getChild() {
        return child;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public ArrayList<Integer> getGroupCodeArr() {
        return groupCodeArr;
    }

    public void setGroupCodeArr(ArrayList<Integer> groupCodeArr) {
        this.groupCodeArr = groupCodeArr;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        if(!TextUtils.isEmpty(path)){
            setGroupPathArr(createGroupPathName(path));
        }
    }

    public ArrayList<String> getGroupPathArr() {
        return groupPathArr;
    }

    public void setGroupPathArr(ArrayList<String> groupPathArr) {
        this.groupPathArr = groupPathArr;
    }

    /**
     * Collects every run of digits in order, so "12-3-045" gives [12, 3, 45] and a code with no
     * digits gives an empty list. A digit run too large for int, such as "99999999999", makes
     * valueOf throw NumberFormatException. That run is logged and skipped, and the remaining runs
     * are still parsed.
     */
    private ArrayList<Integer> createGroupCodeIds(String code){
        Pattern compile = Pattern.compile("(\\d+)");
        Matcher matcher = compile.matcher(code);
        ArrayList<Integer> ids = new ArrayList<>();
        while (matcher.find()){
            try{
                ids.add(Integer.valueOf(matcher.group(0)));
            }catch (NumberFormatException numbere){
                DebugFlag.logException("createGroupCodeIds:",numbere.getMessage());
            }
        }
        return ids;
    }

    /**
     * Splits with String.split, which keeps a leading empty segment but drops trailing ones, so
     * "/a/b/" gives ["", "a", "b"].
     */
    private ArrayList<String> createGroupPathName(String path){
        ArrayList<String> pathNames = new ArrayList<>();
        String[] paths = path.split("/");
        for (int i = 0; i < paths.length; i++) {
            pathNames.add(paths[i]);
        }
        return pathNames;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    /**
     * Sorts the caller's list in place with PermissionComparator before storing it, so the caller
     * sees the new order too; null is stored without sorting.
     */
    public void setPermissions(ArrayList<String> permissions) {
        if(permissions!=null){
            Collections.sort(permissions, new PermissionComparator());
        }
        this.permissions = permissions;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public boolean isDisableAdmin() {
        return disableAdmin;
    }

    public void setDisableAdmin(boolean disableAdmin) {
        this.disableAdmin = disableAdmin;
    }

    /**
     * Produces the group_id, group_name and permissions keys that createPermissionData reads;
     * disable_admin is not included.
     */
    public HashMap<String,Object> getPermissionHashMap(){
        HashMap<String,Object> map =  new HashMap<>();
        map.put(KEY_GROUP_ID,getId());
        map.put(KEY_GROUP_NAME, getName());
        map.put(KEY_PERMISSIONS,getPermissions());

        return map;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Combines the same three fields that equals compares, so equal groups always hash alike. For
     * example, id 1, entId 2 and parentId 0 give (1*31+2)*31+0 = 1023.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + entId;
        result = 31 * result + parentId;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupData)) return false;

        GroupData groupData = (GroupData) o;

        if (id != groupData.id) return false;
        if (entId != groupData.entId) return false;

        return parentId == groupData.parentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(entId);
        dest.writeString(name);
        dest.writeInt(parentId);
        dest.writeInt(groupState);
        dest.writeByte((byte) (hasChild ? 1 : 0));
        dest.writeString(groupCode);
        dest.writeInt(count);
        dest.writeInt(roleId);
        dest.writeString(path);
        dest.writeInt(child);
        dest.writeList(permissions);
        dest.writeList(permissionString);
        dest.writeList(groupCodeArr);
        dest.writeList(groupPathArr);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
