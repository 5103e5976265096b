/*
 * Holds the domain value from a passport response. create builds an instance from a Bundle through
 * the inherited parseFromBundle, and parsejson fills the domain from JSON.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class PassportData extends NetBaseData {

    private static final String KEY_DOMAIN = "domain";

    private String domain;

    public static PassportData create(Bundle bundle) {
        PassportData data = new PassportData();
        data.parseFromBundle(bundle);
        return data;
    }

    @Override
    public boolean parsejson(JSONObject json) {
        // optString yields an empty string rather than null when the domain key is absent, so
        // parsing always reports success.
        setDomain(json.optString(KEY_DOMAIN));
        return true;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
