/*
 * Describes one server entry and builds connection URLs from it. create copies the JSON strings.
 * getConnectUrl and getConnectUrlIn choose https or http, append the matching port unless it is
 * the default for that scheme, then add the optional path; the first uses hostName and the second
 * hostNameIn.
 */
package com.velvovik.cloud.data;

import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;

import org.json.JSONObject;

public class ServerData {
    private static final String KEY_HOST_NAME = "hostname";
    private static final String KEY_HOST_NAME_IN = "hostname-in";
    private static final String KEY_PATH = "path";
    private static final String KEY_PORT = "port";
    private static final String KEY_HTTPS = "https";
    private static final String KEY_SIGN = "sign";

    private String hostName;
    private String hostNameIn;
    private String path;
    private String port;
    /**
     * Holds the HTTPS port as text; isHttpSupport treats any positive number here as HTTPS being
     * available.
     */
    private String https;
    private String sign;

    /**
     * The object must be non-null; a missing key becomes an empty string, which the URL builders
     * treat as absent.
     */
    public static ServerData create(JSONObject jsonObject) {
        ServerData data = new ServerData();
        data.setHostName(jsonObject.optString(KEY_HOST_NAME));
        data.setHostNameIn(jsonObject.optString(KEY_HOST_NAME_IN));
        data.setPath(jsonObject.optString(KEY_PATH));
        data.setPort(jsonObject.optString(KEY_PORT));
        data.https = jsonObject.optString(KEY_HTTPS);
        data.setSign(jsonObject.optString(KEY_SIGN));
        return data;
    }

    public String getConnectUrl() {
        String url = getConnectUrlWithoutPath();
        url += (TextUtils.isEmpty(path) ? "" : "/" + path);
        return url;
    }

    public String getConnectUrlIn() {
        String url = getConnectUrlInWithoutPath();
        url += (TextUtils.isEmpty(path) ? "" : "/" + path);
        return url;
    }

    /**
     * Follows the same scheme and port rules as getConnectUrlWithoutPath, but uses hostNameIn.
     */
    public String getConnectUrlInWithoutPath() {
        String url = "";

        if ((YKConfig.HTTPS && isHttpSupport()) || TextUtils.equals(port, "0")) {
            url = "https://" + hostNameIn;
            url += (TextUtils.isEmpty(https) || https.equals("443") ? "" : ":" + https);
        } else {
            url = "http://" + hostNameIn;
            url += (TextUtils.isEmpty(port) || port.equals("80") ? "" : ":" + port);
        }
        return url;
    }

    public String getConnectUrlWithoutPath() {
        String url = "";
        if ((YKConfig.HTTPS && isHttpSupport()) || TextUtils.equals(port, "0")) {
            url = "https://" + hostName;
            url += (TextUtils.isEmpty(https) || https.equals("443") ? "" : ":" + https);
        } else {
            url = "http://" + hostName;
            url += (TextUtils.isEmpty(port) || port.equals("80") ? "" : ":" + port);
        }
        return url;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostNameIn() {
        return hostNameIn;
    }

    public String getHttps() {
        return https;
    }

    public String getPath() {
        return path;
    }

    public String getPort() {
        return port;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Path "api" gives "/api/socket.io"; an empty or null path gives "/socket.io".
     */
    public String getSocketIOPath() {
        String path = "";
        path += (TextUtils.isEmpty(this.path) ? "" : "/" + this.path);
        path += "/socket.io";
        return path;
    }

    /**
     * An empty https value gives false, and so do a non-number such as "abc" (the parse error is
     * printed), "0" and negative numbers.
     */
    public boolean isHttpSupport() {
        boolean isHttpSupport = false;

        if(!TextUtils.isEmpty(https)){
            try{
                isHttpSupport = Integer.parseInt(https) > 0;
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return isHttpSupport;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setHostNameIn(String hostNameIn) {
        this.hostNameIn = hostNameIn;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
