/*
 * Holds per-dialog settings, where the setting field is JSON text such as
 * {"top":1,"not_disturb":0} and the flags top and notDisturb mirror it. setSetting parses the text
 * into the flags, and resetSetting works the other way, rebuilding the text from the flags. After
 * a flag changes, the text is stale until resetSetting runs.
 */
package com.velvovik.cloud.data;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogSettingData {
    public static final String KEY_DIALOG_ID = "dialog_id";
    public static final String KEY_SETTING = "setting";
    public static final String KEY_DATELINE = "dateline";

    public static final String KEY_TOP = "top";
    public static final String KEY_NO_DISTURB = "not_disturb";

    public String dialogId;
    public String setting;
    public long dateline;

    public boolean top;
    public boolean notDisturb;

    /**
     * A null object leaves every field at its default.
     */
    public static DialogSettingData create(JSONObject jsonObject) {
        DialogSettingData data = new DialogSettingData();
        if (jsonObject != null) {
            data.setDialogId(jsonObject.optString("dialog_id"));
            data.setDateline(jsonObject.optLong("dateline"));

            data.setSetting(jsonObject.optString("setting"));
        }
        return data;
    }

    public long getDateline() {
        return dateline;
    }

    public String getDialogId() {
        return dialogId;
    }

    public boolean getNotDisturb() {
        return notDisturb;
    }

    public String getSetting() {
        return setting;
    }

    public boolean getTop() {
        return top;
    }

    /**
     * 根据当前的top和notDisturb的赋值重设setting字符串
     */
    public void resetSetting() {
        HashMap<String, String> settingMap = new HashMap<>();

        // Values are written as the strings "1" and "0"; setSetting reads them back with optInt,
        // which converts such strings, so the text round-trips.
        settingMap.put(DialogSettingData.KEY_TOP, top ? "1" : "0");
        settingMap.put(DialogSettingData.KEY_NO_DISTURB, notDisturb ? "1" : "0");

        Gson gson = new Gson();
        setting = gson.toJson(settingMap);
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setNotDisturb(boolean notDisturb) {
        this.notDisturb = notDisturb;
    }

    /**
     * Null, empty or unparsable text leaves top and notDisturb as they were. Once the text parses,
     * a key that is missing or not equal to 1 sets that flag false.
     */
    public void setSetting(String setting) {
        this.setting = setting;
        if (setting != null && !setting.isEmpty()){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(setting);
            } catch (JSONException e) {
            }

            if (jsonObject == null) {
                return;
            }

            setTop(jsonObject.optInt(DialogSettingData.KEY_TOP) == 1);
            setNotDisturb(jsonObject.optInt(DialogSettingData.KEY_NO_DISTURB) == 1);
        }
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
