package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A team with its usage figures for the usage statistics screen: library count, total and used
 * space (bytes) and the space per usage item. Name and member count are EntData's.
 */
public class EnterpriseData extends EntData {

    private int libCount;
    private long totalSpace;
    private long usedSpace;
    private ArrayList<UsageItem> usageItems;

    public EnterpriseData(Parcel in) {
        super(in);
        libCount = in.readInt();
        totalSpace = in.readLong();
        usedSpace = in.readLong();
        usageItems = in.createTypedArrayList(UsageItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(libCount);
        dest.writeLong(totalSpace);
        dest.writeLong(usedSpace);
        dest.writeTypedList(usageItems);
    }

    public int getLibCount() {
        return libCount;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public ArrayList<UsageItem> getUsageItems() {
        return usageItems;
    }

    public static final Parcelable.Creator<EnterpriseData> CREATOR = new Parcelable.Creator<EnterpriseData>() {
        public EnterpriseData createFromParcel(Parcel in) {
            return new EnterpriseData(in);
        }

        public EnterpriseData[] newArray(int size) {
            return new EnterpriseData[size];
        }
    };
}
