/*
 * Parses a page of dialog messages into DialogMessageData objects, either from a JSON object with
 * a "list" array or from a bare JSON array held in the bundle's response. When dialogID is set
 * before parsing, each parsed message is stamped with it. Both factory methods preset an empty
 * list, so getList returns a list even when parsing does not reach a parser.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogMessageListData extends NetBaseData {

    private ArrayList<DialogMessageData> list;
    private String dialogID;

    public static DialogMessageListData create(Bundle bundle, String dialogId){
        DialogMessageListData data = new DialogMessageListData();
        data.setDialogID(dialogId);
        data.setList(new ArrayList<DialogMessageData>());
        data.parseFromBundle(bundle);
        return data;
    }

    public static DialogMessageListData createMessageArrangement(Bundle bundle){
        DialogMessageListData data = new DialogMessageListData();
        data.setList(new ArrayList<DialogMessageData>());
        data.parseFromBundleByArray(bundle);
        return data;
    }

    /**
     * Elements for which DialogMessageData.create returns null are dropped; a missing "list" gives
     * an empty list.
     */
    @Override
    public boolean parsejson(JSONObject json) {
        JSONArray messageJsonList = json.optJSONArray("list");
        if(messageJsonList != null){
            ArrayList<DialogMessageData> messageDatas = new ArrayList<DialogMessageData>();
            for (int i = 0; i < messageJsonList.length(); i++) {
                DialogMessageData messageData = DialogMessageData.create(messageJsonList.optJSONObject(i));
                if(messageData != null){

                    if(!TextUtils.isEmpty(dialogID)){
                        messageData.setDialogId(dialogID);
                    }

                    messageDatas.add(messageData);
                }
            }
            setList(messageDatas);

        } else{
            setList(new ArrayList<DialogMessageData>());
        }
        return true;
    }

    /**
     * Applies the same rules as parsejson to a top-level array instead of a "list" key.
     */
    public boolean parsejsonArray(JSONArray messageJsonList) {

        if(messageJsonList != null){
            ArrayList<DialogMessageData> messageDatas = new ArrayList<DialogMessageData>();
            for (int i = 0; i < messageJsonList.length(); i++) {
                DialogMessageData messageData = DialogMessageData.create(messageJsonList.optJSONObject(i));
                if(messageData != null){

                    if(!TextUtils.isEmpty(dialogID)){
                        messageData.setDialogId(dialogID);
                    }

                    messageDatas.add(messageData);
                }
            }
            setList(messageDatas);

        } else{
            setList(new ArrayList<DialogMessageData>());
        }
        return true;
    }

    public ArrayList<DialogMessageData> getList() {
        return list;
    }

    public void setList(ArrayList<DialogMessageData> list) {
        this.list = list;
    }

    public String getDialogID() {
        return dialogID;
    }

    public void setDialogID(String dialogID) {
        this.dialogID = dialogID;
    }

    /**
     * Reads "response" as a JSON array and "code" as the HTTP status; a response that fails to
     * parse is ignored, leaving jsonArray null. With an accepted code and a parsed array the error
     * code becomes 0 and the message empty; with an accepted code but no array, the error fields
     * and the preset list stay as they were; otherwise the HTTP code becomes the error code.
     */
    public void parseFromBundleByArray(Bundle context) {
        String response = context.getString("response");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(response);
        } catch (Exception e){}

        http_code = context.getInt("code");

        if (isHttpCodeOK()) {
            if (jsonArray != null && parsejsonArray(jsonArray)) {
                setErrorCode(0);
                setErrorMsg("");
            }
        } else {

            setErrorCode(http_code);
        }
    }
}
