/*
 * Holds a server reply listing files for comparison: a dateline, a version number and FileData
 * entries, tagged with the path the request was made for. create parses the bundle through the
 * inherited parseFromBundle, which calls parsejson, then records the request path.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;
import com.velvovik.library.util.DebugFlag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompareListData extends NetBaseData{

	private static final String KEY_DATELINE = "dateline";
	private static final String KEY_LIST = "list";
	private static final String KEY_VERSION = "version";
	
	private long dateline;
	private int version;
	/**
	 * Defaults to an empty string and is set by create after parsing, so parsejson cannot rely on
	 * it.
	 */
	private String requestPath = "";
	private ArrayList<FileData> list;
	
	public static CompareListData create(Bundle bundle, String requestPath){

		DebugFlag.logInfo("sql", "CompareListData create");
		CompareListData data = new CompareListData();
		data.parseFromBundle(bundle);
		data.setRequestPath(requestPath);
		return data;
	}
	
	public long getDateline() {
		
		return dateline;
	}
	
	public ArrayList<FileData> getList() {
		
		return list;
	}
	
	public String getRequestPath() {
		return requestPath;
	}

	public int getVersion() {
		
		return version;
	}

	@Override
	public boolean parsejson(JSONObject jsonObject) {
		
		// Missing dateline or version keys become 0 through optLong and optInt.
		setDateline(jsonObject.optLong(KEY_DATELINE));
		setVersion(jsonObject.optInt(KEY_VERSION));
		
		JSONArray jsonArray = jsonObject.optJSONArray(KEY_LIST);
		
		// Both branches install a list, so after parsing getList is never null; a missing list key
		// gives an empty one.
		if(jsonArray != null){

			ArrayList<FileData> list = new ArrayList<FileData>();
			
			for(int i = 0; i < jsonArray.length(); i++){
				
				// Each entry is built with its own empty string list, and entries for which
				// FileData.create returns null are skipped.
				FileData fileData = FileData.create(jsonArray.optJSONObject(i), new ArrayList<String>());
				
				if(fileData != null){
					
					list.add(fileData);
				}
			}
			
			setList(list);
		}else{
			
			setList(new ArrayList<FileData>());
		}
		return true;
	}

	public void setDateline(long dateline) {
		
		this.dateline = dateline;
	}

	public void setList(ArrayList<FileData> list) {
		
		this.list = list;
	}
	
	public void setRequestPath(String requestPath) {

		this.requestPath = requestPath;
	}
	
	public void setVersion(int version) {
		
		this.version = version;
	}
}
