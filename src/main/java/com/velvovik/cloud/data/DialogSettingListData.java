/*
 * Builds the list of DialogSettingData entries from the list array of a network response root
 * object.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogSettingListData extends NetBaseData {
    public static final String KEY_LIST = "list";

    ArrayList<DialogSettingData> settingList;

    /**
     * Fills the instance through the inherited parseFromBundle.
     */
    public static DialogSettingListData create(Bundle bundle) {
        DialogSettingListData data = new DialogSettingListData();
        data.parseFromBundle(bundle);
        return data;
    }

    public ArrayList<DialogSettingData> getList() {
        return settingList;
    }

    /**
     * A missing array gives an empty list. An entry that is not an object still adds a
     * DialogSettingData with default fields, so the count matches the array length. Always returns
     * true.
     */
    @Override
    public boolean parsejson(JSONObject rootJson) {
        JSONArray jsonArray = rootJson.optJSONArray(KEY_LIST);
        ArrayList<DialogSettingData> setArrayList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                setArrayList.add(DialogSettingData.create(jsonArray.optJSONObject(i)));
            }
        }
        setList(setArrayList);
        return true;
    }

    public void setList(ArrayList<DialogSettingData> settingList) {
        this.settingList = settingList;
    }
}
