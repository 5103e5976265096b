/*
 * Holds one dialog's id and its read time, taken from read_dateline and built by create from a
 * JSON object.
 */
package com.velvovik.cloud.data;

import org.json.JSONObject;

public class DialogReadData {

    private String dialogId;
    private long dateline;

    /**
     * A null object yields an instance with a null id and dateline 0; missing keys give an empty
     * id and 0.
     */
    public static DialogReadData create(JSONObject jsonObject) {
        DialogReadData data = new DialogReadData();
        if (jsonObject != null) {
            data.setDialogId(jsonObject.optString("dialog_id"));
            data.setDateline(jsonObject.optLong("read_dateline"));
        }
        return data;
    }

    public long getDateline() {
        return dateline;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }
}
