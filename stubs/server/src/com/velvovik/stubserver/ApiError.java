package com.velvovik.stubserver;

import java.util.Map;

/**
 * An error answer in one of the two forms the app reads: {error_code, error_msg} on API paths
 * (NetBaseData), {error, error_description} on the OAuth path (OauthData).
 */
public class ApiError extends Exception {

    final int status;
    final Map<String, Object> body;

    private ApiError(int status, Map<String, Object> body, String message) {
        super(message);
        this.status = status;
        this.body = body;
    }

    public static ApiError api(int status, int errorCode, String message) {
        return new ApiError(status, Json.obj("error_code", errorCode, "error_msg", message), message);
    }

    public static ApiError oauth(int status, String error, String description) {
        return new ApiError(status, Json.obj("error", error, "error_description", description), description);
    }
}
