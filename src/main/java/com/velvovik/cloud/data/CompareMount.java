/*
 * Holds one mount entry (a library or organisation space) built from a JSON object, a Bundle or
 * the full constructor. create(JSONObject) runs parsejson, which fills every field through its
 * setter, then derives propertyData from the stored property string and picks the member type from
 * entId. equals and hashCode cover the same identity and size fields and ignore selection, roles,
 * counts, owner and storage ethernet. getOrgName can overwrite the stored name, and the
 * ImageLoadAble methods serve the organisation logo as a library image.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.data.NetBaseData;
import com.velvovik.library.util.DebugFlag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompareMount extends NetBaseData implements ImageLoadAble {
    private final static String TAG = "CompareMount";
    private final static String KEY_MOUNTID = "mount_id";
    private final static String KEY_ENTID = "ent_id";
    private final static String KEY_ORGID = "org_id";
    private final static String KEY_MEMBER_NAME = "member_name";
    private final static String KEY_OWNER_MEMBER_ID = "owner_member_id";
    private final static String KEY_ORGNAME = "org_name";
    private final static String KEY_SIZE_USE = "size_use";
    private final static String KEY_SIZE_TOTAL = "size_total";
    private final static String KEY_ORG_LOGO_URL = "org_logo_url";
    private final static String KEY_MEMBER_TYPE = "member_type";
    private final static String KEY_PROPERTY = "property";
    private final static String KEY_ADD_DATELINE = "add_dateline";
    private final static String KEY_ORG_TYPE = "org_type";
    private final static String KEY_MEMBER_COUNT = "member_count";
    private final static String KEY_GROUP_COUNT = "group_count";
    private final static String KEY_STORAGE_POINT = "storage_point";
    private final static String KEY_STORAGE_ETHERNET = "storage_ethernet";
    private final static String KEY_ROLE_IDS = "role_ids";

    private int mountId;
    private String orgName;
    private String createrName;
    private int ownerMemberId;
    private String property;
    private int orgId;
    private int entId;
    /**
     * Stays -1 until set. When parsejson sets it, it is either EDITOR.ordinal() or the raw
     * member_type number from the JSON.
     */
    private int type = -1;
    private String orgLogUrl;
    private int orgType;
    private boolean selected;
    private String storagePoint;
    /**
     * Defaults to 1 and keeps that value when the JSON has no storage_ethernet key.
     */
    private int storageEthernet = 1;
    private long addDateline;
    //已用
    private long use;
    //提供
    private long total;
    private int memberCount;
    private int groupCount;
    /**
     * Derived from property. Only the full constructor, parsejson and setProperty(..., true)
     * rebuild it, so setProperty(..., false) can leave it stale.
     */
    private PropertyData propertyData;
    /**
     * Starts empty rather than null. setRoleString replaces it only after a role string parses in
     * full.
     */
    private ArrayList<Integer> roleArr = new ArrayList<>();
    private String roleString;

    public CompareMount() {
    }

    public CompareMount(int mountId, String createrName, int orgId, int entId, String orgName, long use, long total, String orgLogUrl, int type, String property, int orgType,
                        long addDateline, int memberCount, int groupCount, String storagePoint, int storageEthernet, int ownerMemberId) {
        this.mountId = mountId;
        this.createrName = createrName;
        this.orgId = orgId;
        this.entId = entId;
        this.orgName = orgName;
        this.use = use;
        this.total = total;
        this.orgLogUrl = orgLogUrl;
        this.type = type;
        this.property = property;
        // The full constructor derives propertyData at once, so objects built here never need a
        // later setProperty call.
        this.propertyData = PropertyData.generateMountPropertyData(property);
        this.orgType = orgType;
        this.addDateline = addDateline;
        this.memberCount = memberCount;
        this.groupCount = groupCount;
        this.storagePoint = storagePoint;
        this.storageEthernet = storageEthernet;
        this.ownerMemberId = ownerMemberId;
    }

    /**
     * Returns null for null input. The boolean result of parsejson is ignored.
     */
    public static CompareMount create(JSONObject jObject) {
        if (jObject == null) {
            return null;
        }
        CompareMount compareMount = new CompareMount();
        compareMount.parsejson(jObject);

        return compareMount;
    }

    /**
     * Has no null check on the bundle and hands it straight to the inherited parseFromBundle.
     */
    public static CompareMount create(Bundle bundle) {
        CompareMount compareMount = new CompareMount();
        compareMount.parseFromBundle(bundle);
        return compareMount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass is never equal to a plain
        // CompareMount.
        if (o == null || getClass() != o.getClass()) return false;

        CompareMount that = (CompareMount) o;

        // Equality ignores selected, roleArr, roleString, memberCount, groupCount, ownerMemberId
        // and storageEthernet.
        if (mountId != that.mountId) return false;
        if (addDateline != that.addDateline) return false;
        if (entId != that.entId) return false;
        if (orgId != that.orgId) return false;
        if (orgType != that.orgType) return false;
        if (total != that.total) return false;
        if (type != that.type) return false;
        if (use != that.use) return false;
        if (propertyData != null ? !propertyData.equals(that.propertyData) : that.propertyData != null)
            return false;
        if (createrName != null ? !createrName.equals(that.createrName) : that.createrName != null)
            return false;
        // A null logo URL here matches a null or empty one on the other object. Because
        // "".hashCode() is 0, that pair also gets the same hash contribution.
        if (orgLogUrl != null ? !orgLogUrl.equals(that.orgLogUrl) : !TextUtils.isEmpty(that.orgLogUrl))
            return false;
        if (orgName != null ? !orgName.equals(that.orgName) : that.orgName != null) return false;
        if (property != null ? !property.equals(that.property) : that.property != null)
            return false;
        if (storagePoint != null ? !storagePoint.equals(that.storagePoint) : that.storagePoint != null)
            return false;

        return true;
    }

    public long getAddDateline() {
        return addDateline;
    }

    @Override
    public ImageLoadAble.ImageType getAvatarType() {
        return ImageLoadAble.ImageType.LIBRARY;
    }

    @Override
    public String getAvatarUrl() {
        return getOrgLogUrl();
    }

    public String getCreaterName() {
        return createrName;
    }

    public int getEntId() {
        return entId;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getMountId() {
        return mountId;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgLogUrl() {
        return orgLogUrl;
    }

    public String getOrgName() {
        // For orgType 20 this getter writes the localized personal-library name into orgName on
        // every call. Later equals and hashCode results then see the replaced name.
        if (this.orgType == 20) {
            this.orgName = GKApplication.getInstance().getString(R.string.yk_library_name_personal_library);
        }
        return orgName;
    }

    public int getOrgType() {
        return orgType;
    }

    public int getOwnerMemberId() {
        return ownerMemberId;
    }

    public String getProperty() {
        return property;
    }

    public PropertyData getPropertyData() {
        return propertyData;
    }

    /**
     * Returns the list held by this object itself, so a caller's changes to it show up here.
     */
    public ArrayList<Integer> getRoleArr() {
        return roleArr;
    }

    public String getRoleString() {
        return roleString;
    }

    public int getStorageEthernet() {
        return storageEthernet;
    }

    public String getStoragePoint() {
        return storagePoint;
    }

    public long getTotal() {
        return total;
    }

    public int getType() {
        return this.type;
    }

    public long getUse() {
        return use;
    }

    @Override
    public int hashCode() {
        // Folds the fields that equals compares into a chain multiplied by 31. Each long is folded
        // by XORing its high and low halves: use = 0x100000001 gives 0x100000001 ^ 1 =
        // 0x100000000, which casts to int 0.
        int result = mountId;
        result = 31 * result + (createrName != null ? createrName.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + orgId;
        result = 31 * result + entId;
        result = 31 * result + (int) (use ^ (use >>> 32));
        result = 31 * result + (int) (total ^ (total >>> 32));
        result = 31 * result + (orgName != null ? orgName.hashCode() : 0);
        result = 31 * result + (orgLogUrl != null ? orgLogUrl.hashCode() : 0);
        result = 31 * result + (property != null ? property.hashCode() : 0);
        result = 31 * result + (int) (addDateline ^ (addDateline >>> 32));
        result = 31 * result + orgType;
        result = 31 * result + (propertyData != null ? propertyData.hashCode() : 0);
        result = 31 * result + (storagePoint != null ? storagePoint.hashCode() : 0);
        return result;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public boolean parsejson(JSONObject jObject) {

        // Absent keys become 0 from optInt and "" from optString, so the string fields end up
        // empty rather than null.
        setMountId(jObject.optInt(KEY_MOUNTID));
        setCreaterName(jObject.optString(KEY_MEMBER_NAME));
        setOwnerMemberId(jObject.optInt(KEY_OWNER_MEMBER_ID));
        setOrgId(jObject.optInt(KEY_ORGID));
        setEntId(jObject.optInt(KEY_ENTID));
        setOrgName(jObject.optString(KEY_ORGNAME));
        setOrgLogUrl(jObject.optString(KEY_ORG_LOGO_URL));
        // Size fields default to -2 and memberCount to -1 when absent, which tells a missing value
        // apart from a real 0.
        setUse(jObject.optLong(KEY_SIZE_USE, -2));
        setTotal(jObject.optLong(KEY_SIZE_TOTAL, -2));
        setMemberCount(jObject.optInt(KEY_MEMBER_COUNT, -1));
        // Passes false because propertyData is rebuilt once from the stored property after all the
        // fields are set.
        setProperty(jObject.optString(KEY_PROPERTY), false);
        setOrgType(jObject.optInt(KEY_ORG_TYPE));
        setAddDateline(jObject.optLong(KEY_ADD_DATELINE));
        setGroupCount(jObject.optInt(KEY_GROUP_COUNT));
        // Stores the raw role_ids text and, when it parses, fills roleArr from it.
        setRoleString(jObject.optString(KEY_ROLE_IDS));
        setStoragePoint(jObject.optString(KEY_STORAGE_POINT));
        // Sets the field only when the key is present, so the default of 1 survives otherwise.
        if (jObject.has(KEY_STORAGE_ETHERNET)) {
            setStorageEthernet(jObject.optInt(KEY_STORAGE_ETHERNET));
        }
        propertyData = PropertyData.generateMountPropertyData(getProperty());
        // Must run after setEntId. An entId above 0 forces EDITOR (ordinal 2). Otherwise
        // member_type is used, and a missing key gives 0, which is SUPER_MANAGER.
        setType(getEntId() > 0 ? MemberType.EDITOR.ordinal() : jObject.optInt(KEY_MEMBER_TYPE));

        return true;
    }

    public void setAddDateline(long addDateline) {
        this.addDateline = addDateline;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgLogUrl(String orgLogUrl) {
        this.orgLogUrl = orgLogUrl;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgType(int orgType) {
        this.orgType = orgType;
    }

    public void setOwnerMemberId(int ownerMemberId) {
        this.ownerMemberId = ownerMemberId;
    }

    /**
     * When needPropertyData is false, propertyData keeps whatever it held before.
     */
    public void setProperty(String property, boolean needPropertyData) {
        this.property = property;
        if (needPropertyData) {
            this.propertyData = PropertyData.generateMountPropertyData(property);
        }
    }

    public void setRoleString(String roleString) {
        // For a null or empty string, roleArr keeps its previous contents while roleString is
        // still overwritten. For "[3,5]", roleArr becomes [3, 5], and a non-numeric element
        // becomes 0 through optInt.
        if (!TextUtils.isEmpty(roleString)) {
            try {

                JSONArray roleArray = new JSONArray(roleString);

                ArrayList<Integer> temArr = new ArrayList<>();
                for (int i = 0; i < roleArray.length(); i++) {
                    int roleId = roleArray.optInt(i);
                    temArr.add(roleId);
                }
                // The new list is assigned only after the whole loop, so a parse failure leaves
                // the old roleArr intact. The failure is logged and the raw string is still
                // stored.
                this.roleArr = temArr;
            } catch (Exception e) {
                DebugFlag.logException(TAG, "setRoleString json parse exception" + roleString);
            }
        }
        this.roleString = roleString;
    }

    public void setSelected(boolean select) {
        this.selected = select;
    }

    public void setStorageEthernet(int storageEthernet) {
        this.storageEthernet = storageEthernet;
    }

    public void setStoragePoint(String storagePoint) {
        this.storagePoint = storagePoint;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUse(long use) {
        this.use = use;
    }

    /**
     * type stores these ordinals, SUPER_MANAGER 0 through PREVIEWER 5, so reordering the constants
     * changes what the stored numbers mean.
     */
    public enum MemberType {
        SUPER_MANAGER,
        MANAGER,
        EDITOR,
        BOOKER,
        VIEWER,
        PREVIEWER
    }
}
