/*
 * Holds a status code, progress percent, url, server and id for one job. parsejson reads them from
 * a JSONObject, and create passes a Bundle to the inherited parseFromBundle.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class VideoTransData extends NetBaseData{
	
	public static final String KEY_STATUS = "status";
	public static final String KEY_PERCENT = "percent";
	public static final String KEY_URL = "url";
	public static final String KEY_SERVER = "server";
	public static final String KEY_ID= "id";
	
	/**
	 * Status codes are 0, 1 and -1. Because optInt returns 0 for a missing status, a reply without
	 * that key reads as STATUS_TRANS_ING.
	 */
	public static final int STATUS_TRANS_ING = 0;
	public static final int STATUS_TRANS_SUCCESS = 1;
	public static final int STATUS_TRANS_FAIL = -1;
	
	private int status;
	private int percent;
	private String url;
	private String server;
	private String id;
	
	public static VideoTransData create(Bundle bundle){
		VideoTransData transData = new VideoTransData();
		transData.parseFromBundle(bundle);
		return transData;
	}
	
	public String getId() {
		return id;
	}

	public int getPercent() {
		return percent;
	}

	public String getServer() {
		return server;
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean parsejson(JSONObject jsonobject) {
		// Missing keys leave status and percent at 0 and the strings empty, so the method returns
		// true whatever keys are present.
		setStatus(jsonobject.optInt(KEY_STATUS));
		setPercent(jsonobject.optInt(KEY_PERCENT));
		setUrl(jsonobject.optString(KEY_URL));
		setServer(jsonobject.optString(KEY_SERVER));
		setId(jsonobject.optString(KEY_ID));
		return true;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
