package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.data.LetterDefaultLoadAble;
import com.velvovik.library.data.NetBaseData;
import com.velvovik.library.util.EmojiMapUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FileRemarkData extends NetBaseData implements Parcelable,LetterDefaultLoadAble {

    private int memberId;
    private String message;
    private long dateline;
    private String name;
    private ArrayList<String> highlightArr = new ArrayList<String>();
    private String logUrl = "";
    private int entId;

    public static FileRemarkData create(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        FileRemarkData fileRemarkData = new FileRemarkData();
        fileRemarkData.parsejson(jsonObject);

        return fileRemarkData;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {
        setMemberId(jsonObject.optInt("member_id"));
        setMessage(jsonObject.optString("message"));
        setDateline(jsonObject.optLong("datelinems"));
        setName(jsonObject.optString("member_name"));
        return true;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getMessage() {

        if(TextUtils.isEmpty(message)){
            return "";
        }

        message = DialogMessageData.createReceiveMessageContent(message);

        return EmojiMapUtil.replaceCheatSheetEmojis(message);
    }

    public void setMessage(String message) {

        this.message = message;
        if(!TextUtils.isEmpty(message)){
            //highlight
            ArrayList<String> highlightArr = new ArrayList<String>();
            Pattern pattern = Pattern.compile("\\[@ id=\\w+\\](@[^@]+)\\[/@\\]");
            Matcher matcher = pattern.matcher(message);
            while (matcher.find()) {
                String group = matcher.group(1);
                highlightArr.add(group);
            }

            if(highlightArr.size() == 0){
                pattern = Pattern.compile("(@[^@]+)\\u0001");
                 matcher = pattern.matcher(message);
                while (matcher.find()) {
                    String group = matcher.group(1);
                    highlightArr.add(group);
                }

                pattern = Pattern.compile("(@[^@]+):\\u0001");
                matcher = pattern.matcher(message);
                while (matcher.find()) {
                    String group = matcher.group(1);
                    highlightArr.add(group);
                }

                this.message = this.message.replaceAll("\u0001", " ");
            }

            this.setHighlightArr(highlightArr);
        }
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public ArrayList<String> getHighlightArr() {
        return highlightArr;
    }

    public void setHighlightArr(ArrayList<String> highlightArr) {
        this.highlightArr = highlightArr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(memberId);
        parcel.writeString(message);
        parcel.writeLong(dateline);
        parcel.writeString(name);
        parcel.writeInt(entId);
        parcel.writeStringList(highlightArr);
    }

    public FileRemarkData() {

    }

    public FileRemarkData(Parcel source) {
        memberId = source.readInt();
        message = source.readString();
        dateline = source.readLong();
        name = source.readString();
        entId = source.readInt();
        highlightArr = source.createStringArrayList();
    }

    public static final Parcelable.Creator<FileRemarkData> CREATOR = new Parcelable.Creator<FileRemarkData>() {

        @Override
        public FileRemarkData createFromParcel(Parcel parcel) {
            return new FileRemarkData(parcel);
        }

        @Override
        public FileRemarkData[] newArray(int i) {
            return new FileRemarkData[i];
        }
    };

    public int getEntId() {
        return entId;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public String getLogUrl() {
        if(TextUtils.isEmpty(logUrl)){
            logUrl = String.format(YKConfig.URL_USER_AVATAR_FORMAT_BY_MEMBERID, memberId, entId, 128);
        }

        return logUrl;
    }

    @Override
    public ImageLoadAble.ImageType getAvatarType() {
        return ImageLoadAble.ImageType.MEMBER;
    }

    @Override
    public String getAvatarUrl() {
        return getLogUrl();
    }


}
