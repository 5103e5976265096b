package com.velvovik.cloud;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Fills YKConfig's hosts and url formats from the host settings: the custom host (or the default
 * host resource), whether that host is a private deployment, and the passport domain the server
 * assigned. Called at start-up and whenever one of these settings changes.
 */
public class ConfigHelper {

    private static final String SCHEME_HTTP = "http://";
    private static final String SCHEME_HTTPS = "https://";

    public static void init(Context context) {
        YKConfig.CLIENT_ID = context.getString(R.string.yk_client_id);
        YKConfig.CLIENT_SECRET = context.getString(R.string.yk_client_secret);
        YKConfig.CLIENT_BEIAN = context.getString(R.string.yk_client_beian);
        YKConfig.CONFIG_SOURCE = context.getString(R.string.yk_config_source);

        String defaultHost = context.getString(R.string.yk_default_host);
        String customHost = YKConfig.getCustomHost(context);
        boolean hasCustomHost = !TextUtils.isEmpty(customHost);
        String host = hasCustomHost ? customHost : defaultHost;

        YKConfig.HTTPS = !host.trim().toLowerCase(Locale.US).startsWith(SCHEME_HTTP);
        YKConfig.SCHEME_PROTOCOL = YKConfig.HTTPS ? SCHEME_HTTPS : SCHEME_HTTP;
        host = stripScheme(host);

        // Login and updates move to the custom host only for a private deployment.
        boolean defaultService = hasCustomHost && !YKConfig.getCustomHostDeploySetting(context);
        String serviceHost = defaultService ? stripScheme(defaultHost) : host;
        String serviceScheme = !defaultService ? YKConfig.SCHEME_PROTOCOL
                : defaultHost.trim().toLowerCase(Locale.US).startsWith(SCHEME_HTTP) ? SCHEME_HTTP : SCHEME_HTTPS;
        String passportHost = YKConfig.getPassportHost(context);
        passportHost = TextUtils.isEmpty(passportHost) ? serviceHost : stripScheme(passportHost);

        String scheme = YKConfig.SCHEME_PROTOCOL;
        YKConfig.URL_HOST = host;
        YKConfig.URL_API_HOST = host;
        YKConfig.URL_PASSPORT = serviceScheme + passportHost;
        YKConfig.URL_UPDATE = serviceScheme + serviceHost;
        YKConfig.URL_PASSPORT_WEBVIEW = serviceScheme + passportHost + "/account/other-login";
        YKConfig.URL_SECOND_VERIFY = serviceScheme + passportHost + "/account/second-verify?key=";
        int portIndex = host.indexOf(':');
        YKConfig.URL_VELVOVIK_SITE = portIndex >= 0 ? host.substring(0, portIndex) : host;

        // Argument order: scheme, url, token, t, n, sign.
        YKConfig.URL_OSS_WEBSITE = "%s" + host + "/account/sso?url=%s&token=%s&t=%s&n=%d&sign=%s";
        // Argument: message id.
        YKConfig.URL_DIALOG_NOTICE_BY_MESSAGEID = scheme + host + "/notice/view?message_id=%s";
        // Arguments: member id, enterprise id, size.
        YKConfig.URL_USER_AVATAR_FORMAT_BY_MEMBERID = scheme + host + "/index/avatar?member_id=%d&ent_id=%d&size=%d";
        // Arguments: hash, file hash, extension, mount id.
        YKConfig.FILE_THUMBNAIL_FORMAT = scheme + host + "/index/thumb?hash=%s&filehash=%s&type=%s&mount_id=%d";
        // Arguments: file hash, extension.
        YKConfig.DIALOG_FILE_THUMBNAIL_FORMAT = scheme + host + "/index/dialog_thumb?filehash=%s&type=%s";
    }

    /**
     * "https://a.b:8080/" gives "a.b:8080".
     */
    private static String stripScheme(String host) {
        String result = host.trim();
        String lower = result.toLowerCase(Locale.US);
        if (lower.startsWith(SCHEME_HTTPS)) {
            result = result.substring(SCHEME_HTTPS.length());
        } else if (lower.startsWith(SCHEME_HTTP)) {
            result = result.substring(SCHEME_HTTP.length());
        }
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
