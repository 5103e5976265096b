/*
 * Holds one shortcut entry of four fields (type, value, hash, dateline). It can be filled directly
 * through the constructor, from a JSONObject by create or parsejson, or from a Bundle handed to
 * the inherited parseFromBundle. Missing JSON keys fall back to org.json defaults: 0 for the
 * numbers and an empty string for hash.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class ShortCutsData extends NetBaseData {

	private static final String KEY_TYPE = "type";
	private static final String KEY_VALUE = "value";
	private static final String KEY_HASH = "hash";
	private static final String KEY_DATELINE = "dateline";
	
	private int type;
	private int value;
	private String hash;
	private long dateline;
	public ShortCutsData(){
		
	}
	public ShortCutsData(int type,int value,String hash,long dateline){
		this.type = type;
		this.value = value;
		this.hash = hash;
		this.dateline = dateline;
	}
	
	public static ShortCutsData create(Bundle bundle){
		ShortCutsData shortCutsData = new ShortCutsData();
		shortCutsData.parseFromBundle(bundle);
		return shortCutsData;
	}
	
	/**
	 * Returns null for a null object, which lets a caller walking an array skip elements that are
	 * not objects. Otherwise it fills a fresh instance with the same key mapping as parsejson.
	 */
	public static ShortCutsData create(JSONObject jsonObject){
		if (jsonObject == null) return null;
		ShortCutsData shortCutsData = new ShortCutsData();
		shortCutsData.setType(jsonObject.optInt(KEY_TYPE));
		shortCutsData.setValue(jsonObject.optInt(KEY_VALUE));
		shortCutsData.setHash(jsonObject.optString(KEY_HASH));
		shortCutsData.setDateline(jsonObject.optLong(KEY_DATELINE));
		return shortCutsData;
	}
	
	public Long getDateline() {
		return dateline;
	}

	public String getHash() {
		return hash;
	}

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Always reports success, since each opt call substitutes a default instead of throwing when a
	 * key is absent or of the wrong type.
	 */
	@Override
	public boolean parsejson(JSONObject jsonobject) {
		setType(jsonobject.optInt(KEY_TYPE));
		setValue(jsonobject.optInt(KEY_VALUE));
		setHash(jsonobject.optString(KEY_HASH));
		setDateline(jsonobject.optLong(KEY_DATELINE));
		return true;
	}

	public void setDateline(Long dateline) {
		this.dateline = dateline;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
