/*
 * Holds the list of enterprises from a server response, parsing each entry of its "list" array
 * with EntData.create.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntListData extends NetBaseData {
    private ArrayList<EntData> list;

    public static EntListData create(Bundle bundle) {
        EntListData data = new EntListData();
        // parsejson replaces the list only when a "list" array is present; otherwise the empty
        // list set here remains.
        data.setList(new ArrayList<EntData>());
        data.parseFromBundle(bundle);

        return data;
    }

    public ArrayList<EntData> getList() {
        return list;
    }

    public void setList(ArrayList<EntData> list) {
        this.list = list;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray != null) {
            ArrayList<EntData> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                EntData data = EntData.create(jsonArray.optJSONObject(i));
                // An entry that is not a JSON object gives null from EntData.create and is
                // skipped.
                if (data != null) {
                    list.add(data);
                }
            }
            setList(list);
        }

        return true;
    }
}
