package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;
import com.velvovik.stubserver.StandInServer.Response;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;

/**
 * Signing in: the passport's client login (which passport domain serves an account), the OAuth
 * token exchange (password, refresh token, key), the second-verification page, the page of other
 * sign-in services (there are none here), and the password-reset request.
 */
final class AuthRoutes {

    private AuthRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/account/client-login", Check.NONE, AuthRoutes::clientLogin);
        server.route("/oauth2/token2", Check.CLIENT, AuthRoutes::token);
        server.route("/account/second-verify", Check.NONE, AuthRoutes::secondVerify);
        server.route("/account/other-login", Check.NONE, call -> Response.html(page("Other sign-in methods",
                "<p>No other sign-in service is available here. Please sign in with your account name and password.</p>")));
        server.route("/account/findpassword", Check.NONE, AuthRoutes::findPassword);
    }

    /** The passport domain of the account: this server. */
    private static Object clientLogin(Call call) throws ApiError {
        Store.Account account = call.store.findAccount(call.require("account"));
        if (account == null) {
            throw ApiError.api(404, 40401, "No such account");
        }
        return Json.obj("domain", call.host);
    }

    private static Object token(Call call) throws ApiError {
        String grant = call.param("grant_type");
        Store store = call.store;
        String clientId = call.param("client_id");
        if (grant.equals("password")) {
            String userName = call.require("username");
            Store.Account account = store.findAccount(userName);
            if (account == null || !passwordMatches(account, userName, call.param("password"))) {
                throw ApiError.oauth(400, "invalid_grant", "Wrong user name or password");
            }
            Store.Device known = findDevice(account, call.param("device"));
            if (known != null && known.state == 0
                    || known == null && store.settings.noNewDevices.contains(account.id)) {
                throw ApiError.oauth(400, "access_denied", "This device may not sign in to the account");
            }
            if (!account.secondVerifyCode.isEmpty()) {
                Store.Key key = store.newKey(store.verifyKeys, account, clientId, describeDevice(call));
                throw ApiError.oauth(400, "second_verify", key.key);
            }
            return admit(call, account, clientId);
        } else if (grant.equals("gkkey")) {
            Store.Key key = store.takeKey(store.loginKeys, call.param("gkkey"));
            if (key == null) {
                throw ApiError.oauth(400, "invalid_grant", "The key is unknown or expired");
            }
            return admit(call, key.account, clientId);
        } else if (grant.equals("refresh_token")) {
            Store.Session old = store.refreshTokens.get(call.param("refresh_token"));
            if (old == null) {
                throw ApiError.oauth(400, "invalid_grant", "Unknown refresh token");
            }
            store.endSession(old);
            return tokenAnswer(store.newSession(old.account, clientId, old.device), 0);
        }
        throw ApiError.oauth(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
    }

    /**
     * Issues a session for the device the request names. A new device beyond the account's
     * device limit gets a session without a device, and device_count tells how many devices have
     * to go before it may sign in.
     */
    private static Object admit(Call call, Store.Account account, String clientId) {
        Store store = call.store;
        Store.Device device = findDevice(account, call.param("device"));
        int overLimit = 0;
        if (device == null) {
            int allowed = 0;
            for (Store.Device d : account.devices) {
                if (d.state == 1) {
                    allowed++;
                }
            }
            if (account.deviceLimit > 0 && allowed >= account.deviceLimit) {
                // With a limit of 3 and 4 allowed devices, overLimit is 4 - 3 + 1 = 2, so two
                // devices must go before this one fits.
                overLimit = allowed - account.deviceLimit + 1;
            } else {
                device = describeDevice(call);
                account.devices.add(device);
            }
        }
        if (device != null) {
            device.lastActivity = Store.now();
        }
        return tokenAnswer(store.newSession(account, clientId, device), overLimit);
    }

    private static Map<String, Object> tokenAnswer(Store.Session session, int deviceCount) {
        return Json.obj("access_token", session.token,
                "expires_in", Store.TOKEN_LIFETIME,
                "refresh_token", session.refreshToken,
                "dateline", session.dateline,
                "device_count", deviceCount);
    }

    /** A device record for the caller, from its "device" id and "info" (Util.osInfo). */
    private static Store.Device describeDevice(Call call) {
        Map<String, Object> info = Json.parseObjectOrEmpty(call.param("info"));
        Store.Device device = new Store.Device();
        device.uid = call.param("device");
        String model = (String.valueOf(info.getOrDefault("BRAND", "")) + " "
                + String.valueOf(info.getOrDefault("MODEL", ""))).trim();
        device.name = model.isEmpty() ? "Android" : model;
        device.osName = String.valueOf(info.getOrDefault("DISPLAY", "Android"));
        device.osVersion = String.valueOf(info.getOrDefault("VERSION", ""));
        return device;
    }

    private static Store.Device findDevice(Store.Account account, String uid) {
        if (uid.isEmpty()) {
            return null;
        }
        for (Store.Device device : account.devices) {
            if (device.uid.equals(uid)) {
                return device;
            }
        }
        return null;
    }

    /**
     * The login screen sends the MD5 (hex) of the password, or its Base64 for "team/user" names
     * (StartActivity.onClick).
     */
    private static boolean passwordMatches(Store.Account account, String userName, String sent) {
        byte[] plain = account.password.getBytes(StandardCharsets.UTF_8);
        if (userName.contains("/") || userName.contains("\\")) {
            return Base64.getEncoder().encodeToString(plain).equals(sent);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(sent);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The page the app opens (YKConfig.URL_SECOND_VERIFY + key) when a login needs a second
     * verification: it asks for the account's code and, when it is right, hands the app a login
     * key through the page's JavaScript bridge ("Android".send, FunctionExtendWebViewActivity).
     */
    private static Object secondVerify(Call call) {
        Store store = call.store;
        Store.Key pending = store.verifyKeys.get(call.param("key"));
        if (pending == null || pending.expires < Store.now()) {
            return Response.html(page("Second verification", "<p>This verification has expired. Please sign in again.</p>"));
        }
        String message = "";
        if (call.method.equals("POST")) {
            if (pending.account.secondVerifyCode.equals(call.param("code").trim())) {
                store.takeKey(store.verifyKeys, pending.key);
                Store.Key loginKey = store.newKey(store.loginKeys, pending.account, pending.clientId, pending.device);
                String json = Json.write(Json.obj("method", "gLoginByKey",
                        "username", pending.account.account, "key", loginKey.key));
                // Backslashes are escaped before quotes so that the JSON survives inside the
                // single-quoted JavaScript string.
                return Response.html(page("Second verification", "<p>Verified.</p><script>Android.send('"
                        + json.replace("\\", "\\\\").replace("'", "\\'") + "');</script>"));
            }
            message = "<p>The code is not right.</p>";
        }
        return Response.html(page("Second verification", message
                + "<form method=\"post\" action=\"/account/second-verify\">"
                + "<input type=\"hidden\" name=\"key\" value=\"" + pending.key + "\">"
                + "<p>Verification code for " + escape(pending.account.account) + ":</p>"
                + "<input name=\"code\" autocomplete=\"one-time-code\"> <button type=\"submit\">Verify</button>"
                + "</form>"));
    }

    /** The stand-in sends no mail: the reset mail goes to its outbox (and the log). */
    private static Object findPassword(Call call) throws ApiError {
        String email = call.require("email");
        Store.Account account = call.store.findAccountByEmail(email);
        if (account == null) {
            throw ApiError.api(404, 40402, "No account uses this email address");
        }
        Store.Mail mail = new Store.Mail();
        mail.to = account.email;
        mail.text = "Password reset requested for account " + account.account + ".";
        call.store.outbox.add(mail);
        System.out.println("Stand-in mail to " + mail.to + ": " + mail.text);
        return Json.obj();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                + "<body>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
