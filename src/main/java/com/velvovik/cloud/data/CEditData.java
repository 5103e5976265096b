/*
 * Carries a single URL read from the url key of a server reply; create runs the inherited bundle
 * parsing, which calls parsejson to fill it.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class CEditData extends NetBaseData{

	private String url;

	public static CEditData create(Bundle bundle){

		CEditData  data= new CEditData ();
		data .parseFromBundle(bundle);
		return data;
	}

	public String getUrl() {

		return url;
	}

	@Override
	public boolean parsejson(JSONObject jsonObject) {

		// optString yields an empty string when url is missing, so a parsed instance has a
		// non-null url.
		setUrl(jsonObject.optString("url"));
		return true;
	}

	public void setUrl(String url) {

		this.url = url;
	}
}
