/*
 * Pairs an organization id with whatever the inherited parseFromBundle takes from a Bundle. create
 * runs that parse before setting the id, and parsejson reports success without reading the JSON at
 * all.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class QuitLibData extends NetBaseData{

    private int orgId;

    public static QuitLibData create(Bundle bundle, int orgId){
        QuitLibData data = new QuitLibData();
        data.parseFromBundle(bundle);
        data.setOrgId(orgId);
        return data;
    }

    @Override
    public boolean parsejson(JSONObject json) {
        return true;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }
}
