/*
 * Holds a storage point's id, storage_point string and name, filled from a JSON object by create
 * or parsejson.
 */
package com.velvovik.cloud.data;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class LibStoragePointData extends NetBaseData {

    private static final String KEY_ID = "id";
    private static final String KEY_STORAGE_POINT = "storage_point";
    private static final String KEY_NAME = "name";

    private int id;
    private String storagePoint;
    private String name;

    /**
     * @return null if json is null, otherwise a new create LibStoragePointData object
     */
    public static LibStoragePointData create(JSONObject json) {
        if (json == null) return null;
        LibStoragePointData storage = new LibStoragePointData();
        storage.parsejson(json);
        return storage;
    }

    @Override
    public boolean parsejson(JSONObject json) {
        setId(json.optInt(KEY_ID));
        setStoragePoint(json.optString(KEY_STORAGE_POINT));
        setName(json.optString(KEY_NAME));
        return true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStoragePoint() {
        return storagePoint;
    }

    public void setStoragePoint(String storagePoint) {
        this.storagePoint = storagePoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
