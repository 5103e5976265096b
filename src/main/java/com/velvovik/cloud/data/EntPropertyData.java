/*
 * Parses an enterprise property JSON string and extracts the group ids listed under
 * enable_manage_groups. It keeps both the raw text and the parsed integers. create does the JSON
 * parsing and returns null for null or invalid input; parsejson then does the extraction.
 */
package com.velvovik.cloud.data;

import android.text.TextUtils;

import com.velvovik.library.data.NetBaseData;
import com.velvovik.library.util.DebugFlag;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EntPropertyData extends NetBaseData {
    private static final String KEY_ENABLE_MANAGE_GROUPS = "enable_manage_groups";

    private String enableManageGroupsString;
    private ArrayList<Integer> manageGroupArr;

    public static EntPropertyData create(String property) {
        if (property == null) {
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(property);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json == null) {
            return null;
        }

        EntPropertyData entPropertyData = new EntPropertyData();
        entPropertyData.parsejson(json);

        return entPropertyData;
    }

    public String getEnableManageGroupsString() {
        return enableManageGroupsString;
    }

    public void setEnableManageGroupsString(String enableManageGroupsString) {
        this.enableManageGroupsString = enableManageGroupsString;
    }

    public ArrayList<Integer> getManageGroupArr() {
        return manageGroupArr;
    }

    public void setManageGroupArr(ArrayList<Integer> manageGroupArr) {
        this.manageGroupArr = manageGroupArr;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {
        // optString turns a missing key into an empty string and a JSON array into its text; for
        // example, [3,15] becomes "[3,15]".
        String managerGroup = jsonObject.optString(KEY_ENABLE_MANAGE_GROUPS);
        setEnableManageGroupsString(managerGroup);

        ArrayList<Integer> groupArray = new ArrayList<>();

        if (!TextUtils.isEmpty(getEnableManageGroupsString())) {
            // Each run of digits becomes one id, whatever the separators. "[3,15]" gives 3 and 15,
            // and "a12b7" gives 12 and 7. Signs are dropped, so "-4" gives 4.
            String regEx = "(\\d+)";
            Pattern pat = Pattern.compile(regEx);
            Matcher matcher = pat.matcher(getEnableManageGroupsString());
            while (matcher.find()) {
                try {
                    // A run too large for int, such as 99999999999, throws NumberFormatException;
                    // it is logged and that id is skipped.
                    groupArray.add(Integer.valueOf(matcher.group(0)));
                } catch (NumberFormatException e) {
                    DebugFlag.logException("createEnableManageGroups", e.getMessage());
                }
            }
        }

        // Always set, so after parsejson the list is never null, only possibly empty.
        setManageGroupArr(groupArray);
        return true;
    }
}
