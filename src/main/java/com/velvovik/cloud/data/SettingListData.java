/*
 * Parses a settings response into SettingData items and lazily derives two maps from them.
 * getPreviewArrayMap and getCeditArrayMap each look for the first entry with the matching setting
 * name and value 1. They parse that entry's property as a JSON object of string arrays and cache
 * the result. parsejson must have filled the list first; otherwise both methods return null.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingListData extends NetBaseData {
    public static final String KEY_LIST = "list";

    private ArrayList<SettingData> list;

    private HashMap<String, String[]> ceditArrayMap;
    private HashMap<String, String[]> previewArrayMap;
    public static final String KEY_PREVIEW_FORMAT = "preview_format";
    public static final String KEY_CEDIT_FORMAT = "cedit_format";

    public static SettingListData create(Bundle bundle) {
        SettingListData data = new SettingListData();
        data.parseFromBundle(bundle);
        return data;
    }

    /**
     * Null SettingData results, which come from elements that are not objects, are skipped. A
     * missing "list" gives an empty list, so the list is non-null after parsing.
     */
    @Override
    public boolean parsejson(JSONObject object) {
        JSONArray array = object.optJSONArray(KEY_LIST);
        if (array != null) {
            ArrayList<SettingData> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                SettingData data = SettingData.create(array.optJSONObject(i));
                if (data != null) {
                    list.add(data);
                }
            }
            setList(list);
        } else {
            setList(new ArrayList<SettingData>());
        }
        return true;
    }

    /**
     * The map is built only while the cache is null, so a successful build is reused on later
     * calls, including after setList. When no entry matches, null is returned and the list is
     * scanned again on the next call. Example: property {"a":["x","y"]} gives a map of "a" to
     * ["x", "y"].
     */
    public HashMap<String, String[]> getCeditArrayMap() {
        if (ceditArrayMap == null && list != null) {

            for (SettingData data : list) {
                if (data.getSetting().equals(KEY_CEDIT_FORMAT) && data.getnValue() == 1) {
                    try {
                        JSONObject previewFormatObj = new JSONObject(data.getProperty());
                        Iterator<String> itKey = previewFormatObj.keys();
                        // The map is created before any key is read. A key whose value is not an
                        // array therefore throws mid-loop, leaving a partly filled map that is
                        // then cached. A property that is not a JSON object leaves the map null.
                        ceditArrayMap = new HashMap<>();
                        while (itKey.hasNext()) {
                            String key = itKey.next();
                            JSONArray ja = previewFormatObj.getJSONArray(key);
                            String[] type = new String[ja.length()];
                            for (int i = 0; i < ja.length(); i++) {
                                type[i] = ja.optString(i);
                            }
                            ceditArrayMap.put(key, type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only the first matching entry is used, even when its property fails to
                    // parse.
                    break;
                }
            }
        }
        return ceditArrayMap;
    }

    public ArrayList<SettingData> getList() {
        return list;
    }

    /**
     * Uses the same lookup and caching as getCeditArrayMap, keyed on "preview_format".
     */
    public HashMap<String, String[]> getPreviewArrayMap() {
        if (previewArrayMap == null && list != null) {

            for (SettingData data : list) {
                if (data.getSetting().equals(KEY_PREVIEW_FORMAT) && data.getnValue() == 1) {
                    try {
                        JSONObject previewFormatObj = new JSONObject(data.getProperty());
                        Iterator<String> itKey = previewFormatObj.keys();
                        previewArrayMap = new HashMap<>();
                        while (itKey.hasNext()) {
                            String key = itKey.next();
                            JSONArray ja = previewFormatObj.getJSONArray(key);
                            String[] type = new String[ja.length()];
                            for (int i = 0; i < ja.length(); i++) {
                                type[i] = ja.optString(i);
                            }
                            previewArrayMap.put(key, type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        }
        return previewArrayMap;
    }

    public void setList(ArrayList<SettingData> list) {
        this.list = list;
    }

}
