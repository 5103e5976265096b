/*
 * Parses a page of history entries together with a count, and copies the entId given to create
 * onto each parsed entry.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryDataList extends NetBaseData {

    private static final String KEY_LIST = "list";
    private static final String KEY_COUNT = "count";
    private ArrayList<HistoryData> historyList;
    private int count;
    private int entId;

    /**
     * @return a new create HistoryDataList object
     */
    public static HistoryDataList create(Bundle bundle,int entId){
        HistoryDataList data = new HistoryDataList();
        data.setEntId(entId);
        data.parseFromBundle(bundle);
        return data;
    }

    @Override
    public boolean parsejson(JSONObject json) {
        // The count comes from its own key and is not derived from the length of the list.
        setCount(json.optInt(KEY_COUNT));
        JSONArray arr = json.optJSONArray(KEY_LIST);
        // A missing list yields an empty list and non-object elements are skipped, so
        // getHistoryList is non-null after parsing.
        if (arr != null) {
            ArrayList<HistoryData> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                HistoryData data = HistoryData.create(arr.optJSONObject(i));
                if (data != null) {
                    data.setEntId(entId);
                    list.add(data);
                }
            }
            setHistoryList(list);
        } else {
            setHistoryList(new ArrayList<HistoryData>());
        }

        return true;
    }

    public ArrayList<HistoryData> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(ArrayList<HistoryData> list) {
        this.historyList = list;
    }

    public int getEntId() {
        return entId;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount(){
        return this.count;
    }
}
