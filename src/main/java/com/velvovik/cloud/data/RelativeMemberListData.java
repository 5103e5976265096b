/*
 * Parses a member response into the members in "list" and the entries of "error_list".
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;
import com.velvovik.library.util.DebugFlag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelativeMemberListData extends NetBaseData
{
    /**
     * Key for the error array read by parsejson; its entries become ErrorMemberData.
     */
    public static final String KEY_ERROR_LIST = "error_list";

	private ArrayList<RelativeMemberData> list;
    private ArrayList<ErrorMemberData> errList;

    private static final String TAG = "RelativeMemberListData";

	public static RelativeMemberListData create(Bundle bundle)
	{
		RelativeMemberListData data = new RelativeMemberListData();
		data.parseFromBundle(bundle);
		return data;
	}

	/**
	 * Elements of "list" that are not objects become null entries, whereas null results from
	 * ErrorMemberData.create are dropped. Both lists are non-null after this runs: a missing or
	 * non-array "error_list" makes getJSONArray throw, and the exception is logged and leads to an
	 * empty error list.
	 */
	@Override
	public boolean parsejson(JSONObject object) 
	{
		JSONArray array = object.optJSONArray("list");
        ArrayList<RelativeMemberData> list = new ArrayList();
		if(array != null){
            for(int i=0; i<array.length(); i++){
                list.add(RelativeMemberData.create(array.optJSONObject(i)));
            }
        }
		setList(list);

		JSONArray errArr = null;
        try {
            errArr = object.getJSONArray(KEY_ERROR_LIST);
        } catch (JSONException e) {
            DebugFlag.logException(TAG, "json parse exception:"+e.getMessage());
        }
        if(errArr != null){
            ArrayList<ErrorMemberData> errList = new ArrayList();
            for(int i=0; i<errArr.length(); i++){
                ErrorMemberData data = ErrorMemberData.create(errArr.optJSONObject(i));
                if(data != null){
                    errList.add(data);
                }
            }
            setErrList(errList);
        }else{
            setErrList(new ArrayList());
        }
		return true;
	}

	public ArrayList<RelativeMemberData> getList() {
		return list;
	}

	public void setList(ArrayList<RelativeMemberData> list) {
		this.list = list;
	}

    public ArrayList<ErrorMemberData> getErrList() {
        return errList;
    }

    public void setErrList(ArrayList<ErrorMemberData> errList) {
        this.errList = errList;
    }
}
