package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The signed-in account: its info, libraries (mounts), teams, library order per team, settings,
 * shortcuts, default library logos, devices, and logging out.
 */
final class AccountRoutes {

    private static final List<String> VIEWER = Arrays.asList("file_read", "file_preview", "file_discuss");
    private static final List<String> EDITOR = Arrays.asList("file_read", "file_preview", "file_discuss",
            "file_upload", "file_write", "file_delete", "file_history", "file_link");
    private static final List<String> ADMIN = Arrays.asList("file_read", "file_preview", "file_discuss",
            "file_upload", "file_write", "file_delete", "file_history", "file_link", "file_recycle",
            "file_delete_com", "admin", "ent_org");
    private static final List<String> OWNER = Arrays.asList("file_read", "file_preview", "file_discuss",
            "file_upload", "file_write", "file_delete", "file_history", "file_link", "file_recycle",
            "file_delete_com", "admin", "ent_org", "org_delete");

    private AccountRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/1/account/info", Check.TOKEN, AccountRoutes::info);
        server.route("/1/account/mount", Check.TOKEN, AccountRoutes::mounts);
        server.route("/1/account/ent", Check.TOKEN, AccountRoutes::teams);
        server.route("/1/class/classes", Check.TOKEN, AccountRoutes::libraryOrder);
        server.route("/1/account/setting", Check.TOKEN, call -> Json.obj("list", Arrays.asList(DocConverter.previewFormat())));
        server.route("/1/account/device_list", Check.TOKEN, AccountRoutes::devices);
        server.route("/1/account/logout", Check.TOKEN, AccountRoutes::logout);
    }

    private static Object info(Call call) {
        Store.Account account = call.session.account;
        return Json.obj("member_id", account.id,
                "member_account", account.account,
                "member_email", account.email,
                "member_name", account.name,
                "member_phone", account.phone,
                "property", Json.obj("edit_password", 1),
                "favorites", FavoriteRoutes.lists(call.store, account, null),
                "oauths", Arrays.asList("account"));
    }

    private static Object mounts(Call call) {
        Store.Account account = call.session.account;
        List<Object> list = new ArrayList<>();
        for (Store.Library library : call.store.librariesOf(account)) {
            list.add(mount(call.store, library, library.members.get(account.account)));
        }
        return Json.obj("list", list);
    }

    /** One library as CompareMount reads it, with the caller's role in it. */
    static Map<String, Object> mount(Store store, Store.Library library, String role) {
        return Json.obj("mount_id", library.mountId,
                "org_id", library.orgId,
                // A personal library shows in its owner's team.
                "ent_id", library.team != null ? library.team.id : library.owner.team == null ? 0 : library.owner.team.id,
                "org_name", library.name,
                // 20: the account's personal library
                "org_type", library.team == null ? 20 : 0,
                "member_name", library.owner == null ? "" : library.owner.name,
                "owner_member_id", library.owner == null ? 0 : library.owner.id,
                "size_use", store.files.size(library.mountId),
                "size_total", library.sizeTotal,
                "org_logo_url", library.logo,
                "storage_point", library.storagePoint,
                "member_type", memberType(role),
                // The team role's id (ContactRoutes.roles), -1 for the owner
                "role_ids", Arrays.asList("owner".equals(role) ? -1 : memberType(role)),
                "property", Json.obj("permissions", permissions(role)),
                "add_dateline", library.addDateline,
                "member_count", library.members.size(),
                "group_count", 0);
    }

    private static Object teams(Call call) {
        Store.Account account = call.session.account;
        List<Object> list = new ArrayList<>();
        for (Store.Team team : call.store.teamsOf(account)) {
            boolean admin = account.account.equals(team.admin);
            Store.Account superAdmin = call.store.findAccount(team.admin);
            list.add(Json.obj("ent_id", team.id,
                    "ent_name", team.name,
                    // 1: the account is an active member of the team
                    "state", 1,
                    "member_count", call.store.memberCount(team),
                    "member_name", account.name,
                    "member_email", account.email,
                    "member_account", account.account,
                    "ent_admin", admin ? 1 : 0,
                    "ent_super_admin", admin ? 1 : 0,
                    "super_member_id", superAdmin == null ? 0 : superAdmin.id,
                    "enable_manage_member", admin ? 1 : 0,
                    "enable_create_org", admin ? 1 : 0,
                    "enable_publish_notice", admin ? 1 : 0,
                    // The administrator manages the whole contact list (group 0).
                    "property", Json.obj("enable_manage_groups", admin ? "0" : ""),
                    "roles", ContactRoutes.roles()));
        }
        return Json.obj("list", list);
    }

    /** The team's libraries that the account sees, in the team's order. */
    private static Object libraryOrder(Call call) throws ApiError {
        Store.Account account = call.session.account;
        String entId = call.require("ent_id");
        List<Object> list = new ArrayList<>();
        for (Store.Team team : call.store.teamsOf(account)) {
            if (String.valueOf(team.id).equals(entId)) {
                for (Store.Library library : team.libraries) {
                    if (library.members.containsKey(account.account)) {
                        list.add(Json.obj("org_id", library.orgId));
                    }
                }
                return Json.obj("list", list);
            }
        }
        throw ApiError.api(403, 40301, "Not a member of this team");
    }

    private static Object devices(Call call) {
        Store.Session session = call.session;
        List<Object> list = new ArrayList<>();
        for (Store.Device device : session.account.devices) {
            boolean current = device == session.device;
            list.add(Json.obj("device_id", device.id,
                    "device_name", device.name,
                    "os_name", device.osName,
                    "os_version", device.osVersion,
                    "last_activity", String.valueOf(device.lastActivity),
                    "state", device.state,
                    "is_current_device", current ? 1 : 0,
                    "allow_edit", current ? 0 : 1,
                    "allow_delete", current ? 0 : 1));
        }
        return Json.obj("devices", list, "disable_new_device",
                call.store.settings.noNewDevices.contains(session.account.id) ? 1 : 0);
    }

    private static Object logout(Call call) {
        call.store.endSession(call.session);
        return Json.obj();
    }

    /** CompareMount.MemberType order. */
    private static int memberType(String role) {
        if ("owner".equals(role)) {
            return 0;
        } else if ("admin".equals(role)) {
            return 1;
        } else if ("editor".equals(role)) {
            return 2;
        }
        return 4;
    }

    static List<String> permissions(String role) {
        if ("owner".equals(role)) {
            return OWNER;
        } else if ("admin".equals(role)) {
            return ADMIN;
        } else if ("editor".equals(role)) {
            return EDITOR;
        }
        return VIEWER;
    }
}
