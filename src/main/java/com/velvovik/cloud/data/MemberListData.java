/*
 * Turns a response's "list" array into MemberData objects by building each one through
 * MemberData.create. The list is left empty, never null, when the key is missing or unreadable.
 * entIdForSearch is only set and read through its accessors and takes no part in parsing.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListData extends NetBaseData
{
	public static final String KEY_MEMBERS = "list";

	private ArrayList<MemberData> list;
	private int entIdForSearch;

	public static MemberListData create(Bundle bundle)
	{
		MemberListData memberListData = new MemberListData();
		memberListData.parseFromBundle(bundle);

		return memberListData;
	}

	public ArrayList<MemberData> getList()
	{
		return list;
	}

	public void setList(ArrayList<MemberData> list)
	{
		this.list = list;
	}

	public int getEntIdForSearch(){
        return entIdForSearch;
    }

	public void setEntIdForSearch(int entId){
        this.entIdForSearch=entId;
    }

	@Override
	public boolean parsejson(JSONObject jsonObject)
	{
		try
		{
			// getJSONArray throws JSONException when "list" is missing or is not an array; the
			// catch below then stores an empty list.
			JSONArray array = jsonObject.getJSONArray(KEY_MEMBERS);
			if(array!=null){
				ArrayList<MemberData> list=new ArrayList<MemberData>();
				for (int i = 0; i < array.length(); i++)
				{
					// optJSONObject gives null for entries that are not objects, create then
					// returns null, and the entry is dropped, so the result can be shorter than
					// the array.
					MemberData data=MemberData.create(array.optJSONObject(i));
					if(data!=null){
						list.add(data);
					}
				}
				setList(list);
			}else {
                setList(new ArrayList<MemberData>());
            }
		} catch (JSONException e)
		{
			e.printStackTrace();
            setList(new ArrayList<MemberData>());
        }
		// Reports success even when the array was missing.
		return true;
	}
}
