/*
 * Carries one usage slice of EnterpriseData across a Parcel: EnterpriseData writes its list with
 * writeTypedList and reads it back with createTypedArrayList and this CREATOR.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One slice of a team's space usage: its name, how many files it holds and their size in bytes.
 */
public class UsageItem implements Parcelable {

    private String name;
    private int count;
    private long size;

    /**
     * The only constructor; fields are read in the order writeToParcel writes them, name, count,
     * size, so changing one side means changing the other.
     */
    public UsageItem(Parcel in) {
        name = in.readString();
        count = in.readInt();
        size = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeLong(size);
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }

    public static final Parcelable.Creator<UsageItem> CREATOR = new Parcelable.Creator<UsageItem>() {
        public UsageItem createFromParcel(Parcel in) {
            return new UsageItem(in);
        }

        public UsageItem[] newArray(int size) {
            return new UsageItem[size];
        }
    };
}
