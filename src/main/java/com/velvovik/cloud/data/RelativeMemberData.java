/*
 * Models a member of a mount as read from one JSON object, and converts lists of such members into
 * MemberData. create copies each key into its field, and an optional "role_ids" value is parsed
 * into the list of role ids through setRoleString. createMemberList then carries most fields, the
 * role list and the role id across to MemberData, leaving addTime and the raw role string behind.
 */
package com.velvovik.cloud.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelativeMemberData {
    private int mountId;
    private int entId;
    private int memberId;
    private int memberType;
    private String userId;
    private String memberLetter;
    private String memberName;
    private String memberEmail;
    private long addTime;
    private int roleId;
    private int state;

    private String roleString;
    /**
     * Starts empty, so a member without "role_ids", or with an unparsable one, still reports an
     * empty list.
     */
    private ArrayList<Integer> roleArr = new ArrayList<>();

    /**
     * Returns null for a null object; a missing key becomes 0 or an empty string.
     */
    public static RelativeMemberData create(JSONObject object) {
        if (object == null) {
            return null;
        }
        RelativeMemberData data = new RelativeMemberData();
        data.setMountId(object.optInt("mount_id"));
        data.setEntId(object.optInt("ent_id"));
        data.setMemberId(object.optInt("member_id"));
        data.setUserId(object.optString("user_id"));
        data.setMemberType(object.optInt("member_type"));
        data.setRoleId(object.optInt("role_id"));
        data.setState(object.optInt("state"));
        data.setAddTime(object.optLong("addtime"));
        data.setMemberLetter(object.optString("member_letter"));
        data.setMemberName(object.optString("member_name"));
        data.setMemberEmail(object.optString("member_email"));
        // setRoleString runs only when the key exists, so roleString stays null otherwise.
        if (object.has("role_ids")) {
            data.setRoleString(object.optString("role_ids"));
        }
        return data;
    }

    /**
     * The argument and its entries must be non-null, since the loop dereferences both. The role id
     * becomes MemberData's library role id and the member name becomes its name, and the output
     * keeps the input order.
     */
    public static ArrayList<MemberData> createMemberList(ArrayList<RelativeMemberData> list) {
        ArrayList<MemberData> memberList = new ArrayList();
        MemberData data;
        for (RelativeMemberData relativeData : list) {
            data = new MemberData();
            data.setEntId(relativeData.getEntId());
            data.setMountId(relativeData.getMountId());
            data.setMemberId(relativeData.getMemberId());
            data.setMemberLetter(relativeData.getMemberLetter());
            data.setMemberType(relativeData.getMemberType());
            data.setName(relativeData.getMemberName());
            data.setState(relativeData.getState());
            data.setEmail(relativeData.getMemberEmail());
            data.setRoleArr(relativeData.getRoleArr());
            data.setLibraryRoleId(relativeData.getRoleId());
            data.setUserId(relativeData.getUserId());
            memberList.add(data);
        }
        return memberList;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getEntId() {
        return entId;
    }

    public String getMemberEmail() {
        return memberEmail;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getMemberLetter() {
        return memberLetter;
    }

    public String getMemberName() {
        return memberName;
    }

    public int getMemberType() {
        return memberType;
    }

    public int getMountId() {
        return mountId;
    }

    public ArrayList<Integer> getRoleArr() {
        return roleArr;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getRoleString() {
        return roleString;
    }

    public int getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setMemberLetter(String memberLetter) {
        this.memberLetter = memberLetter;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public void setRoleArr(ArrayList<Integer> roleArr) {
        this.roleArr = roleArr;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    /**
     * Expects a JSON array text: "[2,5]" gives roleArr [2, 5], and an element that is not a number
     * gives 0 through optInt. If the text is not an array, the error is printed and roleArr keeps
     * its previous list, while roleString is still stored.
     */
    public void setRoleString(String roleString){
        try {
            JSONArray array = new JSONArray(roleString);
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optInt(i));
            }
            setRoleArr(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        this.roleString = roleString;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
