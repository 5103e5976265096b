/*
 * Parses one per-member error entry: the member id and name, plus an error code and message stored
 * through the base class setters.
 */
package com.velvovik.cloud.data;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class ErrorMemberData extends NetBaseData {
    public static final String KEY_MEMBER_NAME = "member_name";
    public static final String KEY_MEMBER_ID = "member_id";

    private int memberId;
    private String memberName;

    public static ErrorMemberData create(JSONObject jsonObject) {
        // Null input gives null rather than an empty record.
        if (jsonObject == null) {
            return null;
        }

        ErrorMemberData errorData = new ErrorMemberData();
        errorData.parsejson(jsonObject);

        return errorData;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    @Override
    public boolean parsejson(JSONObject jsonObject) {
        // Missing keys give 0 or an empty string, so an entry with no member_id reports id 0.
        setMemberId(jsonObject.optInt(KEY_MEMBER_ID));
        setMemberName(jsonObject.optString(KEY_MEMBER_NAME));
        setErrorCode(jsonObject.optInt("error_code"));
        setErrorMsg(jsonObject.optString("error_msg"));

        return true;
    }
}
