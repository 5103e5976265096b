/*
 * Parses a JSON response holding an array under the list key into FavoritesItemData entries.
 * create installs an empty list before handing the bundle to the inherited parseFromBundle, so the
 * list starts non-null.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesListData extends NetBaseData{

    private ArrayList<FavoritesItemData> list;

    public static FavoritesListData create(Bundle attribute) {
        FavoritesListData data = new FavoritesListData();
        data.setList(new ArrayList<FavoritesItemData>());
        data.parseFromBundle(attribute);
        return data;
    }

    public ArrayList<FavoritesItemData> getList() {
        return list;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {
        // If the list key is missing or not an array, the current list is kept. Otherwise it is
        // replaced wholesale, and elements that FavoritesItemData.create turns into null are
        // skipped.
        JSONArray jsonList = jsonObject.optJSONArray("list");
        if (jsonList != null) {
            ArrayList<FavoritesItemData> list = new ArrayList<>();
            for (int i = 0; i < jsonList.length(); i++) {
                FavoritesItemData itemData = FavoritesItemData.create(jsonList.optJSONObject(i));
                if (itemData != null) {
                    list.add(itemData);
                }
            }
            setList(list);
        }

        return true;
    }


    public void setList(ArrayList<FavoritesItemData> list) {
        this.list = list;
    }
}
