/*
 * Collects LibLogoData items from the "list" array of a response and skips entries that are not
 * JSON objects.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibLogoListData extends NetBaseData {

    private ArrayList<LibLogoData> list;

    public static final String KEY_LIST = "list";

    public static LibLogoListData create(Bundle bundle){
        LibLogoListData data = new LibLogoListData();
        // The empty list is set first, so getList is non-null even if the inherited bundle parsing
        // never calls setList.
        data.setList(new ArrayList<LibLogoData>());
        data.parseFromBundle(bundle);
        return data;
    }

    @Override
    public boolean parsejson(JSONObject json) {
        JSONArray jsonArray = json.optJSONArray(KEY_LIST);
        ArrayList<LibLogoData> array = new ArrayList<>();
        // The null check in the loop condition turns a missing array into zero iterations, which
        // leaves an empty list.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            LibLogoData data = LibLogoData.create(jsonArray.optJSONObject(i));
            if (data == null) continue;
            array.add(data);
        }
        setList(array);
        return true;
    }

    public ArrayList<LibLogoData> getList() {
        return list;
    }

    public void setList(ArrayList<LibLogoData> list) {
        this.list = list;
    }
}
