package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;
import com.velvovik.stubserver.StandInServer.Response;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The account settings: name, phone and avatar (set_info; the avatar is served at the address the
 * app makes from the member id), the password, and the devices (allow or block one, delete one,
 * refuse new devices).
 */
final class SettingRoutes {

    private SettingRoutes() {
    }

    static void register(StandInServer server) {
        // The avatar form signs only the token.
        server.route("/1/account/set_info", Check.TOKEN, Arrays.asList("file"), SettingRoutes::setInfo);
        server.route("/index/avatar", Check.NONE, SettingRoutes::avatar);
        server.route("/1/account/changepassword", Check.TOKEN, SettingRoutes::changePassword);
        server.route("/1/account/toggle_device", Check.TOKEN, SettingRoutes::toggleDevice);
        server.route("/1/account/del_device", Check.TOKEN, SettingRoutes::deleteDevice);
        server.route("/1/account/disable_new_device", Check.TOKEN, SettingRoutes::disableNewDevice);
    }

    private static Object setInfo(Call call) throws ApiError {
        Store.Account account = call.session.account;
        if (call.params.containsKey("member_name")) {
            account.name = call.require("member_name");
            call.store.chat.memberChanged(account);
        }
        if (call.params.containsKey("mobile")) {
            account.phone = call.require("mobile");
        }
        if (call.params.containsKey("file")) {
            call.store.settings.avatars.put(account.id, call.require("file").getBytes(StandardCharsets.ISO_8859_1));
        }
        return Json.obj();
    }

    private static Object avatar(Call call) throws ApiError {
        byte[] avatar = call.store.settings.avatars.get(Integer.parseInt(call.require("member_id")));
        if (avatar == null) {
            throw ApiError.api(404, 40401, "No avatar");
        }
        return new Response("application/octet-stream", avatar, 200);
    }

    /** old_password comes as the MD5 (hex) of the old one, new_password as typed. */
    private static Object changePassword(Call call) throws ApiError {
        Store.Account account = call.session.account;
        if (!md5(account.password).equals(call.require("old_password"))) {
            throw ApiError.api(400, 40002, "Wrong old password");
        }
        account.password = call.require("new_password");
        return Json.obj();
    }

    private static Store.Device device(Call call) throws ApiError {
        for (Store.Device device : call.session.account.devices) {
            if (String.valueOf(device.id).equals(call.param("device_id")) && device != call.session.device) {
                return device;
            }
        }
        throw ApiError.api(404, 40401, "No such device");
    }

    private static Object toggleDevice(Call call) throws ApiError {
        device(call).state = "1".equals(call.require("state")) ? 1 : 0;
        return Json.obj();
    }

    private static Object deleteDevice(Call call) throws ApiError {
        call.session.account.devices.remove(device(call));
        return Json.obj();
    }

    private static Object disableNewDevice(Call call) throws ApiError {
        if ("1".equals(call.require("state"))) {
            call.store.settings.noNewDevices.add(call.session.account.id);
        } else {
            call.store.settings.noNewDevices.remove(call.session.account.id);
        }
        return Json.obj();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
