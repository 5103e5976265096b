/*
 * Wraps a list of CompareMount entries parsed from the "list" array of a JSON response, skipping
 * entries that cannot be built.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompareMountList extends NetBaseData {
    public final static String KEY_LIST = "list";
    private ArrayList<CompareMount> list;

    /**
     * Sets an empty list before parseFromBundle runs, so getList returns a non-null list unless
     * parsing replaces it.
     */
    public static CompareMountList create(Bundle bundle) {
        CompareMountList compareMountList = new CompareMountList();
        compareMountList.setList(new ArrayList<CompareMount>());
        compareMountList.parseFromBundle(bundle);
        return compareMountList;
    }

    public ArrayList<CompareMount> getList() {
        return list;
    }

    @Override
    public boolean parsejson(JSONObject jObject) {
        // A missing array leaves the result empty. An element that is not an object makes
        // optJSONObject return null, create then returns null, and the element is dropped.
        JSONArray jArray = jObject.optJSONArray(KEY_LIST);
        ArrayList<CompareMount> list = new ArrayList<>();

        if (jArray != null) {

            for (int i = 0; i < jArray.length(); i++) {
                CompareMount compareMount = CompareMount.create(jArray.optJSONObject(i));

                if (compareMount != null) {
                    list.add(compareMount);
                }
            }
        }

        // Replaces the whole list on each parse instead of appending to it.
        setList(list);
        return true;
    }

    public void setList(ArrayList<CompareMount> list) {
        this.list = list;
    }
}
