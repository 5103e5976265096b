/*
 * Represents one member of a dialog, built from a MemberData, a JSON object or a parcel, and
 * exposed to member pickers through the selection and check flags required by MemberFilterData.
 * The avatar URL is built on first request from the member id and enterprise id, then cached in
 * the avatar field, which the parcel also carries. The selection and check flags live only in
 * memory and are not parceled.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.data.ImageLoadAble;

import org.json.JSONObject;

public class DialogMemberData extends MemberFilterData implements Parcelable {

    private int memberId;
    private String avatar;
    private int entId;
    private boolean isSelected;
    private boolean check;


    public static final Creator<DialogMemberData> CREATOR = new Creator<DialogMemberData>() {
        @Override
        public DialogMemberData createFromParcel(Parcel in) {
            return new DialogMemberData(in);
        }

        @Override
        public DialogMemberData[] newArray(int size) {
            return new DialogMemberData[size];
        }
    };

    public DialogMemberData() {
    }

    /**
     * Reads memberId, avatar, the inherited name and entId in the same order writeToParcel writes
     * them.
     */
    protected DialogMemberData(Parcel in) {
        memberId = in.readInt();
        avatar = in.readString();
        name = in.readString();
        entId = in.readInt();
    }

    public DialogMemberData(MemberData memberData) {
        memberId = memberData.getMemberId();
        avatar = memberData.getLogUrl();
        name = memberData.getName();
        entId = memberData.getEntId();
    }

    /**
     * The enterprise id comes from the caller, not the JSON, because parsejson reads only
     * member_id and name; a null json returns a member with just entId set.
     */
    public static DialogMemberData create(JSONObject json, int ent_id){
        DialogMemberData dialogMemberData = new DialogMemberData();
        dialogMemberData.setEntId(ent_id);
        if(json != null){
            dialogMemberData.parsejson(json);
        }
        return dialogMemberData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean parsejson(JSONObject json) {
        setMemberId(json.optInt("member_id"));
        setName(json.optString("name"));
        return true;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    /**
     * When no avatar is stored, fills YKConfig.URL_USER_AVATAR_FORMAT_BY_MEMBERID with memberId,
     * entId and the literal 128 and caches the result, so changing memberId or entId afterwards
     * does not alter an avatar already built.
     */
    public String getAvatar() {
        if(TextUtils.isEmpty(avatar)){
            avatar = String.format(YKConfig.URL_USER_AVATAR_FORMAT_BY_MEMBERID,memberId,entId,128);
        }
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getEntId() {
        return entId;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    @Override
    public ImageLoadAble.ImageType getAvatarType() {
        return ImageLoadAble.ImageType.MEMBER;
    }

    @Override
    public String getAvatarUrl() {
        return getAvatar();
    }

    public String getName() {

        return name;
    }

    public String getEmail(){
        return "";
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setChecked(boolean check) {
        this.check = check;
    }

    @Override
    public boolean isChecked() {
        return check;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(memberId);
        dest.writeString(avatar);
        dest.writeString(name);
        dest.writeInt(entId);
    }
}
