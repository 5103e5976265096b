/*
 * Sends blocking HTTP requests through OkHttp and returns the body and status code in a Bundle.
 * Three shared clients differ only in timeouts, and each is built once on first use under a
 * class-wide lock. sendRequest uses the general client and sendRequestByState the short-timeout
 * one. returnOkHttpClientBundle encodes the parameter map as a form string or JSON, and appends it
 * to the URL for GET or sends it as the body otherwise. It adds the caller's headers plus fixed
 * User-Agent and Accept-Language headers.
 */
package com.velvovik.library.net;

import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class NetConnection
{
    /**
     * Joins a fixed prefix with the platform's http.agent system property; it is sent on every
     * request.
     */
    public static final String USER_AGENT = "GK_ANDROID;" + System.getProperties().getProperty("http.agent");

    private static final String LOG_TAG = "NetConnection";

    private static final String URL_ENCODE = "application/x-www-form-urlencoded; charset=utf-8";
    private static final String JSON_STRING = "application/json; charset=utf-8";

    private static OkHttpClient mHttpClient;

    private static OkHttpClient mStateClient;

    private static OkHttpClient mTransClient;

    public static OkHttpClient getHttpOkHttpClient()
    {
        if(mHttpClient == null)
        {
            synchronized(NetConnection.class)
            {
                // Checked again inside the lock because another thread may have built the client
                // between the first check and taking the lock.
                if(mHttpClient == null)
                {
                    OkHttpClient.Builder okBuilder = new OkHttpClient().newBuilder();
                    okBuilder.connectTimeout(10, TimeUnit.SECONDS);
                    okBuilder.readTimeout(60, TimeUnit.SECONDS);
                    // NO_PROXY makes the client connect directly, ignoring any system proxy
                    // setting.
                    okBuilder.proxy(Proxy.NO_PROXY);
                    mHttpClient = okBuilder.build();
                }
            }
        }

        return mHttpClient;
    }

    public static OkHttpClient getStateOkHttpClient()
    {
        if(mStateClient == null)
        {
            synchronized(NetConnection.class)
            {
                if(mStateClient == null)
                {
                    OkHttpClient.Builder okBuilder = new OkHttpClient().newBuilder();
                    okBuilder.connectTimeout(2, TimeUnit.SECONDS);
                    okBuilder.readTimeout(10, TimeUnit.SECONDS);
                    okBuilder.proxy(Proxy.NO_PROXY);
                    mStateClient = okBuilder.build();
                }
            }
        }
        return mStateClient;
    }

    public static OkHttpClient getTransOkHttpClient()
    {
        if(mTransClient == null)
        {
            synchronized(NetConnection.class)
            {
                if(mTransClient == null)
                {
                    OkHttpClient.Builder okBuilder = new OkHttpClient().newBuilder();
                    okBuilder.connectTimeout(10, TimeUnit.SECONDS);
                    okBuilder.readTimeout(300, TimeUnit.SECONDS);
                    okBuilder.proxy(Proxy.NO_PROXY);
                    mTransClient = okBuilder.build();
                }
            }
        }
        return mTransClient;
    }

    private static Bundle returnOkHttpClientBundle(OkHttpClient okClient,String url,RequestMethod method,HashMap<String,String> hashMapParams,HashMap<String,String> hashMapHeads,String paramType)
    {
        Bundle bundle = new Bundle();
        MediaType contentType = null;
        String strParams = "";
        // A null, empty or "post_default_form_type" type gives a form-encoded string from Util;
        // "post_json_type" gives the map as JSON via Gson. Any other value leaves the parameters
        // empty and the content type null.
        if(TextUtils.isEmpty(paramType) || paramType.equals("post_default_form_type"))
        {
            strParams = Util.getParamsStringFromHashMapParams(hashMapParams);
            contentType = MediaType.parse(URL_ENCODE);
        }
        else if(paramType.equals("post_json_type"))
        {
            Gson gson = new Gson();
            strParams = gson.toJson(hashMapParams);
            contentType = MediaType.parse(JSON_STRING);
        }

        // GET carries parameters only in the query string, added after a question mark when there
        // are any.
        if(method.equals(RequestMethod.GET) && !TextUtils.isEmpty(strParams))
        {
            url += "?" + strParams;
            DebugFlag.logNet(LOG_TAG, "method: " + method + ":" + url);
        }

        Headers.Builder headerBuilder = new Headers.Builder();
        if(hashMapHeads != null)
        {
            Iterator<String> keyIterator = hashMapHeads.keySet().iterator();
            while(keyIterator.hasNext())
            {
                String key = keyIterator.next();
                String value = hashMapHeads.get(key);
                // Headers.Builder.add appends, so a caller-supplied User-Agent or Accept-Language
                // is sent alongside the fixed ones below rather than replaced.
                headerBuilder.add(key, value);
            }
        }

        headerBuilder.add("User-Agent", USER_AGENT);

        // Any default locale whose text contains zh, such as zh_TW, maps to zh-CN; every other
        // locale, such as fr_FR, maps to en-US.
        String language = Locale.getDefault().toString().contains("zh") ? "zh-CN" : "en-US";
        headerBuilder.add("Accept-Language", language);

        Request.Builder requestBuilder = new Request.Builder();
        Request request = null;

        switch (method)
        {
            case GET:
                request = requestBuilder.url(url)
                        .headers(headerBuilder.build())
                        .get()
                        .build();
                break;
            case POST:
                // POST, DELETE and PUT send the encoded parameters as the body with the chosen
                // content type.
                RequestBody body = RequestBody.create(contentType, strParams);
                request = requestBuilder.url(url)
                        .post(body)
                        .headers(headerBuilder.build())
                        .build();
                break;
            case DELETE:
                RequestBody deleteBody = RequestBody.create(contentType, strParams);
                request = requestBuilder.url(url)
                        .delete(deleteBody)
                        .headers(headerBuilder.build())
                        .build();
                break;
            case PUT:
                RequestBody putBody = RequestBody.create(contentType, strParams);
                request = requestBuilder.url(url)
                        .put(putBody)
                        .headers(headerBuilder.build())
                        .build();
                break;
            // HEAD builds no request, so no call is made and the bundle comes back empty.
            case HEAD:

                break;
        }

        try
        {
            if(request != null)
            {
                // execute blocks the calling thread until the response arrives. A non-2xx status
                // is returned normally rather than thrown, so callers read it from code.
                Response response = okClient.newCall(request).execute();
                if(method.equals(RequestMethod.HEAD))
                {
                    String str = response.toString();
                    bundle.putString("response", TextUtils.isEmpty(str) ? "" : str);
                    bundle.putInt("code", response.code());
                    return bundle;
                }
                // string reads the whole body into memory; an empty body is stored as an empty
                // string.
                String str = response.body().string();
                bundle.putString("response", TextUtils.isEmpty(str) ? "" : str);
                bundle.putInt("code", response.code());
                if(!TextUtils.isEmpty(str))
                {
                    // Only the first 1000 characters are logged, so a large response does not fill
                    // the log.
                    DebugFlag.logNet(LOG_TAG, "response:" + (str.length() > 1000 ? str.substring(0,1000) : str));
                }

                response.body().close();
            }
        }
        catch (IOException | NullPointerException e)
        {
            // When execute or reading the body fails, the error is printed and the bundle is
            // returned without response or code, so Bundle.getInt then reads 0.
            e.printStackTrace();
        }

        return bundle;
    }



    public static Bundle sendRequest(String url, RequestMethod method,HashMap<String, String> addParams,HashMap<String,String> headParams)
    {
        // Passing a null type selects form encoding.
        return sendRequest(url,method,addParams,headParams,null);
    }

    public static Bundle sendRequest(String url, RequestMethod method,HashMap<String, String> addParams,HashMap<String,String> headParams,String paramsType)
    {
        DebugFlag.logNet(LOG_TAG, "sendRequest(): url is: " + url + " " + addParams);

        OkHttpClient okClient = getHttpOkHttpClient();

        return returnOkHttpClientBundle(okClient,url,method,addParams,headParams,paramsType);
    }

    public static Bundle sendRequestByState(String url, RequestMethod method,HashMap<String, String> addParams,HashMap<String,String> headParams)
    {
        DebugFlag.logNet(LOG_TAG, "sendRequest(): url is: " + url + " " + addParams);

        OkHttpClient okClient = getStateOkHttpClient();

        // Always form-encodes parameters and uses the short-timeout client, so a slow server fails
        // after about 2 seconds to connect or 10 to read.
        return returnOkHttpClientBundle(okClient,url,method,addParams,headParams,null);
    }
}
