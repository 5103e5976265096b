/*
 * Collects the string URLs from a Bundle response into an array, reading the "uris" key first and
 * then "urls".
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUrlData extends NetBaseData {

    private String[] urls;

    public FileUrlData(Bundle bundle) {
        parseFromBundle(bundle);
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {
        // "uris" wins over "urls" when both are arrays. If neither key holds an array, urls stays
        // null and getUrls returns null.
        if (jsonObject.optJSONArray("uris") != null) {
            JSONArray array = jsonObject.optJSONArray("uris");
            String[] urls = new String[array.length()];

            // optString turns each element into a string, so a numeric element becomes its text
            // form.
            for (int i = 0; i < array.length(); i++) {
                urls[i] = array.optString(i);
            }

            this.urls = urls;
        } else if (jsonObject.optJSONArray("urls") != null) {
            JSONArray array = jsonObject.optJSONArray("urls");
            String[] urls = new String[array.length()];

            for (int i = 0; i < array.length(); i++) {
                urls[i] = array.optString(i);
            }

            this.urls = urls;
        }

        return true;
    }

    public String[] getUrls() {
        return urls;
    }
}
