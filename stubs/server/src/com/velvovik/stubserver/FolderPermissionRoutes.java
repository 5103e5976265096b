package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Permissions on a folder of a team library, for its members and departments: each holds its
 * role's folder permissions unless set on the folder (Contacts.memberFolderPermissions,
 * groupFolderPermissions); the library's owner and administrators set them.
 */
final class FolderPermissionRoutes {

    /** The keys a folder permission may hold (FolderPermissionsActivity). */
    private static final List<String> KEYS = Arrays.asList("file_list", "file_preview", "file_read",
            "file_upload", "file_write", "file_delete", "file_link", "file_sync", "admin");

    private FolderPermissionRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/1/file/get_member_permissions", Check.TOKEN, FolderPermissionRoutes::members);
        server.route("/1/file/get_group_permissions", Check.TOKEN, FolderPermissionRoutes::groups);
        server.route("/1/file/set_permission", Check.TOKEN, FolderPermissionRoutes::set);
    }

    private static Store.Library library(Call call) throws ApiError {
        int mountId = FileRoutes.mountId(call);
        for (Store.Library library : call.store.librariesOf(call.session.account)) {
            if (library.mountId == mountId && library.team != null) {
                return library;
            }
        }
        throw ApiError.api(403, 40301, "Not a member of this team library");
    }

    private static FileStore.Entry folder(Call call, Store.Library library) throws ApiError {
        String fullpath = call.require("fullpath");
        FileStore.Entry entry = call.store.files.get(library.mountId, fullpath.endsWith("/") ? fullpath : fullpath + "/");
        if (entry == null || !entry.dir) {
            throw ApiError.api(404, 40402, "No such folder: " + fullpath);
        }
        return entry;
    }

    private static boolean editable(Call call, Store.Library library) {
        String role = library.members.get(call.session.account.account);
        return "owner".equals(role) || "admin".equals(role);
    }

    /** The role's permissions that a folder permission holds, with listing. */
    private static List<String> ofRole(String role) {
        List<String> permissions = new ArrayList<>(Arrays.asList("file_list"));
        for (String permission : AccountRoutes.permissions(role)) {
            if (KEYS.contains(permission)) {
                permissions.add(permission);
            }
        }
        return permissions;
    }

    private static Object members(Call call) throws ApiError {
        Store.Library library = library(call);
        Map<Store.Account, List<String>> set = permissionsOf(call.store.contacts.memberFolderPermissions, folder(call, library));
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> member : library.members.entrySet()) {
            Store.Account account = call.store.findAccount(member.getKey());
            list.add(Json.obj("member_id", account.id, "member_name", account.name, "member_email", account.email,
                    // the owner keeps administering every folder
                    "disable_admin", "owner".equals(member.getValue()) ? 1 : 0,
                    "permissions", set.containsKey(account) ? set.get(account) : ofRole(member.getValue())));
        }
        return Json.obj("list", list, "editable", editable(call, library) ? 1 : 0);
    }

    private static Object groups(Call call) throws ApiError {
        Store.Library library = library(call);
        Map<Contacts.Department, List<String>> set = permissionsOf(call.store.contacts.groupFolderPermissions, folder(call, library));
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Contacts.Department, String> group : call.store.contacts.groupsOf(library).entrySet()) {
            list.add(Json.obj("group_id", group.getKey().id, "group_name", group.getKey().name, "disable_admin", 0,
                    "permissions", set.containsKey(group.getKey()) ? set.get(group.getKey()) : ofRole(group.getValue())));
        }
        return Json.obj("list", list, "editable", editable(call, library) ? 1 : 0);
    }

    /** permission: {"id": [keys]} for members (is_group 0) or departments of the library. */
    @SuppressWarnings("unchecked")
    private static Object set(Call call) throws ApiError {
        Store.Library library = library(call);
        if (!editable(call, library)) {
            throw ApiError.api(403, 40303, "Only the library's owner or an administrator may do this");
        }
        FileStore.Entry folder = folder(call, library);
        boolean group = "1".equals(call.param("is_group"));
        Map<String, Object> permission = Json.parseObjectOrEmpty(call.require("permission"));
        if (permission.isEmpty()) {
            throw ApiError.api(400, 40008, "Bad permission");
        }
        for (Map.Entry<String, Object> entry : permission.entrySet()) {
            List<String> keys = new ArrayList<>();
            for (Object key : entry.getValue() instanceof List ? (List<Object>) entry.getValue() : new ArrayList<>()) {
                if (!KEYS.contains(String.valueOf(key))) {
                    throw ApiError.api(400, 40008, "Bad permission: " + key);
                }
                keys.add(String.valueOf(key));
            }
            if (group) {
                Contacts.Department department = call.store.contacts.find(library.team, Integer.parseInt(entry.getKey()));
                if (department == null || !call.store.contacts.groupsOf(library).containsKey(department)) {
                    throw ApiError.api(404, 40402, "No such department in the library");
                }
                permissionsOf(call.store.contacts.groupFolderPermissions, folder).put(department, keys);
            } else {
                Store.Account account = null;
                for (String name : library.members.keySet()) {
                    if (String.valueOf(call.store.findAccount(name).id).equals(entry.getKey())) {
                        account = call.store.findAccount(name);
                    }
                }
                if (account == null) {
                    throw ApiError.api(404, 40401, "No such member in the library");
                }
                permissionsOf(call.store.contacts.memberFolderPermissions, folder).put(account, keys);
            }
        }
        return Json.obj();
    }

    private static <T> Map<T, List<String>> permissionsOf(Map<FileStore.Entry, Map<T, List<String>>> all, FileStore.Entry folder) {
        if (!all.containsKey(folder)) {
            all.put(folder, new LinkedHashMap<T, List<String>>());
        }
        return all.get(folder);
    }
}
