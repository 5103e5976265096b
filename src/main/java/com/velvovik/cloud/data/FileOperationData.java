/*
 * Holds the result of a server file-operation request: its state, two hash strings, full path,
 * size, mount id and the upload server URLs. It is built either from a Bundle, with the mount id
 * and path stored before the bundle is parsed, or straight from a JSONObject. parsejson copies
 * each scalar from its JSON key and turns the "uploads" array into connect URLs through
 * ServerData. getServer then hands callers the first of those URLs.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileOperationData extends NetBaseData {

    private static final String KEY_HASH = "hash";
    public static final String KEY_FILEHASH = "filehash";
    public static final String KEY_FULLPATH = "fullpath";
    public static final String KEY_FILESIZE = "filesize";
    private static final String KEY_STATE = "state";
    private static final String KEY_UPLOAD_SERVER = "uploads";

    /**
     * A state value that callers can compare with getState(), which is filled from the "state"
     * key.
     */
    public static final int STATE_NOUPLOAD = 1;

    private int state;
    private String hash;
    private String filehash;
    /**
     * Connect URLs of the upload servers; null until an "uploads" array has been parsed.
     */
    private ArrayList<String> servers;
    private String fullPath;
    private long fileSize;
    private int mountId;

    /**
     * mountId and fullPath are set before parseFromBundle, so any parse that runs inside it sees
     * them already in place.
     */
    public static FileOperationData create(Bundle bundle,int mountId,String fullPath){
        FileOperationData fileOperationData = new FileOperationData();
        fileOperationData.setMountId(mountId);
        fileOperationData.setFullPath(fullPath);
        fileOperationData.parseFromBundle(bundle);
        return fileOperationData;
    }

    /**
     * Returns null for null input, so callers must check the result before using it.
     */
    public static FileOperationData create(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        FileOperationData fileHandlerData = new FileOperationData();
        fileHandlerData.parsejson(jsonObject);

        return fileHandlerData;
    }

    /**
     * Each opt* call falls back on a missing key: optInt and optLong give 0 and optString gives an
     * empty string, so a parse overwrites fullPath with "" when the JSON has no "fullpath".
     */
    @Override
    public boolean parsejson(JSONObject jsonObject) {

        setState(jsonObject.optInt(KEY_STATE));
        setHash(jsonObject.optString(KEY_HASH));
        setFilehash(jsonObject.optString(KEY_FILEHASH));
        setFullPath(jsonObject.optString(KEY_FULLPATH));
        setFileSize(jsonObject.optLong(KEY_FILESIZE));

        JSONArray uploadServerArr = jsonObject.optJSONArray(KEY_UPLOAD_SERVER);
        // With no "uploads" array, servers keeps its previous value, which is null on a new
        // object.
        if (uploadServerArr != null) {
            ArrayList<String> arrayList = new ArrayList<String>();

            for (int i = 0; i < uploadServerArr.length(); i++) {
                JSONObject serverJson = uploadServerArr.optJSONObject(i);
                ServerData serverData = ServerData.create(serverJson);

                // Entries for which ServerData.create returns null are skipped, so the list can be
                // shorter than the JSON array.
                if (serverData != null) {
                    arrayList.add(serverData.getConnectUrl());
                }
            }

            setServers(arrayList);
        }

        return true;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFilehash() {
        return filehash;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public ArrayList<String> getServers() {
        return servers;
    }

    public void setServers(ArrayList<String> servers) {
        this.servers = servers;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getMountId() {
        return mountId;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    /**
     * Gives "" when there are no servers, so callers get an empty string rather than null. With
     * two parsed servers it returns the first.
     */
    public String getServer(){
        if(servers == null || servers.size() <= 0){
            return "";
        }

        return servers.get(0);
    }
}
