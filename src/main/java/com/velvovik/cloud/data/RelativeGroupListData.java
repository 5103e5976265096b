/*
 * Wraps the "list" array of a response as RelativeGroupData items, kept in array order.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelativeGroupListData extends NetBaseData
{
	private ArrayList<RelativeGroupData> list;
	
	public static RelativeGroupListData create(Bundle bundle)
	{
		RelativeGroupListData data = new RelativeGroupListData();
		data.parseFromBundle(bundle);
		return data;
	}

	/**
	 * The list is replaced on every call, with an empty one when "list" is absent or not an array.
	 * An element that is not a JSON object yields a null entry, because RelativeGroupData.create
	 * returns null for it.
	 */
	@Override
	public boolean parsejson(JSONObject object) 
	{
		JSONArray array = object.optJSONArray("list");
		ArrayList<RelativeGroupData> list = new ArrayList<RelativeGroupData>();
		if(array != null)
		{
			for(int i=0;i<array.length();i++)
			{
				list.add(RelativeGroupData.create(array.optJSONObject(i)));
			}
		}
		setList(list);
		return true;
	}

	public ArrayList<RelativeGroupData> getList() {
		return list;
	}

	public void setList(ArrayList<RelativeGroupData> list) {
		this.list = list;
	}

}
