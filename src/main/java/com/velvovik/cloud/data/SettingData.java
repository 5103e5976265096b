/*
 * Holds one setting entry: its name from "setting", an integer "value" and a "property" text that
 * SettingListData parses as JSON when the value is 1.
 */
package com.velvovik.cloud.data;

import org.json.JSONObject;

public class SettingData {
    public static final String KEY_VALUE = "value";
    public static final String KEY_SETTING = "setting";
    public static final String KEY_PROPERTY = "property";

    private int nValue;
    private String setting;
    private String property;

    /**
     * Returns null for a null object. A missing key gives an empty string or 0, so getSetting is
     * never null for instances built here.
     */
    public static SettingData create(JSONObject object) {
        if (object == null) {
            return null;
        }
        SettingData data = new SettingData();
        data.setSetting(object.optString(KEY_SETTING));
        data.setProperty(object.optString(KEY_PROPERTY));
        data.setnValue(object.optInt(KEY_VALUE));
        return data;
    }

    public String getProperty() {
        return property;
    }

    public String getSetting() {
        return setting;
    }

    public int getnValue() {
        return nValue;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public void setnValue(int nValue) {
        this.nValue = nValue;
    }

}
