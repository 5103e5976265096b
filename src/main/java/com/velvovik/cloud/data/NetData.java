/*
 * A response holder with no fields of its own: parsejson accepts any object and reports success,
 * so all its state comes from the inherited NetBaseData code.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.NetBaseData;

import org.json.JSONObject;

public class NetData extends NetBaseData
{
	public static NetData create(Bundle bundle)
	{
		NetData data = new NetData();
		data.parseFromBundle(bundle);
		return data;
	}

	@Override
	public boolean parsejson(JSONObject jsonObject)
	{
		return true;
	}
}
