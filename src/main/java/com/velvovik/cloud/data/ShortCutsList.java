/*
 * Turns a JSON array of shortcut entries into several lists: every parsed entry, the type-1
 * entries, the entries whose value resolves through MountDataBaseManager, and one mixed list. The
 * mixed list holds, in input order, the type-1 values as Integers and the resolved CompareMount
 * objects. parsejson only keeps the text of the reply's list array in jsonStr, and
 * createShortCutsList does the splitting from JSON array text of that kind.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortCutsList extends NetBaseData{
	
	public static final String KEY_LIST = "list";
	private String jsonStr;
	private ArrayList<ShortCutsData> list;
	private ArrayList<ShortCutsData> favoriteList;
	private ArrayList<ShortCutsData> mountList;
	/**
	 * Mixes two element kinds: Integer values from type-1 entries and CompareMount objects from
	 * entries of any other type.
	 */
	private ArrayList<Object> shortCutsArray;
	
	public static ShortCutsList createJsonString(Bundle bundle){
		ShortCutsList sListData = new ShortCutsList();
		sListData.parseFromBundle(bundle);
		return sListData;
	}
	
	/*
	 * 快捷方式js解析
	 */
	public static ShortCutsList createShortCutsList(String jsonString){
		ShortCutsList shortCutsList = new ShortCutsList();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonString);
		} catch (Exception e) {
		}
		// Null or unparseable text yields null rather than an empty result.
		if (jsonArray == null) return null;
		
		ArrayList<Object> shortCutsArray = new ArrayList<Object>();
		ArrayList<ShortCutsData> list = new ArrayList<ShortCutsData>();
		ArrayList<ShortCutsData> mountList = new ArrayList<ShortCutsData>();
		ArrayList<ShortCutsData> favoriteList = new ArrayList<ShortCutsData>();
		
		for (int i=0;i<jsonArray.length();i++){
			// optJSONObject gives null for an element that is not an object, so create returns
			// null and the element is ignored.
			ShortCutsData shortCutsData = ShortCutsData.create(jsonArray.optJSONObject(i));
			if (shortCutsData != null){
				list.add(shortCutsData);
				if (shortCutsData.getType() == 1){
					int mount = shortCutsData.getValue();
					// A type-1 entry with value -9 stays in list but is kept out of favoriteList
					// and shortCutsArray. For input [{type:1,value:-9},{type:1,value:5}], list has
					// two entries, favoriteList has one, and shortCutsArray holds just 5.
					if (mount == -9){
						continue;
					}
					
					shortCutsArray.add(mount);
					favoriteList.add(shortCutsData);
				}
				else{
					int mountId = shortCutsData.getValue();
					Object object = new CompareMount();
					// Any type other than 1 is treated as a mount id. The entry and its
					// CompareMount are kept only when getMount returns true; otherwise the entry
					// appears in list alone.
					if (MountDataBaseManager.getInstance().getMount(mountId, (CompareMount)object)){
						shortCutsArray.add(object);
						mountList.add(shortCutsData);
					}
				}
			}
		}
		
		shortCutsList.setList(list);
		shortCutsList.setFavoriteList(favoriteList);
		shortCutsList.setMountList(mountList);
		shortCutsList.setShortCutsArray(shortCutsArray);
		return shortCutsList;
	}
	
	public ArrayList<ShortCutsData> getFavoriteList() {
		return favoriteList;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public ArrayList<ShortCutsData> getList() {
		return list;
	}

	public ArrayList<ShortCutsData> getMountList() {
		return mountList;
	}

	public ArrayList<Object> getShortCutsArray() {
		return shortCutsArray;
	}

	@Override
	public boolean parsejson(JSONObject jsonobject) {
		setJsonStr(jsonobject.optJSONArray(KEY_LIST).toString());
		return true;
	}
	
	public void setFavoriteList(ArrayList<ShortCutsData> favoriteList) {
		this.favoriteList = favoriteList;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	public void setList(ArrayList<ShortCutsData> list) {
		this.list = list;
	}

	public void setMountList(ArrayList<ShortCutsData> mountList) {
		this.mountList = mountList;
	}

	public void setShortCutsArray(ArrayList<Object> shortCutsArray) {
		this.shortCutsArray = shortCutsArray;
	}
}
