/*
 * Wraps a result read from a Bundle that holds an int under "code" and a JSON string under
 * "response". The three create factories differ in when they parse. Code 200 returns early as
 * success, while other codes copy error_code and error_msg from the JSON. An unparseable response
 * makes most paths return null. createErrorJsonString parses a bare string and always returns an
 * object.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONObject;

public class BaseData {

    protected int code;
    protected int errorCode;
    protected String errorMsg;
    private String key;//抽象的代指自定义key
    private Object obj;//自定义的数据类型

    public static BaseData create(Bundle b) {
        BaseData baseData = new BaseData();

        // Bundle.getInt yields 0 when "code" is absent, so a missing code falls through to error
        // parsing.
        int code = b.getInt("code");

        baseData.setCode(code);

        if (code == 200) {
            return baseData;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(b.getString("response"));
        } catch (Exception e) {
        }

        // A missing or invalid response returns null rather than an error object, so callers must
        // null-check.
        if (json == null) {
            return null;
        }

        // optInt and optString give 0 and "" when the keys are absent.
        baseData.setErrorCode(json.optInt("error_code"));

        baseData.setErrorMsg(json.optString("error_msg"));

        return baseData;
    }

    /**
     * The JSON is parsed before the code is checked, so unlike create(Bundle), a code-200 result
     * still returns null when the response is not valid JSON.
     */
    public static BaseData create(Bundle b, Object obj) {
        JSONObject json = null;
        try {
            json = new JSONObject(b.getString("response"));
        } catch (Exception e) {
        }

        if (json == null) {
            new BaseData().setObj(obj);
            return null;
        }

        BaseData baseData = new BaseData();

        int code = b.getInt("code");

        baseData.setCode(code);
        baseData.setObj(obj);

        if (code == 200) {
            return baseData;
        }

        baseData.setErrorCode(json.optInt("error_code"));

        baseData.setErrorMsg(json.optString("error_msg"));

        return baseData;
    }

    /**
     * On code 200 with valid JSON, the string found under the caller's key is stored, or "" if
     * that key is missing. On code 200 with unparseable JSON, the bare object is returned.
     */
    public static BaseData create(Bundle b, String key) {
        BaseData baseData = new BaseData();

        int code = b.getInt("code");

        baseData.setCode(code);

        JSONObject json = null;
        try {
            json = new JSONObject(b.getString("response"));
        } catch (Exception e) {
            // Only a success code returns early here; a non-200 code with bad JSON reaches the
            // null check below.
            if (code == 200) {
                return baseData;
            }
        }

        if (json == null) {
            return null;
        }

        if (code == 200) {
            baseData.setKey(json.optString(key));
            return baseData;
        }

        baseData.setErrorCode(json.optInt("error_code"));

        baseData.setErrorMsg(json.optString("error_msg"));

        return baseData;
    }

    /**
     * With unparseable input the result keeps errorCode 0 and errorMsg null, and code stays 0.
     */
    public static BaseData createErrorJsonString(String response) {
        BaseData baseData = new BaseData();

        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
        }
        if (json != null) {
            baseData.setErrorCode(json.optInt("error_code"));
            baseData.setErrorMsg(json.optString("error_msg"));
        }

        return baseData;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getKey() {
        return key;
    }

    public Object getObj() {
        return obj;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
