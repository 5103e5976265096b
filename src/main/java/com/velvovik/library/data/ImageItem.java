/*
 * Parcelable image record whose writeToParcel and CREATOR move eight fields in one fixed order.
 * Equality uses the case-insensitive path plus addTime, and hashCode uses addTime alone, so equal
 * items share a hash.
 */
package com.velvovik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable {

    public String name;             //图片的名字
    public String path;             //图片的路径
    public long size;               //图片的大小
    public int width;               //图片的宽度
    public int height;              //图片的高度
    public String mimeType;         //图片的类型
    public long addTime;            //图片的创建时间
    public int type;


    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match createFromParcel exactly; adding, removing or reordering a
        // field needs the same change in both places.
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeLong(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.mimeType);
        dest.writeLong(this.addTime);
        dest.writeInt(this.type);
    }

    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        public ImageItem createFromParcel(Parcel source) {
            ImageItem item = new ImageItem();
            item.name = source.readString();
            item.path = source.readString();
            item.size = source.readLong();
            item.width = source.readInt();
            item.height = source.readInt();
            item.mimeType = source.readString();
            item.addTime = source.readLong();
            item.type = source.readInt();
            return item;
        }

        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };


    @Override
    public boolean equals(Object o) {
        try{
            // A null argument casts without error and is rejected on the next line. Any other type
            // throws ClassCastException, which is printed before falling back to identity
            // comparison.
            ImageItem other =  (ImageItem)o;
            if (other == null) return false;
            boolean samePath = this.path == null ? other.path == null : this.path.equalsIgnoreCase(other.path);
            return samePath && this.addTime == other.addTime;
        }catch(ClassCastException e){
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit addTime into 32 bits by XOR-ing its high and low halves, so addTime
        // 0x100000002 gives 0x100000003, which truncates to 3. Leaving path out stays consistent
        // with equals, because equal items need equal addTime.
        return (int) (addTime ^ (addTime >>> 32));
    }
}
