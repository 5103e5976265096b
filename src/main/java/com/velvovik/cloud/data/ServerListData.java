/*
 * Builds the server list from a response bundle directly in create, without going through
 * parsejson. A 200 reply is read as a JSON array of ServerData, and any other code reads
 * error_code and error_msg from a JSON object body.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerListData extends NetBaseData {
    private ArrayList<ServerData> serverList;

    public static ServerListData create(Bundle bundle) {
        ServerListData data = new ServerListData();
        int code = bundle.getInt("code");

        // On success the list is always set, and it is empty when the body is not a JSON array;
        // array elements that are not objects are skipped.
        if (code == 200) {
            data.setErrorCode(0);
            data.setErrorMsg("");

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(bundle.getString("response"));
            } catch (Exception e) {
            }

            ArrayList<ServerData> serverList;

            if (jsonArray != null) {
                serverList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject serverJson = jsonArray.optJSONObject(i);
                    if (serverJson == null) {
                        continue;
                    }
                    ServerData server = ServerData.create(serverJson);
                    if (server != null) {
                        serverList.add(server);
                    }
                }
            } else {
                serverList = new ArrayList<>();
            }

            data.setServerList(serverList);

        } else {
            // When the error body is not JSON, the error code and message are left untouched.
            // serverList stays null in every non-200 case, so getServerList returns null then.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(bundle.getString("response"));
            } catch (Exception e) {
            }

            if (jsonObject != null) {
                data.setErrorCode(jsonObject.optInt("error_code"));
                data.setErrorMsg(jsonObject.optString("error_msg"));
            }
        }

        return data;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {
        return true;
    }

    public ArrayList<ServerData> getServerList() {
        return serverList;
    }

    public void setServerList(ArrayList<ServerData> serverList) {
        this.serverList = serverList;
    }
}
