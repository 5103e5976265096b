/*
 * Collects DialogReadData entries from the list array of a network response root object into
 * readList, which getList returns.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogReadListData extends NetBaseData {

    ArrayList<DialogReadData> readList;

    /**
     * Builds the instance through the inherited parseFromBundle.
     */
    public static DialogReadListData create(Bundle bundle) {
        DialogReadListData data = new DialogReadListData();
        data.parseFromBundle(bundle);
        return data;
    }

    public ArrayList<DialogReadData> getList() {
        return readList;
    }

    /**
     * A missing list gives an empty list. An entry that is not an object still adds an item with a
     * null id and dateline 0, so the count matches the array length. Always returns true.
     */
    @Override
    public boolean parsejson(JSONObject rootJson) {

        JSONArray jsonArray = rootJson.optJSONArray("list");
        ArrayList<DialogReadData> readDataArrayList = new ArrayList<DialogReadData>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                readDataArrayList.add(DialogReadData.create(jsonArray.optJSONObject(i)));
            }
        }

        setList(readDataArrayList);
        return true;
    }

    public void setList(ArrayList<DialogReadData> readList) {
        this.readList = readList;
    }
}
