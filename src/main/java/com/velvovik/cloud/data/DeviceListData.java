/*
 * Holds the device list and the new-device flag parsed from one JSON response. Each element of
 * "devices" becomes a DeviceData, and elements that are not objects are skipped.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListData extends NetBaseData {
    public final static String KEY_DEVICES = "devices";
    public final static String KEY_DISABLE_NEW_DEVICE = "disable_new_device";

    private ArrayList<DeviceData> list;

    private boolean isDisableNewDevice;

    /**
     * Seeds an empty list and a false flag before parseFromBundle runs, so both have values even
     * if parsing sets nothing.
     */
    public static DeviceListData create(Bundle bundle) {
        DeviceListData deviceListData = new DeviceListData();
        deviceListData.setList(new ArrayList<DeviceData>());
        deviceListData.setDisableNewDevice(false);
        deviceListData.parseFromBundle(bundle);
        return deviceListData;
    }

    public ArrayList<DeviceData> getList() {
        return list;
    }

    public boolean isDisableNewDevice() {
        return isDisableNewDevice;
    }

    @Override
    public boolean parsejson(JSONObject jObject) {
        // A missing "devices" array leaves an empty list rather than null.
        JSONArray jArray = jObject.optJSONArray(KEY_DEVICES);
        ArrayList<DeviceData> list = new ArrayList<>();

        if (jArray != null) {

            for (int i = 0; i < jArray.length(); i++) {
                DeviceData deviceData = DeviceData.create(jArray.optJSONObject(i));

                if (deviceData != null) {
                    list.add(deviceData);
                }
            }
        }

        setList(list);
        // Every parse overwrites the flag: true only when disable_new_device is 1, and false when
        // the key is missing or holds any other number.
        setDisableNewDevice(jObject.optInt(KEY_DISABLE_NEW_DEVICE) == 1 ? true : false);

        return true;
    }

    public void setDisableNewDevice(boolean isDisableNewDevice) {
        this.isDisableNewDevice = isDisableNewDevice;
    }

    public void setList(ArrayList<DeviceData> list) {
        this.list = list;
    }
}
