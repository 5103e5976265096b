/*
 * Carries the integer "code" value read from a Bundle; its JSON parsing accepts any object and
 * reads nothing.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class HeadUrlResData extends NetBaseData {

    private int code;

    public static HeadUrlResData create(Bundle bundle){
        HeadUrlResData data = new HeadUrlResData();
        // Bundle.getInt returns 0 when the key is absent.
        data.setCode(bundle.getInt("code"));
        return data;
    }

    @Override
    public boolean parsejson(JSONObject json) {
        return true;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
