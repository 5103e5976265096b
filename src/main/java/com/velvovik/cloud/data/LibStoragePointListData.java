/*
 * Parses the "list" array of a response into LibStoragePointData items, in the same way
 * LibLogoListData handles logos.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibStoragePointListData extends NetBaseData {

    private ArrayList<LibStoragePointData> list;

    public static final String KEY_LIST = "list";

    public static LibStoragePointListData create(Bundle bundle) {
        LibStoragePointListData data = new LibStoragePointListData();
        // Starting with an empty list keeps getList from returning null when parsing does not set
        // one.
        data.setList(new ArrayList<LibStoragePointData>());
        data.parseFromBundle(bundle);
        return data;
    }

    @Override
    public boolean parsejson(JSONObject json) {
        JSONArray jsonArray = json.optJSONArray(KEY_LIST);
        ArrayList<LibStoragePointData> array = new ArrayList<>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            LibStoragePointData data = LibStoragePointData.create(jsonArray.optJSONObject(i));
            // Elements that are not JSON objects come back as null from create and are skipped; a
            // missing array ends the loop at once, leaving an empty list.
            if (data == null) continue;
            array.add(data);
        }
        setList(array);
        return true;
    }

    public ArrayList<LibStoragePointData> getList() {
        return list;
    }

    public void setList(ArrayList<LibStoragePointData> list) {
        this.list = list;
    }
}
