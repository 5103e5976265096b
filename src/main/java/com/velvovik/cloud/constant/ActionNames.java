package com.velvovik.cloud.constant;

/**
 * Broadcast actions of the login flow. ACTION_START_AUTHENTICATOR asks the open login screen to go
 * on to the authenticator with the credentials it already holds.
 */
public class ActionNames {

    public static final String ACTION_START_AUTHENTICATOR = "com.velvovik.cloud.START_AUTHENTICATOR";
}
