/*
 * Base for network results read from a Bundle with an int "code" and a JSON "response".
 * parseFromBundle records the code first. On code 200 it hands valid JSON to the subclass's
 * parsejson and marks success only if that returns true. Otherwise it copies error_code and
 * error_msg from the JSON. isOK is true only when the error code is 0.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONObject;

public abstract class NetBaseData {
    protected static final String KEY_RESPONSE = "response";
    protected static final String KEY_CODE = "code";
    protected static final String KEY_ERRORCODE = "error_code";
    protected static final String KEY_ERRORMSG = "error_msg";


    protected static final int NetBase_OK = 0;
    protected static final int NetBase_Error = -1;


    /**
     * Starts at -1, so a result stays not-OK until parsing explicitly sets 0.
     */
    protected int error_code = NetBase_Error;
    protected String error_msg = "";
    protected int http_code = NetBase_OK;


    public abstract boolean parsejson(JSONObject json);

    public void setErrorCode(int errcode) {
        this.error_code = errcode;
    }

    public void setErrorMsg(String errmsg) {
        this.error_msg = errmsg;
    }

    public boolean isOK() {
        return getErrorCode() == NetBase_OK;
    }

    public boolean isHttpCodeOK() {
        return http_code == 200;
    }

    public boolean isTokenError(){
        return getErrorCode() == 40101 || getErrorCode() == 40102;
    }

    public int getErrorCode() {
        return error_code;
    }

    public String getErrorMsg() {
        return error_msg;
    }


    public void parseFromBundle(Bundle netBundle) {
        JSONObject json = null;
        try {
            json = new JSONObject(netBundle.getString(KEY_RESPONSE));
        } catch (Exception e) {
        }


        this.http_code = netBundle.getInt(KEY_CODE);

        if (isHttpCodeOK()) {
            // A 200 with missing or invalid JSON leaves error_code unchanged, which is -1 for a
            // fresh object.
            if(json ==null){
                return;
            }
            if (parsejson(json)) {

                setErrorCode(0);
                setErrorMsg("");
            }
        } else {
            if(json ==null){
                // Without JSON, a nonzero code becomes the error code, so 500 makes getErrorCode
                // return 500; code 0 leaves the error code unchanged.
                if(http_code!=0){
                    setErrorCode(http_code);
                }
                return;
            }
            // Missing keys give 0 and "", and an error_code of 0 makes isOK return true.
            setErrorCode(json.optInt(KEY_ERRORCODE));
            setErrorMsg(json.optString(KEY_ERRORMSG));
        }
    }
}
