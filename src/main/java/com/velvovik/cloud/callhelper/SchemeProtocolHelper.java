/*
 * Holds one app-wide parser for links that open the app with a yk3p scheme. initData records the
 * URI of a VIEW intent, isValid reports whether one was found, and ykpAction forwards it to
 * ykpActionWithUrl. That method strips the scheme, URL-decodes the rest as UTF-8 JSON, and hands
 * its action and params strings to HandlerCallPopViewHelper in a fresh Intent. initData must be
 * called before ykpAction, since the stored string is null until then.
 */
package com.velvovik.cloud.callhelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析协议类
 * 
 */
public class SchemeProtocolHelper {

	/**
	 * The nested holder creates the instance lazily and thread-safely on the first getInstance
	 * call.
	 */
	private static class SingletonHolder {
		private static final SchemeProtocolHelper INSTANCE = new SchemeProtocolHelper();
	}

	private static SchemeProtocolHelper mInstance;
	private String mYkpString;
	private boolean isValid;

	private SchemeProtocolHelper() {
	}

	public static SchemeProtocolHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static void releaseEngine() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	public void initData(Intent intent) {
		// Both fields are reset first, so an intent that is not a usable VIEW intent clears any
		// earlier link.
		isValid = false;
		mYkpString = null;
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if(uri != null){
				String schemeString = uri.toString();
				if(!TextUtils.isEmpty(schemeString)){
					isValid = true;
					mYkpString = schemeString; 
				}
			}
		}

	}

	public boolean isValid() {
		return isValid;
	}

	public void ykpAction() {
		ykpActionWithUrl(mYkpString);
	}

	// yk3p:// 之后为 URL 编码的 JSON
	public void ykpActionWithUrl(String ypkString) {

		if (ypkString.startsWith("yk3p://")) {
			try {

				ypkString = URLDecoder.decode(ypkString.replace("yk3p://", ""), "UTF-8");

				JSONObject object = new JSONObject(ypkString);
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("action",
						object.optString("action"));
				bundle.putString("params",
						object.optString("params"));
				intent.putExtras(bundle);
				HandlerCallPopViewHelper.getInstance().initData(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
}
