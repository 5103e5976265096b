/*
 * Builds a peer record from a JSON string plus a sender host supplied separately. create returns
 * null when the text is not valid JSON. Otherwise it fills actor, port, name and http_port, with
 * missing keys becoming "" or 0. toString renders each field on its own line.
 */
package com.velvovik.library.data;

import org.json.JSONObject;

public class UdpData {
    public static final String ACTOR_SEND = "send";
    public static final String ACTOR_RECEIVE = "receive";
    public static final String ACTOR_BROADCAST = "broadcast";
    public static final int SOCKET_PORT = 8080;

    private static final String ACTOR = "actor";
    private static final String PORT = "port";
    private static final String NAME = "name";
    private static final String HTTP_PORT = "httpport";

    private String actor;
    private String host;
    /**
     * Read from the JSON key "port", which is separate from http_port below.
     */
    private int port;
    private String name;
    /**
     * Read from the JSON key "httpport".
     */
    private int http_port;

    public static UdpData create(String jsonstr, String host) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonstr);
        } catch (Exception e) {

        }

        if (json == null) {
            return null;
        }

        UdpData data = new UdpData();
        // The opt getters do not throw: missing or mistyped keys yield "" or 0, so a port of 0
        // means the key was absent or unparseable.
        data.setActor(json.optString(ACTOR));
        // The host comes from the caller, not from the JSON text.
        data.setHost(host);
        data.setPort(json.optInt(PORT));
        data.setName(json.optString(NAME));
        data.setHttpPort(json.optInt(HTTP_PORT));

        return data;
    }

    public String getActor() {
        return actor;
    }

    public String getHost() {
        return host;
    }

    public int getHttpPort() {
        return http_port;
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setHttpPort(int http_port) {
        this.http_port = http_port;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        // Builds one "label:value" line per field, each ending in a newline; a port of 8080
        // appears as "port:8080\n".
        String result = "";

        result += "actor:" + actor + "\n";

        result += "host:" + host + "\n";

        result += "port:" + port + "\n";

        result += "name:" + name + "\n";

        result += "http_port:" + http_port + "\n";

        return result;
    }
}
