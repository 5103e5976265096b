/*
 * Describes one enterprise role parsed from a server JSON object. It accepts either the id/name or
 * the role_id/role_name pair of keys. During parsing, the permission string is also passed to
 * PropertyData.generatePropertyDataForEnt. Instances can travel through a Parcel and can be
 * written back to a map keyed by the JSON names, though each of these carries only some of the
 * fields.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvovik.library.data.NetBaseData;

import java.util.HashMap;

import org.json.JSONObject;

public class EntRoleData extends NetBaseData implements Parcelable {
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_ADMIN = "admin";
    private static final String KEY_DESCRIPTION = "description";

    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_DEFAULT_ROLE = "default_role";

    private static final String KEY_ROLE_ID = "role_id";
    private static final String KEY_ROLE_NAME = "role_name";

    private static final String KEY_ORG_ADMIN = "org_admin";

    public static final String KEY_MEMBER_TYPE = "member_type";

    private int id;
    private String name;
    private boolean admin;
    private boolean orgAdmin;
    private String description;
    private String permission;
    private int defaultRole;
    private PropertyData propertyData;
    private int memberType;

    public EntRoleData() {
    }

    /**
     * Reads id, name, description and permission in writeToParcel's order. admin, orgAdmin,
     * defaultRole, memberType and propertyData keep their default values.
     */
    public EntRoleData(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        permission = in.readString();
    }

    /**
     * Expects a non-null object, since parsejson reads from it directly.
     */
    public static EntRoleData create(JSONObject jsonObject) {
        EntRoleData data = new EntRoleData();
        data.parsejson(jsonObject);

        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(permission);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getDescription() {
        return description;
    }

    public String getPermission() {
        return permission;
    }

    public int getDefaultRole() {
        return defaultRole;
    }

    public PropertyData getPropertyData() {
        return propertyData;
    }

    public boolean isOrgAdmin() {
        return orgAdmin;
    }

    public int getMemberType() {
        return memberType;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {
        // role_id and role_name, when present, override id and name; for example,
        // {"id":1,"role_id":5} gives id 5.
        this.id = jsonObject.optInt(KEY_ID);
        if (jsonObject.has(KEY_ROLE_ID)) {
            this.id = jsonObject.optInt(KEY_ROLE_ID);
        }

        this.name = jsonObject.optString(KEY_NAME);
        if (jsonObject.has(KEY_ROLE_NAME)) {
            this.name = jsonObject.optString(KEY_ROLE_NAME);
        }

        // Each flag is true only for the integer 1.
        this.admin = 1 == jsonObject.optInt(KEY_ADMIN);
        this.orgAdmin = 1 == jsonObject.optInt(KEY_ORG_ADMIN);

        this.description = jsonObject.optString(KEY_DESCRIPTION);
        this.permission = jsonObject.optString(KEY_PERMISSIONS);
        this.defaultRole = jsonObject.optInt(KEY_DEFAULT_ROLE);

        this.memberType = jsonObject.optInt(KEY_MEMBER_TYPE);

        // Derived from the permission text after it is read; when permissions is missing, an empty
        // string is passed.
        this.propertyData = PropertyData.generatePropertyDataForEnt(permission);

        return true;
    }

    /**
     * Writes fields back under the id, name, admin, org_admin, description, permissions and
     * default_role keys. admin and orgAdmin go in as booleans rather than the 1/0 integers
     * parsejson reads. memberType and propertyData are left out.
     */
    public HashMap<String, Object> toJsonHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_ID, id);
        map.put(KEY_NAME, name);
        map.put(KEY_ADMIN, admin);
        map.put(KEY_ORG_ADMIN, orgAdmin);
        map.put(KEY_DESCRIPTION, description);
        map.put(KEY_PERMISSIONS, permission);
        map.put(KEY_DEFAULT_ROLE, defaultRole);

        return map;
    }

    public static final Parcelable.Creator<EntRoleData> CREATOR = new Parcelable.Creator<EntRoleData>() {
        public EntRoleData createFromParcel(Parcel in) {
            return new EntRoleData(in);
        }

        public EntRoleData[] newArray(int size) {
            return new EntRoleData[size];
        }
    };
}
