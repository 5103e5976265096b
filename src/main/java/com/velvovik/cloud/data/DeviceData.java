/*
 * Describes one device entry, parsed from JSON with numeric 0/1 flags, or rebuilt from a Parcel.
 * writeToParcel and the Parcel constructor move the nine fields in one fixed order.
 * createSysDevice builds a partial entry, holding only a name and an OS name, from a JSON string
 * with DISPLAY and VERSION keys.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceData extends NetBaseData implements Parcelable {
    private int deviceId;
    private boolean currentDevice;
    private String osName;
    private String osVersion;
    private String lastActivity;
    private boolean allowEdit;
    private boolean allowDelete;
    private int state;
    private String deviceName;

    public DeviceData() {
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Creator<DeviceData> CREATOR = new Creator<DeviceData>() {
        @Override
        public DeviceData createFromParcel(Parcel in) {
            return new DeviceData(in);
        }

        @Override
        public DeviceData[] newArray(int size) {
            return new DeviceData[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, with booleans as single bytes where any
     * non-zero byte means true. Adding or reordering a field in one method without the other
     * shifts every later read.
     */
    protected DeviceData(Parcel in) {
        this.setDeviceId(in.readInt());
        this.setCurrentDevice(in.readByte() != 0);
        this.setOsName(in.readString());
        this.setOsVersion(in.readString());
        this.setLastActivity(in.readString());
        this.setAllowEdit(in.readByte() != 0);
        this.setAllowDelete(in.readByte() != 0);
        this.setState(in.readInt());
        this.setDeviceName(in.readString());
    }

    public static DeviceData create(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        DeviceData deviceData = new DeviceData();
        deviceData.parsejson(jsonObject);
        return deviceData;
    }

    /**
     * Returns null when the string is not valid JSON. Otherwise only deviceName and osName are
     * set, and every other field keeps its default.
     */
    public static DeviceData createSysDevice(String value) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(value);
        } catch (JSONException e) {
            // do nothing
        }

        if (null == jsonObject) {
            return null;
        }

        DeviceData deviceData = new DeviceData();
        deviceData.setDeviceName(jsonObject.optString("DISPLAY"));
        deviceData.setOsName(jsonObject.optString("VERSION"));
        return deviceData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean parsejson(JSONObject jObject) {
        setDeviceId(jObject.optInt("device_id"));
        // Each flag is true only for the value 1. A missing key gives 0, and any other number also
        // gives false.
        setCurrentDevice(jObject.optInt("is_current_device") == 1 ? true : false);
        setOsName(jObject.optString("os_name"));
        setOsVersion(jObject.optString("os_version"));
        setLastActivity(jObject.optString("last_activity"));
        setAllowEdit(jObject.optInt("allow_edit") == 1 ? true : false);
        setAllowDelete(jObject.optInt("allow_delete") == 1 ? true : false);
        setState(jObject.optInt("state"));
        setDeviceName(jObject.optString("device_name"));
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order and encoding here must stay in step with the Parcel constructor.
        dest.writeInt(this.getDeviceId());
        dest.writeByte((byte) (isCurrentDevice() ? 1 : 0));
        dest.writeString(this.getOsName());
        dest.writeString(this.getOsVersion());
        dest.writeString(this.getLastActivity());
        dest.writeByte((byte) (isAllowEdit() ? 1 : 0));
        dest.writeByte((byte) (isAllowDelete() ? 1 : 0));
        dest.writeInt(this.getState());
        dest.writeString(this.getDeviceName());
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public void setCurrentDevice(boolean currentDevice) {
        this.currentDevice = currentDevice;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setLastActivity(String lastActivity) {
        this.lastActivity = lastActivity;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLastActivity() {
        return lastActivity;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getState() {
        return state;
    }

    public boolean isCurrentDevice() {
        return currentDevice;
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }
}
