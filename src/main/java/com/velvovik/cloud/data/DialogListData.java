/*
 * Parses a server response holding a "list" array of dialog objects into DialogData instances, one
 * per array element in array order. create fills it through the inherited parseFromBundle.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogListData extends NetBaseData {

    private ArrayList<DialogData> list;

    public static DialogListData create(Bundle bundle){
        DialogListData listData = new DialogListData();
        listData.parseFromBundle(bundle);
        return listData;
    }

    public ArrayList<DialogData> getList() {
        return list;
    }

    public void setList(ArrayList<DialogData> list) {
        this.list = list;
    }

    /**
     * A missing or non-array "list" key yields an empty list rather than null, and the method
     * returns true whenever it completes.
     */
    @Override
    public boolean parsejson(JSONObject json) {
        JSONArray jsonArray = json.optJSONArray("list");
        ArrayList<DialogData> dialogDatas = new ArrayList<DialogData>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                DialogData dialogData = DialogData.create(jsonArray.optJSONObject(i));
                dialogDatas.add(dialogData);
            }
        }
        setList(dialogDatas);

        return true;
    }
}
