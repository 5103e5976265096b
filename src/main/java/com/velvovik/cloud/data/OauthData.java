/*
 * Parses an OAuth-style token response from a Bundle holding an HTTP status under "code" and a
 * body string under "response". On status 200 the body is read for the access and refresh tokens,
 * expiry, dateline and device count, and the base error code and message are cleared when a token
 * is present. On any other status only the error and error_description fields are kept. The
 * LOGIN_ERROR constants are values that getError can be compared against.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class OauthData extends NetBaseData
{

	/**
	 * Possible values of the error field, e.g. a non-200 body {"error":"second_verify"} makes
	 * getError equal LOGIN_ERROR_SECOND_VERIFY.
	 */
	public static final String LOGIN_ERROR_DEPRECATED_CLIENT = "deprecated_client";
	public static final String LOGIN_ERROR_SECOND_VERIFY = "second_verify";
	public static final String LOGIN_ERROR_ACCESS_UPGRADE = "access_upgrade";

	private final static String EXPIRES_IN = "expires_in";
	private final static String ACCESS_TOKEN = "access_token";
	private final static String REFRESH_TOKEN = "refresh_token";
	private final static String DATELINE = "dateline";
	private final static String DEVICE_COUNT = "device_count";

	private final static String ERROR = "error";
	private final static String ERROR_DESCRIPTION = "error_description";

	private String error;
	private String errorDesc;

	private String access_token;
	private int expires_in;
	private String refresh_token;
	private long dateline;
	private int deviceCount;

	public static OauthData create(Bundle bundle)
	{
		OauthData oauthData = new OauthData();
		oauthData.parseFromBundle(bundle);
		return oauthData;
	}

	@Override
	public void parseFromBundle(Bundle bundle)
	{
		// Stays null when "response" is missing or is not valid JSON; the exception is swallowed,
		// so only the status code decides what happens next.
		JSONObject jsonObject = null;
		try
		{
			jsonObject = new JSONObject(bundle.getString("response"));
		} catch (Exception e)
		{

		}

		// Bundle.getInt returns 0 for a missing key, so a Bundle without "code" takes the error
		// branch.
		http_code = bundle.getInt("code");
		if (http_code == 200)
		{
			if (jsonObject != null)
			{
				parsejson(jsonObject);
			}

			// The error code and message are cleared only when a non-empty token was parsed; a 200
			// reply without a token leaves them as they were.
			if (!TextUtils.isEmpty(access_token))
			{
				setErrorCode(0);
				setErrorMsg("");
			}
		} else if (jsonObject != null)
		{
			setErrorDesc(jsonObject.optString(ERROR_DESCRIPTION));
			setError(jsonObject.optString(ERROR));
		}
	}

	@Override
	public boolean parsejson(JSONObject jsonObject)
	{
		setToken(jsonObject.optString(ACCESS_TOKEN));
		setExpires_in(jsonObject.optInt(EXPIRES_IN));
		setRefresh_token(jsonObject.optString(REFRESH_TOKEN));
		setDateline(jsonObject.optLong(DATELINE));
		setDeviceCount(jsonObject.optInt(DEVICE_COUNT));

		// Returns true only when a non-empty access token was found; parseFromBundle does not use
		// this result.
		return !TextUtils.isEmpty(access_token);
	}

	public String getToken()
	{
		return access_token;
	}

	public void setToken(String token)
	{
		this.access_token = token;
	}

	public int getExpires_in()
	{
		return this.expires_in;
	}

	public void setExpires_in(int expires_in)
	{
		this.expires_in = expires_in;
	}

	public String getRefresh_token()
	{
		return this.refresh_token;
	}

	public void setRefresh_token(String refresh_token)
	{
		this.refresh_token = refresh_token;
	}

	public long getDateline()
	{
		return dateline;
	}

	public void setDateline(long dateline)
	{
		this.dateline = dateline;
	}

	public int getDeviceCount()
	{
		return deviceCount;
	}

	public void setDeviceCount(int deviceCount)
	{
		this.deviceCount = deviceCount;
	}

	@Override
	public String toString()
	{
		return "OauthData [code=" + http_code + ", errorDesc=" + errorDesc + ", token=" + access_token
				+ "]";
	}

	public String getError()
	{
		// Never returns null, so callers can compare it with the LOGIN_ERROR constants directly.
		return error == null ? "" : error;
	}

	public void setError(String error)
	{
		this.error = error;
	}

	public String getErrorDesc()
	{
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc)
	{
		this.errorDesc = errorDesc;
	}
}
