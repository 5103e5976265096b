/*
 * Parses a server reply, carried in a Bundle under response and code, into share and client
 * settings. For code 200 it reads source and the client_setting string, parses that string as
 * JSON, and then parses its ui member as JSON again. From that innermost object it takes the link
 * expiry and access control lists and five flags. For any other code it records error_code and
 * error_msg instead. A parse failure at the outer level returns null, while a failure at an inner
 * level leaves the remaining fields at their defaults.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 接口返回的数据解析封装类
 */

public class SourceData extends BaseData {
	public static final String KEY_SOURCE = "source";// 来源
	public static final String KEY_CLIENT_SETTING = "client_setting";

	public static final String KEY_LINK_EXPIRE_PERIOD = "link_expire_period";// 外链到期时间
	public static final String KEY_LINK_ACCESS_CONTROL = "link_access_control";// 外链访问权限
	public static final String KEY_LINK_UNCHECK_PREVIEW = "link_uncheck_preview";// 是否可外链免登录预览
	public static final String KEY_LINK_UNCHECK_DOWNLOAD = "link_uncheck_download";// 是否可外链免登录下载
	public static final String KEY_HIDE_EDIT_PASSWORD = "hide_edit_password";// 密码可修改
	public static final String KEY_SHOW_EDIT_PASSWORD = "show_edit_password";// 提取码可修改
	public static final String KEY_LINK_FORCE_PASSWORD = "link_force_password";// 是否支持创建的外链强制需要密码
	

	private String source;
	private String clientSettingStr;// client_setting
	private String linkExpirePeriodStr;// 外链到期时间

	/**
	 * 默认不可
	 */
	private boolean unCheckPreview = false;
	/**
	 * 默认不可
	 */
	private boolean unCheckDownload = false;
	/**
	 * 默认可修改密码
	 */
	private boolean hideEditPassword;
	/**
	 * 默认不可修改提取码
	 */
	private boolean showEditPassword;
	/**
	 * 默认不须强制密码
	 */
	private boolean forcePassword;

	/**
	 * Both lists start empty, so their getters return a non-null list even when the reply never
	 * sets them. linkAccessControlArr keeps this initial list whenever ui has no
	 * link_access_control array.
	 */
	private ArrayList<String> linkExpirePeriodArr = new ArrayList<String>();// 外链到期时间
	private ArrayList<String> linkAccessControlArr = new ArrayList<String>();// 外链访问权限

	/**
	 * Returns null when the bundle or its response text cannot be read as a JSON object, since any
	 * exception here is swallowed.
	 */
	public static SourceData create(Bundle bundle) {
		String response = null;
		JSONObject jsonObject = null;
		try {
			response = bundle.getString("response");

			jsonObject = new JSONObject(response);

		} catch (Exception e) {
		}

		if (jsonObject == null) {
			return null;
		}

		// The response is parsed again inside the private create. The code is read only after the
		// first parse succeeded, so the bundle is known to be non-null here.
		return create(response, bundle.getInt("code"));
	}

