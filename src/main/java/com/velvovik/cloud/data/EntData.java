/*
 * Holds one enterprise record for the member, filled from a server JSON object through create and
 * parsejson, from the long constructor, or from a Parcel. The roles and property strings are kept
 * as raw text and are also parsed into a list of EntRoleData and an EntPropertyData. Their setters
 * must be used so that both forms stay in step. The bCEdit flag is derived by scanning a "modules"
 * array for the entry "cedit". equals, hashCode and EntComparator let instances be compared,
 * hashed and sorted by enterprise id.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntData extends NetBaseData implements Parcelable {
    /**
     * JSON keys read by parsejson; list, entPropertyData and bCEdit have no key of their own
     * because they are derived from other values.
     */
    private static final String KEY_ENT_NAME = "ent_name";
    private static final String KEY_ENT_MEMBER_COUNT = "member_count";
    private static final String KEY_ENABLE_MANAGE_MEMBER = "enable_manage_member";
    private static final String KEY_ENABLE_CREATE_ORG = "enable_create_org";
    private static final String KEY_ENABLE_PUBLISH_NOTICE = "enable_publish_notice";
    private static final String KEY_ENT_ID = "ent_id";
    private static final String KEY_ADD_DATELINE = "add_dateline";
    private static final String KEY_NAME = "name";
    private static final String KEY_ADD_TIME = "addtime";
    private static final String KEY_PROPERTY = "property";
    private static final String KEY_ROLES = "roles";
    private static final String KEY_ENT_ADMIN = "ent_admin";
    private static final String KEY_ENT_SUPER_ADMIN = "ent_super_admin";
    private static final String KEY_ENT_MEMBER_NAME = "member_name";
    private static final String KEY_STATE = "state";
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_TRIAL = "trial";
    private static final String KEY_IS_EXPIRED = "is_expired";
    private static final String KEY_SUPER_MEMBER_ID = "super_member_id";
    private static final String KEY_MEMBER_EMAIL = "member_email";
    private static final String KEY_MEMBER_ACCOUNT = "member_account";
    private static final String KEY_MODULES_SETTING = "modules_setting";
    private static final String KEY_HISTORY_LIMIT = "history_limit";
    private int entId;
    private int addDateline;
    private String entName;
    private int memberCount;
    private boolean enableManageMember;
    private boolean enableCreateOrg;
    private boolean enablePublishNotice;
    private String addTime;
    private boolean entAdmin;
    private boolean entSuperAdmin;
    private String memberName;
    private String property;
    private int state;
    private String roles;
    /**
     * Parsed form of roles, rebuilt by setRoles and the long constructor; null when roles is empty
     * or is not a JSON array.
     */
    private ArrayList<EntRoleData> list;
    private int productId;
    private int trial;
    /**
     * Becomes true when a modules array lists "cedit"; apart from setbCEdit, nothing here sets it
     * back to false.
     */
    private boolean bCEdit;
    private int expired;
    private int superMemberId;
    private String memberEmail;
    private String memberAccount;
    /**
     * Read from modules_setting.history_limit in parsejson; left unchanged when that object is
     * absent.
     */
    private int historyLimit;
    /**
     * Parsed form of property; stays null when property is null or is not a JSON object.
     */
    private EntPropertyData entPropertyData;

    public EntData() {
    }

    /**
     * Builds a fully derived instance, parsing roles and property into their object forms as
     * parsejson would. memberName, memberEmail and memberAccount have no parameter and stay null.
     */
    public EntData(int entId, String name, String property, String addTime, int addDateline, String roles, boolean enableManageMember, boolean enableCreateOrg, boolean enablePublishNotice, boolean entAdmin, boolean entSuperAdmin, int memberCount, int state, int productId, int expired, int trial, int super_member_id, int history_limit) {
        this.entId = entId;
        this.property = property;
        this.addTime = addTime;
        this.addDateline = addDateline;
        this.entName = name;
        this.roles = roles;
        this.list = generateEntRoleList(roles);
        this.entPropertyData = EntPropertyData.create(property);
        this.enableManageMember = enableManageMember;
        this.enableCreateOrg = enableCreateOrg;
        this.enablePublishNotice = enablePublishNotice;
        this.entAdmin = entAdmin;
        this.entSuperAdmin = entSuperAdmin;
        this.memberCount = memberCount;
        this.state = state;
        this.productId = productId;
        this.expired = expired;
        this.trial = trial;
        this.superMemberId = super_member_id;
        this.historyLimit = history_limit;

        // Scans the property JSON for a modules array containing "cedit". A null or malformed
        // property makes the JSONObject constructor throw, which is ignored, so bCEdit stays
        // false. For example, {"modules":["doc","cedit"]} sets bCEdit to true.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(this.property);
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            JSONArray modules = jsonObject.optJSONArray("modules");
            if (modules != null) {
                for (int i = 0; i < modules.length(); i++) {
                    if (modules.optString(i).equals("cedit")) {
                        bCEdit = true;
                    }
                }
            }
        }

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change on one side must
     * be mirrored on the other. Only these thirteen fields travel. list, entPropertyData, bCEdit,
     * addTime, addDateline, memberName, productId, trial, expired, memberEmail and memberAccount
     * come back with their default values.
     */
    public EntData(Parcel in) {
        entId = in.readInt();
        entName = in.readString();
        roles = in.readString();
        memberCount = in.readInt();
        enableManageMember = in.readByte() != 0x00;
        enableCreateOrg = in.readByte() != 0x00;
        enablePublishNotice = in.readByte() != 0x00;
        entAdmin = in.readByte() != 0x00;
        entSuperAdmin = in.readByte() != 0x00;
        property = in.readString();
        state = in.readInt();
        superMemberId = in.readInt();
        historyLimit = in.readInt();
    }

    /**
     * Returns null for a null object, so callers can pass optJSONObject results straight in;
     * otherwise parsejson fills every field.
     */
    public static EntData create(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        EntData data = new EntData();
        data.parsejson(jsonObject);

        return data;
    }

    /**
     * Turns a JSON array string into role objects in array order. It returns null, not an empty
     * list, for a null or empty string and for text that is not a JSON array, in which case the
     * JSONException is printed. A valid "[]" gives an empty list. For example,
     * [{"id":2,"name":"x"}] yields one EntRoleData with id 2.
     */
    public static ArrayList<EntRoleData> generateEntRoleList(String entRoles) {
        if (TextUtils.isEmpty(entRoles)) {
            return null;
        } else {
            try {
                JSONArray roleJsonArray = new JSONArray(entRoles);
                ArrayList<EntRoleData> list = new ArrayList<>();

                for (int i = 0; i < roleJsonArray.length(); i++) {
                    EntRoleData entRoleData = EntRoleData.create(roleJsonArray.optJSONObject(i));
                    if (entRoleData != null) {
                        list.add(entRoleData);
                    }
                }

                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(entId);
        dest.writeString(entName);
        dest.writeString(roles);
        dest.writeInt(memberCount);
        dest.writeByte((byte) (enableManageMember ? 0x01 : 0x00));
        dest.writeByte((byte) (enableCreateOrg ? 0x01 : 0x00));
        dest.writeByte((byte) (enablePublishNotice ? 0x01 : 0x00));
        dest.writeByte((byte) (entAdmin ? 0x01 : 0x00));
        dest.writeByte((byte) (entSuperAdmin ? 0x01 : 0x00));
        dest.writeString(property);
        dest.writeInt(state);
        dest.writeInt(superMemberId);
        dest.writeInt(historyLimit);
    }

    public int getEntId() {
        return entId;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    /**
     * Null until roles has been set to a non-empty JSON array.
     */
    public ArrayList<EntRoleData> getRoleList() {
        return list;
    }

    public void setAddDateline(int addDateline) {
        this.addDateline = addDateline;
    }

    public int getAddDateline() {
        return addDateline;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getRoles() {
        return roles;
    }

    /**
     * Re-parses the role list on each call so list never drifts from the roles text.
     */
    public void setRoles(String roles) {
        this.roles = roles;
        this.list = generateEntRoleList(roles);
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean isEnableManageMember() {
        return enableManageMember;
    }

    public void setEnableManageMember(boolean enableManageMember) {
        this.enableManageMember = enableManageMember;
    }

    public boolean isEntAdmin() {
        return entAdmin;
    }

    public void setEntAdmin(boolean entAdmin) {
        this.entAdmin = entAdmin;
    }

    public boolean isEnableCreateOrg() {
        return enableCreateOrg;
    }

    public void setEnableCreateOrg(boolean enableCreateOrg) {
        this.enableCreateOrg = enableCreateOrg;
    }

    public boolean isEnablePublishNotice() {
        return enablePublishNotice;
    }

    public void setEnablePublishNotice(boolean enablePublishNotice) {
        this.enablePublishNotice = enablePublishNotice;
    }

    public boolean isEntSuperAdmin() {
        return entSuperAdmin;
    }

    public void setEntSuperAdmin(boolean entSuperAdmin) {
        this.entSuperAdmin = entSuperAdmin;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getProperty() {
        return property;
    }

    /**
     * entPropertyData is updated only for non-empty text, so an empty property leaves the previous
     * EntPropertyData in place. Non-empty text that is not valid JSON makes EntPropertyData.create
     * return null, which replaces it. The modules scan below can only turn bCEdit on.
     */
    public void setProperty(String property) {
        this.property = property;

        if (!TextUtils.isEmpty(property)) {
            this.entPropertyData = EntPropertyData.create(property);
        }

        // Same cedit scan as the constructor; an empty or malformed property throws inside the try
        // and is ignored.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(this.property);
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            JSONArray modules = jsonObject.optJSONArray("modules");
            if (modules != null) {
                for (int i = 0; i < modules.length(); i++) {
                    if (modules.optString(i).equals("cedit")) {
                        bCEdit = true;
                    }
                }
            }
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getTrial() {
        return trial;
    }

    public void setTrial(int trial) {
        this.trial = trial;
    }

    public boolean getbCEdit() {
        return bCEdit;
    }

    public void setbCEdit(boolean bCEdit) {
        this.bCEdit = bCEdit;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public int getSuperMemberId() {
        return superMemberId;
    }

    public void setSuperMemberId(int superMemberId) {
        this.superMemberId = superMemberId;
    }

    public String getMemberEmail() {
        return memberEmail;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    public String getMemberAccount() {
        return memberAccount;
    }

    public void setMemberAccount(String memberAccount) {
        this.memberAccount = memberAccount;
    }

    public int getHistoryLimit() {
        return historyLimit;
    }

    public void setHistoryLimit(int historyLimit) {
        this.historyLimit = historyLimit;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {
        setEntId(jsonObject.optInt(KEY_ENT_ID));
        setEntName(jsonObject.optString(KEY_ENT_NAME));
        // A "name" key, when present, overrides "ent_name", even if its value is empty.
        if (jsonObject.has(KEY_NAME)) {
            setEntName(jsonObject.optString(KEY_NAME));
        }
        setAddDateline(jsonObject.optInt(KEY_ADD_DATELINE));
        setAddTime(jsonObject.optString(KEY_ADD_TIME));
        // setProperty and setRoles do their own parsing, so entPropertyData, list and possibly
        // bCEdit are derived here too.
        setProperty(jsonObject.optString(KEY_PROPERTY));
        setRoles(jsonObject.optString(KEY_ROLES));
        // Each flag is true only for the integer 1; 0, 2 or a missing key all give false.
        setEnableManageMember((1 == jsonObject.optInt(KEY_ENABLE_MANAGE_MEMBER)));
        setEnableCreateOrg((1 == jsonObject.optInt(KEY_ENABLE_CREATE_ORG)));
        setEnablePublishNotice((1 == jsonObject.optInt(KEY_ENABLE_PUBLISH_NOTICE)));
        setEntAdmin((1 == jsonObject.optInt(KEY_ENT_ADMIN)));
        setEntSuperAdmin((1 == jsonObject.optInt(KEY_ENT_SUPER_ADMIN)));
        setMemberName(jsonObject.optString(KEY_ENT_MEMBER_NAME));
        setMemberCount(jsonObject.optInt(KEY_ENT_MEMBER_COUNT));
        setState(jsonObject.optInt(KEY_STATE));
        setProductId(jsonObject.optInt(KEY_PRODUCT_ID));
        setTrial(jsonObject.optInt(KEY_TRIAL));
        setExpired(jsonObject.optInt(KEY_IS_EXPIRED));
        setSuperMemberId(jsonObject.optInt(KEY_SUPER_MEMBER_ID));
        setMemberEmail(jsonObject.optString(KEY_MEMBER_EMAIL));
        setMemberAccount(jsonObject.optString(KEY_MEMBER_ACCOUNT));

        // history_limit sits inside a nested modules_setting object; without that object,
        // historyLimit keeps its previous value.
        JSONObject modules = jsonObject.optJSONObject(KEY_MODULES_SETTING);
        if (modules != null) {
            setHistoryLimit(modules.optInt(KEY_HISTORY_LIMIT));
        }

        // A top-level modules array is checked for "cedit" as well as the one inside property, so
        // either source turns bCEdit on.
        JSONArray jsonModules = jsonObject.optJSONArray("modules");
        if (jsonModules != null) {
            for (int i = 0; i < jsonModules.length(); i++) {
                if (jsonModules.optString(i).equals("cedit")) {
                    bCEdit = true;
                }
            }
        }

        return true;
    }

    /**
     * Null until a non-empty property has been set, and null when that property is not valid JSON.
     */
    public EntPropertyData getEntPropertyData() {
        return entPropertyData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntData)) return false;

        EntData data = (EntData) o;

        if (entId != data.entId) return false;
        if (addDateline != data.addDateline) return false;
        if (addTime != null ? !addTime.equals(data.addTime) : data.addTime != null) return false;
        if (entName != null ? !entName.equals(data.entName) : data.entName != null) return false;
        if (property != null ? !property.equals(data.property) : data.property != null)
            return false;
        if (roles != null ? !roles.equals(data.roles) : data.roles != null) return false;
        if (enableManageMember != data.enableManageMember) return false;
        if (enableCreateOrg != data.enableCreateOrg) return false;
        if (enablePublishNotice != data.enablePublishNotice) return false;
        if (entAdmin != data.entAdmin) return false;
        if (entSuperAdmin != data.entSuperAdmin) return false;
        if (memberName != null ? !memberName.equals(data.memberName) : data.memberName != null)
            return false;
        if (memberCount != data.memberCount) return false;
        if (state != data.state) return false;
        if (productId != data.productId) return false;
        if (trial != data.trial) return false;
        if (superMemberId != data.superMemberId) return false;
        if (historyLimit != data.historyLimit) return false;
        if (expired != data.expired) return false;
        if (memberEmail != null ? !memberEmail.equals(data.memberEmail) : data.memberEmail != null)
            return false;
        if (memberAccount != null ? !memberAccount.equals(data.memberAccount) : data.memberAccount != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = entId;
        result = 31 * result + (property != null ? property.hashCode() : 0);
        result = 31 * result + (addTime != null ? addTime.hashCode() : 0);
        result = 31 * result + addDateline;
        result = 31 * result + (entName != null ? entName.hashCode() : 0);
        result = 31 * result + (roles != null ? roles.hashCode() : 0);
        result = 31 * result + (enableManageMember ? 1 : 0);
        result = 31 * result + (enableCreateOrg ? 1 : 0);
        result = 31 * result + (enablePublishNotice ? 1 : 0);
        result = 31 * result + (entAdmin ? 1 : 0);
        result = 31 * result + (entSuperAdmin ? 1 : 0);
        result = 31 * result + (memberName != null ? memberName.hashCode() : 0);
        result = 31 * result + memberCount;
        result = 31 * result + state;
        return result;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the EntData(Parcel) constructor.
     */
    public static final Parcelable.Creator<EntData> CREATOR = new Parcelable.Creator<EntData>() {
        public EntData createFromParcel(Parcel in) {
            return new EntData(in);
        }

        public EntData[] newArray(int size) {
            return new EntData[size];
        }
    };

    /**
     * Orders enterprises by ascending entId. It accepts Object but casts both arguments, so
     * anything other than an EntData throws ClassCastException.
     */
    public static class EntComparator implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            EntData left = (EntData) lhs;
            EntData right = (EntData) rhs;

            // Explicit comparisons avoid the int overflow that subtracting ids could cause. For
            // example, -2000000000 minus 2000000000 would wrap to a positive value and give the
            // wrong order.
            if (left.getEntId() < right.getEntId()) {
                return -1;
            } else if (left.getEntId() > right.getEntId()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
