/*
 * Builds a favorites group from a server JSON object through create(JSONObject) and parsejson, or
 * from a Bundle through the base class's parseFromBundle. It moves between screens by writing its
 * five fields to a Parcel and reading them back through CREATOR and the protected constructor.
 * writeToParcel and the constructor share the parcel order id, name, type, color, image.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

/**
 * One favorites group: id, name, type and colour name from the server, plus a local drawable for
 * the built-in entries (star and last visit). Passed between screens as a Parcelable.
 */
public class FavoritesItemData extends NetBaseData implements Parcelable {

    /**
     * JSON keys read by parsejson; the Parcel path does not use them.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";
    private static final String KEY_COLOR = "color";

    private int id;
    private String name;
    private int type;
    private String color;
    /**
     * Not read from JSON, so it stays 0 unless setImage is called; it does travel through the
     * Parcel.
     */
    private int image;

    public FavoritesItemData() {
    }

    /**
     * Rebuilds items read back from a Parcel by handing each one to the protected constructor.
     */
    public static final Creator<FavoritesItemData> CREATOR = new Creator<FavoritesItemData>() {
        @Override
        public FavoritesItemData createFromParcel(Parcel in) {
            return new FavoritesItemData(in);
        }

        @Override
        public FavoritesItemData[] newArray(int size) {
            return new FavoritesItemData[size];
        }
    };

    /**
     * Reads must follow the order in writeToParcel.
     */
    protected FavoritesItemData(Parcel in) {
        this.setId(in.readInt());
        this.setName(in.readString());
        this.setType(in.readInt());
        this.setColor(in.readString());
        this.setImage(in.readInt());
    }

    public static FavoritesItemData create(Bundle bundle) {
        FavoritesItemData data = new FavoritesItemData();
        // Which Bundle keys are read is decided by NetBaseData.parseFromBundle.
        data.parseFromBundle(bundle);
        return data;
    }

    /**
     * Returns null only for a null object. Missing keys read as 0 or "".
     */
    public static FavoritesItemData create(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        FavoritesItemData data = new FavoritesItemData();
        data.parsejson(jsonObject);
        return data;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {
        setId(jsonObject.optInt(KEY_ID));
        setName(jsonObject.optString(KEY_NAME));
        setType(jsonObject.optInt(KEY_TYPE));
        setColor(jsonObject.optString(KEY_COLOR));
        // Reports success whatever keys the object held.
        return true;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getId());
        dest.writeString(this.getName());
        // The field is written directly; the constructor reads it back through setType at the same
        // position.
        dest.writeInt(this.type);
        dest.writeString(this.getColor());
        dest.writeInt(this.getImage());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Drawable resource id; 0 for favorites read from the server.
     */
    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
