/*
 * Parses a page of file remarks into a count and a list of FileRemarkData. Each remark is stamped
 * with the stored enterprise id, which FileRemarkData uses when it builds avatar URLs. After a
 * parse the list is never null, because a missing "list" array yields an empty one.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileRemarkListData extends NetBaseData {

    private int entid;
    private int count;
    private ArrayList<FileRemarkData> list;

    /**
     * entId is stored before parseFromBundle because parsejson copies getEntid() into every
     * remark.
     */
    public static FileRemarkListData create(Bundle bundle,int entId) {

        FileRemarkListData data = new FileRemarkListData();
        data.setEntid(entId);
        data.parseFromBundle(bundle);

        return data;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {

        // count comes from the server's "count" key and is not checked against the list size, so
        // it can differ from getList().size().
        setCount(jsonObject.optInt("count"));

        JSONArray array = jsonObject.optJSONArray("list");
        if(array != null){
            ArrayList<FileRemarkData> list = new ArrayList<FileRemarkData>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                FileRemarkData data = FileRemarkData.create(json);

                // FileRemarkData.create returns null for a null element, for example a non-object
                // array entry, and that element is dropped.
                if(data != null){
                    data.setEntId(getEntid());
                    list.add(data);
                }
            }

            setList(list);
        }else{
            // An empty list instead of null lets callers iterate without a null check.
            setList(new ArrayList<FileRemarkData>());
        }

        return true;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<FileRemarkData> getList() {
        return list;
    }

    public void setList(ArrayList<FileRemarkData> list) {
        this.list = list;
    }

    public int getEntid() {
        return entid;
    }

    public void setEntid(int entid) {
        this.entid = entid;
    }
}
