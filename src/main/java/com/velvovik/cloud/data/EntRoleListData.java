/*
 * Holds an enterprise's role list and indexes it by member type. parsejson takes the "list" value
 * as text and reuses EntData.generateEntRoleList to build the roles.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.util.SparseArray;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONObject;

public class EntRoleListData extends NetBaseData {
    private ArrayList<EntRoleData> list;

    public static EntRoleListData create(Bundle bundle) {
        EntRoleListData data = new EntRoleListData();
        // No list is preset here, unlike EntListData.create.
        data.parseFromBundle(bundle);

        return data;
    }

    /**
     * Keys each role by its memberType, so when two roles share a type only the later one is kept.
     * A null list gives an empty map.
     */
    public SparseArray<EntRoleData> generateRoleMap() {
        SparseArray<EntRoleData> sa = new SparseArray<>();
        if (list != null) {
            for (EntRoleData data : list) {
                sa.put(data.getMemberType(), data);
            }
        }
        return sa;
    }

    public SparseArray<String> generateRoleMapName() {
        SparseArray<String> sa = new SparseArray<>();

        if (list != null) {
            for (EntRoleData data : list) {
                sa.put(data.getMemberType(), data.getName());
            }
        }
        return sa;
    }

    public ArrayList<EntRoleData> getList() {
        return list;
    }

    public void setList(ArrayList<EntRoleData> list) {
        this.list = list;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {
        // optString yields a JSON array's text, which generateEntRoleList parses again; a missing
        // key gives an empty string and so a null list.
        setList(EntData.generateEntRoleList((jsonObject.optString("list"))));
        return true;
    }
}
