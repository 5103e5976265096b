/*
 * Parses one page of a file listing response into a count and a list of FileData, keeping the
 * parent path and mount id supplied by the caller. create sets parentPath and mountId before
 * handing the bundle to the inherited parseFromBundle, and installs an empty list first so the
 * list starts non-null. When the response carries a top-level permission array, each entry is
 * built with that list and the caller's parent path. Otherwise each entry keeps the property and
 * parent path derived from its own JSON.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileListData extends NetBaseData {

    private static final String KEY_COUNT = "count";
    private static final String KEY_LIST = "list";
    private static final String KEY_PERMISSON = "permisson";

    public static FileListData create(Bundle attribute, String parentPath,
                                      int mountId) {
        FileListData data = new FileListData();
        data.setParentPath(parentPath);
        data.setMountId(mountId);
        data.setFileList(new ArrayList<FileData>());

        data.parseFromBundle(attribute);

        return data;
    }

    /**
     * No parent path or mount id is set. Entries built through the permission branch therefore get
     * the default empty parent path, and mountId stays 0.
     */
    public static FileListData createCollectData(Bundle attribute) {
        FileListData data = new FileListData();
        data.setFileList(new ArrayList<FileData>());
        data.parseFromBundle(attribute);
        return data;
    }

    /**
     * Same setup as createCollectData.
     */
    public static FileListData createLastVisitFile(Bundle attribute) {
        FileListData data = new FileListData();
        data.setFileList(new ArrayList<FileData>());
        data.parseFromBundle(attribute);
        return data;
    }

    private int count;
    private ArrayList<FileData> fileList;
    private String parentPath = "";
    private int mountId;

    public int getCount() {
        return count;
    }

    public ArrayList<FileData> getFileList() {
        return fileList;
    }

    public int getMountId() {
        return mountId;
    }

    public String getParentPath() {
        return parentPath;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {

        setCount(jsonObject.optInt(KEY_COUNT));

        JSONArray jsonList = jsonObject.optJSONArray(KEY_LIST);

        // Permission strings are collected from the top-level array. An empty array still counts
        // as present and routes every entry through the permission-aware FileData.create.
        ArrayList<String> permissions = new ArrayList<>();
        JSONArray jsonPermisson = jsonObject.optJSONArray(KEY_PERMISSON);
        if (jsonPermisson != null) {
            for (int i = 0; i < jsonPermisson.length(); i++) {
                String permisson = jsonPermisson.optString(i);
                permissions.add(permisson);
            }
        }

        // fileList is replaced only when the list key holds an array, while the count is set in
        // every case.
        if (jsonList != null) {
            ArrayList<FileData> list = new ArrayList<FileData>();
            for (int i = 0; i < jsonList.length(); i++) {
                FileData itemData;
                // A non-object element gives null here; FileData.create then returns null, and the
                // element is skipped.
                JSONObject object = jsonList.optJSONObject(i);

                // This branch passes parentPath, so each entry's upFullpath is the caller's path
                // rather than the parent of its own fullpath. Entries whose property lacks
                // permissions receive the collected list.
                if (jsonPermisson != null) {
                    itemData = FileData.create(object, parentPath, permissions);
                    if (itemData != null) {
                        PropertyData propertyData = itemData.getPermissionPropertyData();

                        // An entry is kept exactly when getPermissionPropertyData returns
                        // non-null, so entries with an empty property string are dropped.
                        if ((propertyData != null && propertyData.isFileList()) ||
                                propertyData != null) {
                            list.add(itemData);
                        }
                    }
                } else {
                    // Without a permission array, the entry's property and upFullpath come only
                    // from its own JSON.
                    itemData = FileData.create(object);
                    if (itemData != null) {
                        PropertyData propertyData = itemData.getPermissionPropertyData();

                        if ((propertyData != null && propertyData.isFileList()) ||
                                propertyData != null) {
                            list.add(itemData);
                        }
                    }
                }

            }

            setFileList(list);
        }

        return true;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFileList(ArrayList<FileData> fileList) {
        this.fileList = fileList;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

}
