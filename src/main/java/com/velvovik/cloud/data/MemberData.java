/*
 * Holds one member's profile, ids, flags, roles and permissions, and carries it between Android
 * components as a Parcelable. A full record is filled from a JSON object by parsejson through
 * create(JSONObject), or from a Bundle through the inherited parseFromBundle. createPermissionData
 * fills only the id, name, email, admin flag and permission list, and getPermissionHashMap turns
 * those back into a map. The avatar URL is built from the member and enterprise ids the first time
 * it is read while empty. writeToParcel and the Parcel constructor must keep the same field order,
 * or every field read after the first mismatch is wrong.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.data.ImageLoadAble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Name and memberLetter come from MemberFilterData; equals and hashCode look only at memberId,
 * name, email, memberLetter and logUrl.
 */
public class MemberData extends MemberFilterData implements Parcelable
{
	/**
	 * JSON keys read by parsejson and createPermissionData; the state key is the plain "state",
	 * without a member prefix.
	 */
	public final static String KEY_MEMBER_NAME = "member_name";
	public final static String KEY_MEMBER_PHONE = "member_phone";
	public final static String KEY_MEMBER_EMAIL = "member_email";
	public final static String KEY_MEMBER_TITTLE = "member_title";
	public final static String KEY_MEMBER_ID = "member_id";
	public final static String KEY_MEMBER_LETTER = "member_letter";
	public final static String KEY_MEMBER_STATE = "state";
	public final static String KEY_PERMISSIONS = "permissions";
	public final static String KEY_USER_ID = "user_id";
	public static final String KEY_ORG_ID = "org_id";
	public static final String KEY_ENT_ID = "ent_id";
	public static final String KEY_OUT_ID = "out_id";
	public static final String KEY_IS_MEMBER = "is_member";
	public final static String KEY_IS_EXIST = "is_exist";
	public final static String KEY_ENABLE_PUBLISH_NOTICE="enable_publish_notice";
	public final static String KEY_ENABLE_CREATE_ORG="enable_create_org";
	public final static String KEY_GROUP_ID = "group_id";
	public final static String KEY_MOUNT_ID = "mount_id";

	/**
	 * Values expected in state; parsejson stores whatever int arrives without checking it against
	 * these.
	 */
	public static final int MEMBER_STATE_DISABLE = 0;
	public static final int MEMBER_STATE_ENABLE = 1;
	public static final int MEMBER_STATE_INACTIVATED = 2;//未激活
	private int orgId;
	private int groupId;
	private int mountId;
	private boolean isEntMember;
	private int entId;
	private String userId;
	private int memberId;
	private String phone;
	/**
	 * Starts as "" rather than null, so equals and hashCode see a value before any parsing.
	 */
	private String email="";
	private String memberTitle;
	/**
	 * An empty value here is what makes getLogUrl build the default avatar URL.
	 */
	private String logUrl = "";
	private int memberType;
	/**
	 * Created eagerly so addRole works on a new object; the Parcel constructor replaces it with
	 * the list it reads back.
	 */
	private ArrayList<Integer> roleArr = new ArrayList<Integer>();
	private boolean disableAdmin;
	/**
	 * Stays null until setPermissions or the Parcel constructor assigns it.
	 */
	private ArrayList<String> permissions;
	private boolean isExist;

	private boolean enablePublishNotice;

	private boolean enableCreateOrg;
	private int state;
	private String outId;
	private ArrayList<String> permissionString;
	private int libraryRoleId;
	private boolean selected;
    private boolean checked;

	public MemberData()
	{
	}

	/**
	 * Never returns null; all parsing is left to the inherited parseFromBundle.
	 */
	public static MemberData create(Bundle bundle)
	{
		MemberData memberData = new MemberData();
		memberData.parseFromBundle(bundle);
		return memberData;
	}

