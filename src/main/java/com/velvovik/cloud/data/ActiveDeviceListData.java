/*
 * Holds the list of active devices parsed from a server reply. create seeds an empty list and runs
 * the inherited parseFromBundle, and parsejson converts each JSON entry with DeviceData.create,
 * keeping only the non-null results.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveDeviceListData extends NetBaseData{
	
	public static final String KEY_LIST = "list";
	
	private ArrayList<DeviceData> list;
	
	public static ActiveDeviceListData create(Bundle bundle){
		
		ActiveDeviceListData data = new ActiveDeviceListData();
		// Seeded before parsing so the field starts out non-null; parsejson also always installs a
		// new, possibly empty, list.
		data.setList(new ArrayList<DeviceData>());
		data.parseFromBundle(bundle);
		return data;
	}
	
	public ArrayList<DeviceData> getList() {
		
		return list;
	}

	@Override
	public boolean parsejson(JSONObject jsonObject) {

		JSONArray jsonArray = jsonObject.optJSONArray(KEY_LIST);
		
		ArrayList<DeviceData> list = new ArrayList<DeviceData>();
		// The null check sits in the loop condition, so a missing list key gives an empty list
		// rather than an exception.
		for(int i = 0; jsonArray != null && i < jsonArray.length(); i++){

			DeviceData data = DeviceData.create(jsonArray.optJSONObject(i));
			
			if(data != null){
				
				list.add(data);
			}
		}
		
		setList(list);
		return true;
	}
	
	public void setList(ArrayList<DeviceData> list){
		
		this.list = list;
	}
}
