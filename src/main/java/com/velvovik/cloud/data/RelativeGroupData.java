/*
 * Models one group linked to a mount, filled from a JSON object field by field or from a response
 * bundle through the inherited parseFromBundle. Each JSON key maps to one field, and a missing key
 * gives 0 or an empty string through the opt getters.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class RelativeGroupData extends NetBaseData
{
	private int mountId;
	private int entId;
	private int groupId;
	private int roleId;
	private long addtime;
	private String path;
	private String name;
	private int count;
	
	public static RelativeGroupData create(Bundle bundle)
	{
		RelativeGroupData data = new RelativeGroupData();
		data.parseFromBundle(bundle);
		return data;
	}

	/**
	 * Returns null for a null object, so list parsers can pass array elements straight in;
	 * otherwise it returns a filled instance.
	 */
	public static RelativeGroupData create(JSONObject object){
		if(object == null){
			return null;
		}

		RelativeGroupData data = new RelativeGroupData();
		data.parsejson(object);
		return data;
	}

	/**
	 * The object must not be null, since every field is read from it unconditionally; the method
	 * returns true whatever the content.
	 */
	@Override
	public boolean parsejson(JSONObject object) 
	{
		setMountId(object.optInt("mount_id"));
		setEntId(object.optInt("ent_id"));
		setGroupId(object.optInt("group_id"));
		setRoleId(object.optInt("role_id"));
		setAddtime(object.optLong("addtime"));
		setPath(object.optString("path"));
		setName(object.optString("name"));
		setCount(object.optInt("count"));
		return true;
	}

	public int getMountId() {
		return mountId;
	}

	public void setMountId(int mountId) {
		this.mountId = mountId;
	}

	public int getEntId() {
		return entId;
	}

	public void setEntId(int entId) {
		this.entId = entId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