	/**
	 * Returns null for null input, which lets MemberListData skip absent array entries.
	 */
	public static MemberData create(JSONObject jsonObject)
	{
		if (jsonObject == null)
		{
			return null;
		}

		MemberData memberData = new MemberData();
		memberData.parsejson(jsonObject);
		return memberData;
	}

	/**
	 * Only the id, name, email, admin flag and permissions are set; every other field keeps its
	 * default.
	 */
	public static MemberData createPermissionData(JSONObject jsonObject)
	{
		if (jsonObject == null)
		{
			return null;
		}

		MemberData memberData = new MemberData();

		memberData.setMemberId(jsonObject.optInt(KEY_MEMBER_ID));
		memberData.setName(jsonObject.optString(KEY_MEMBER_NAME));
		memberData.setEmail(jsonObject.optString(KEY_MEMBER_EMAIL));
		// Any positive value counts as disabled, e.g. 2 gives true, while 0 or a missing key gives
		// false.
		int disableAdmin = jsonObject.optInt("disable_admin");
		memberData.setDisableAdmin(disableAdmin > 0);

		JSONArray permissionArray = jsonObject.optJSONArray(KEY_PERMISSIONS);
		ArrayList<String> list = new ArrayList<String>();
		// The null check sits in the loop condition, so a missing permissions array yields an
		// empty list rather than null.
		for (int i = 0; permissionArray != null && i < permissionArray.length(); i++)
		{
			list.add(permissionArray.optString(i));
		}

		memberData.setPermissions(list);
		return memberData;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getMemberTitle()
	{
		return memberTitle;
	}

	public void setMemberTitle(String duty)
	{
		this.memberTitle = duty;
	}

	public int getMemberId()
	{
		return memberId;
	}

	public void setMemberId(int memberId)
	{
		this.memberId = memberId;
	}

	public int getMemberType()
	{
		return memberType;
	}

	public void setMemberType(int memberType)
	{
		this.memberType = memberType;
	}

	/**
	 * When logUrl is empty, formats the avatar URL from memberId, entId and the fixed size 128,
	 * then stores it. Later changes to the ids do not alter the stored URL, and because logUrl
	 * changes, equals and hashCode can give different results before and after the first call.
	 */
	public String getLogUrl()
	{
		if (TextUtils.isEmpty(logUrl))
		{
			logUrl =
					String.format(YKConfig.URL_USER_AVATAR_FORMAT_BY_MEMBERID, getMemberId(), getEntId(), 128);
		}
		return logUrl;
	}

	public void setLogUrl(String logUrl)
	{
		this.logUrl = logUrl;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public ArrayList<Integer> getRoleArr()
	{
		return roleArr;
	}

	public void setRoleArr(ArrayList<Integer> roleArr)
	{
		this.roleArr = roleArr;
	}

	/**
	 * Keeps roleArr free of duplicates by a linear contains check, e.g. adding 3 to [1, 3] leaves
	 * it unchanged.
	 */
	public void addRole(int roleId)
	{
		if (!roleArr.contains(roleId))
		{
			roleArr.add(roleId);
		}
	}

	/**
	 * Adds in list order, skipping ids already present.
	 */
	public void addRoles(ArrayList<Integer> roleIds){
		for(Integer roleId:roleIds){
            addRole(roleId);
        }
    }

	public boolean isDisableAdmin()
	{
		return disableAdmin;
	}

	public void setDisableAdmin(boolean disableAdmin)
	{
		this.disableAdmin = disableAdmin;
	}

	/**
	 * The map holds the permissions list object itself, so later changes to that list show through
	 * the map.
	 */
	public HashMap<String, Object> getPermissionHashMap()
	{
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(KEY_MEMBER_ID, memberId);
		data.put(KEY_MEMBER_NAME, name);
		data.put(KEY_MEMBER_EMAIL, email);
		data.put(KEY_PERMISSIONS, permissions);
		return data;
	}

	public ArrayList<String> getPermissions()
	{
		return permissions;
	}

	/**
	 * Sorts the caller's list in place with PermissionComparator before keeping it, so the caller
	 * sees the new order; null is stored as is.
	 */
	public void setPermissions(ArrayList<String> permissions)
	{
		if (permissions != null)
		{
			Collections.sort(permissions, new PermissionComparator());
		}
		this.permissions = permissions;
	}

	public boolean isExist()
	{
		return isExist;
	}

	public void setExist(boolean isExist)
	{
		this.isExist = isExist;
	}

	public boolean isEnablePublishNotice()
	{
		return enablePublishNotice;
	}

	public void setEnablePublishNotice(boolean enablePublishNotice)
	{
		this.enablePublishNotice = enablePublishNotice;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public int getOrgId(){
        return orgId;
    }

	public void setOrgId(int orgId){
        this.orgId = orgId;
    }

	public int getEntId(){
        return entId;
    }

	public void setEntId(int entId){
        this.entId = entId;
    }

	public String getOutId(){
        return outId;
    }

	public void setOutId(String outId){
        this.outId = outId;
    }

	public boolean isEntMember(){
        return isEntMember;
    }

	public void setEntMember(boolean isMember){
        this.isEntMember = isMember;
    }

	public boolean isEnableCreateOrg(){
        return enableCreateOrg;
    }

	public void setEnableCreateOrg(boolean createOrg){
        this.enableCreateOrg = createOrg;
    }

	public int getLibraryRoleId()
	{
		return libraryRoleId;
	}

	public void setLibraryRoleId(int libraryRoleId)
	{
		this.libraryRoleId = libraryRoleId;
	}

	@Override
    public void setSelected(boolean selected)
	{
	    this.selected = selected;
    }

	@Override
    public boolean isSelected()
	{
	    return selected;
    }

	public int getGroupId(){
        return groupId;
    }

	public void setGroupId(int groupId){
        this.groupId = groupId;
    }

	/**
	 * Missing keys give 0 or "" through optInt and optString, and each flag is true only for
	 * exactly 1, e.g. is_member 2 gives false. Roles, permissions, logUrl, memberType,
	 * disableAdmin and libraryRoleId are left untouched. A missing member_letter sets "", which
	 * lets getMemberLetter derive the letter from the name later.
	 */
	@Override
	public boolean parsejson(JSONObject jsonObject)
	{
		setName(jsonObject.optString(KEY_MEMBER_NAME));
		setMemberId(jsonObject.optInt(KEY_MEMBER_ID));
		setMemberTitle(jsonObject.optString(KEY_MEMBER_TITTLE));
		setMemberLetter(jsonObject.optString(KEY_MEMBER_LETTER));
		setEmail(jsonObject.optString(KEY_MEMBER_EMAIL));
		setUserId(jsonObject.optString(KEY_USER_ID));
		setPhone(jsonObject.optString(KEY_MEMBER_PHONE));
		setState(jsonObject.optInt(KEY_MEMBER_STATE));
		setEntId(jsonObject.optInt(KEY_ENT_ID));
		setOutId(jsonObject.optString(KEY_OUT_ID));
		setEnableCreateOrg(jsonObject.optInt(KEY_ENABLE_CREATE_ORG) == 1);
		setEnablePublishNotice(jsonObject.optInt(KEY_ENABLE_PUBLISH_NOTICE) == 1);
		setEntMember(jsonObject.optInt(KEY_IS_MEMBER) == 1);
		setExist(jsonObject.optInt(KEY_IS_EXIST) == 1);
		setMountId(jsonObject.optInt(KEY_MOUNT_ID));
		setOrgId(jsonObject.optInt(KEY_ORG_ID));
		setGroupId(jsonObject.optInt(KEY_GROUP_ID));
		return true;
	}

	@Override
	public ImageLoadAble.ImageType getAvatarType()
	{
		return ImageLoadAble.ImageType.MEMBER;
	}

	@Override
	public String getAvatarUrl()
	{
		return getLogUrl();
	}

	/**
	 * Requires the exact same class, so subclass instances are never equal. When a field on this
	 * side is null, the other side matches if it is null or empty, e.g. a null email here matches
	 * "" there. memberLetter is compared as stored, not as getMemberLetter would derive it.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MemberData that = (MemberData) o;

		if (memberId != that.memberId) return false;
		if (email != null ? !email.equals(that.email) : !TextUtils.isEmpty(that.email)) return false;
		if (memberLetter != null ? !memberLetter.equals(that.memberLetter) : !TextUtils.isEmpty(that.memberLetter))
			return false;
		if (logUrl != null ? !logUrl.equals(that.logUrl) : (!TextUtils.isEmpty(that.logUrl)))
			return false;

		if (name != null ? !name.equals(that.name) : !TextUtils.isEmpty(that.name)) return false;

		return true;
	}

	/**
	 * Mixes the same five fields that equals compares, with 31 as the multiplier.
	 */
	@Override
	public int hashCode()
	{
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (logUrl != null ? logUrl.hashCode() : 0);
		result = 31 * result + memberId;
		result = 31 * result + (memberLetter != null ? memberLetter.hashCode() : 0);
		result = 31 * result + (email != null ? email.hashCode() : 0);
		return result;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The write order is the contract with the Parcel constructor. Booleans go as single bytes, 1
	 * or 0. disableAdmin, enablePublishNotice and enableCreateOrg are not written, so a copy read
	 * back has them false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.name);
		dest.writeInt(this.memberId);
		dest.writeInt(this.mountId);
		dest.writeInt(this.orgId);
		dest.writeString(this.email);
		dest.writeString(this.userId);
		dest.writeString(this.phone);
		dest.writeString(this.memberLetter);
		dest.writeString(this.memberTitle);
		dest.writeInt(this.groupId);
		dest.writeString(this.logUrl);
		dest.writeByte(selected ? (byte) 1 : (byte) 0);
		dest.writeInt(this.memberType);
		dest.writeInt(this.state);
		dest.writeInt(this.entId);
		dest.writeString(this.outId);
		dest.writeList(this.roleArr);
		dest.writeList(this.permissions);
		dest.writeList(this.permissionString);
		dest.writeByte(checked ? (byte) 1 : (byte) 0);
		dest.writeByte(isEntMember ? (byte) 1 : (byte) 0);
        dest.writeByte(isExist ? (byte) 1 : (byte) 0);
		dest.writeInt(libraryRoleId);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; the lists are read with
	 * ArrayList's class loader.
	 */
	protected MemberData(Parcel in)
	{
		this.name = in.readString();
		this.memberId = in.readInt();
		this.mountId = in.readInt();
		this.orgId = in.readInt();
		this.email = in.readString();
		this.userId = in.readString();
		this.phone = in.readString();
		this.memberLetter = in.readString();
		this.memberTitle = in.readString();
		this.groupId = in.readInt();
		this.logUrl = in.readString();
		this.selected = in.readByte() != 0;
		this.memberType = in.readInt();
		this.state = in.readInt();
		this.entId = in.readInt();
		this.outId = in.readString();
		this.roleArr = in.readArrayList(ArrayList.class.getClassLoader());
		this.permissions = in.readArrayList(ArrayList.class.getClassLoader());
		this.permissionString = in.readArrayList(ArrayList.class.getClassLoader());
		this.checked = in.readByte() != 0;
		this.isEntMember = in.readByte() != 0;
        this.isExist = in.readByte() != 0;
		this.libraryRoleId = in.readInt();
	}

	public int getMountId(){
		return mountId;
	}

	public void setMountId(int mountId){
		this.mountId = mountId;
	}

	/**
	 * Lets Android rebuild MemberData objects and arrays from a Parcel through the protected
	 * constructor.
	 */
	public static final Creator<MemberData> CREATOR = new Creator<MemberData>()
	{
		public MemberData createFromParcel(Parcel source)
		{
			return new MemberData(source);
		}

		public MemberData[] newArray(int size)
		{
			return new MemberData[size];
		}
	};
}
