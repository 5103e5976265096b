/*
 * Holds a list of GroupData, either parsed from the "list" array of a JSON response or wrapped
 * around an existing list by createFromGroupList.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListData extends NetBaseData {

    public ArrayList<GroupData> list;

    public static GroupListData createFromGroupList(ArrayList<GroupData> list){
        GroupListData groupListData = new GroupListData();
        groupListData.setList(list);
        return groupListData;
    }

    @Override
    public boolean parsejson(JSONObject json) {
        // A missing list key gives an empty list. An element that is not a JSON object becomes a
        // null entry, because GroupData.create returns null for it.
        JSONArray jsonArray = json.optJSONArray("list");
        ArrayList<GroupData> groupArray = new ArrayList<>();
        if(jsonArray!=null){
            for (int i=0;i<jsonArray.length();i++){
                groupArray.add(GroupData.create(jsonArray.optJSONObject(i)));
            }
        }
        setList(groupArray);
        return true;
    }

    public static GroupListData create(Bundle bundle){
        GroupListData data = new GroupListData();
        // The empty list is set before parsing, so getList is non-null even if parsing does not
        // replace it.
        data.setList(new ArrayList<GroupData>());
        data.parseFromBundle(bundle);
        return data;
    }

    public ArrayList<GroupData> getList() {
        return list;
    }

    public void setList(ArrayList<GroupData> list) {
        this.list = list;
    }
}