	private static SourceData create(String jsonString, int code) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject(jsonString);
		} catch (Exception e) {
		}

		if (jsonobject == null) {
			return null;
		}

		SourceData resultData = new SourceData();
		resultData.setCode(code);
		// Only exactly 200 counts as success. Any other code, including 0 when the bundle has no
		// code entry, takes the error branch.
		if (code == 200) {
			resultData.setSource(jsonobject.optString(SourceData.KEY_SOURCE));
			// optString also turns a nested object into its JSON text, so the parse below works
			// whether client_setting arrives as an object or as an encoded string. A missing key
			// gives an empty string, which fails to parse and leaves every setting at its default.
			String clientStr = jsonobject.optString(SourceData.KEY_CLIENT_SETTING);
			resultData.setClientSettingStr(clientStr);

			JSONObject jsonClient = null;
			try {
				jsonClient = new JSONObject(clientStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonClient != null) {
				JSONObject jsonUI = null;
				try {
					// The ui member goes through the same string-then-parse step. On failure
					// jsonUI stays null and none of the list or flag setters run.
					jsonUI = new JSONObject(
							jsonClient.optString("ui"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonUI != null) {
					JSONArray linkExpirePeriodArray = jsonUI.optJSONArray(SourceData.KEY_LINK_EXPIRE_PERIOD);
					ArrayList<String> linkExpirePeriodArr = null;
					// A missing expiry array still installs a fresh empty list, unlike the access
					// control list below.
					if (linkExpirePeriodArray != null){
						linkExpirePeriodArr = new ArrayList<String>();
						for (int i = 0; i < linkExpirePeriodArray.length(); i++) {
							linkExpirePeriodArr.add(linkExpirePeriodArray.optString(i));
						}
					}else{
						linkExpirePeriodArr = new ArrayList<String>();
					}
					resultData.setLinkExpirePeriodArr(linkExpirePeriodArr);

					JSONArray linkAccessControlArray = jsonUI.optJSONArray(SourceData.KEY_LINK_ACCESS_CONTROL);
					if(linkAccessControlArray != null){
						ArrayList<String> linkAccessControlArr = new ArrayList<String>();
						for (int i = 0; i < linkAccessControlArray.length(); i++) {
							linkAccessControlArr.add(linkAccessControlArray.optString(i));
						}
						resultData.setLinkAccessControlArr(linkAccessControlArr);
					}

					// Each flag is true only for the value 1; a missing key, 0, 2 or a non-numeric
					// value all give false. For example, link_uncheck_preview 1 turns preview on,
					// while 2 leaves it off.
					int preview = jsonUI.optInt(SourceData.KEY_LINK_UNCHECK_PREVIEW, 0);
					boolean isUnCheckPreview = preview == 1;
					resultData.setUnCheckPreview(isUnCheckPreview);

					int download = jsonUI.optInt(SourceData.KEY_LINK_UNCHECK_DOWNLOAD, 0);
					boolean isUnCheckDownload = download == 1;
					resultData.setUnCheckDownload(isUnCheckDownload);
					
					int hideEdit = jsonUI.optInt(SourceData.KEY_HIDE_EDIT_PASSWORD);
					resultData.setHideEditPassword(hideEdit == 1);
					
					int showEdit = jsonUI.optInt(SourceData.KEY_SHOW_EDIT_PASSWORD);
					resultData.setShowEditPassword(showEdit == 1);
					
					int forcePsw = jsonUI.optInt(SourceData.KEY_LINK_FORCE_PASSWORD);
					resultData.setForcePassword(forcePsw == 1 ? true : false);
				}
			}
		} else {
			// The expiry list is reset to empty and only the error fields are filled, so no ui
			// settings are read from an error reply.
			ArrayList<String> linkExpirePeriodArr = new ArrayList<String>();
			resultData.setLinkExpirePeriodArr(linkExpirePeriodArr);
			resultData.setErrorCode(jsonobject.optInt("error_code"));
			resultData.setErrorMsg(jsonobject.optString("error_msg"));
		}

		return resultData;
	}

	public String getClientSettingStr() {
		return clientSettingStr;
	}

	public ArrayList<String> getLinkAccessControlArr() {
		return linkAccessControlArr;
	}

	public ArrayList<String> getLinkExpirePeriodArr() {
		return linkExpirePeriodArr;
	}

	public String getLinkExpirePeriodStr() {
		return linkExpirePeriodStr;
	}

	public String getSource() {
		return source;
	}

	public boolean isForcePassword() {
		return forcePassword;
	}

	public boolean isHideEditPassword() {
		return hideEditPassword;
	}

	public boolean isShowEditPassword() {
		return showEditPassword;
	}

	public boolean isUnCheckDownload() {
		return unCheckDownload;
	}

	public boolean isUnCheckPreview() {
		return unCheckPreview;
	}

	public void setClientSettingStr(String clientSettingStr) {
		this.clientSettingStr = clientSettingStr;
	}

	public void setForcePassword(boolean forcePassword) {
		this.forcePassword = forcePassword;
	}

	public void setHideEditPassword(boolean hideEditPassword) {
		this.hideEditPassword = hideEditPassword;
	}

	public void setLinkAccessControlArr(ArrayList<String> linkAccessControlArr) {
		this.linkAccessControlArr = linkAccessControlArr;
	}

	public void setLinkExpirePeriodArr(ArrayList<String> linkExpirePeriodArr) {
		this.linkExpirePeriodArr = linkExpirePeriodArr;
	}

	public void setLinkExpirePeriodStr(String linkExpirePeriodStr) {
		this.linkExpirePeriodStr = linkExpirePeriodStr;
	}

	public void setShowEditPassword(boolean showEditPassword) {
		this.showEditPassword = showEditPassword;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setUnCheckDownload(boolean unCheckDownload) {
		this.unCheckDownload = unCheckDownload;
	}

	public void setUnCheckPreview(boolean unCheckPreview) {
		this.unCheckPreview = unCheckPreview;
	}

}
