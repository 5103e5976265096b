package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Files and folders of a library (FileStore): listing, info, new folders, rename, delete, move,
 * copy, the recycle bin, versions, search, locks. Entries are sent with the keys FileData reads.
 */
final class FileRoutes {

    private FileRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/1/file/ls", Check.TOKEN, FileRoutes::ls);
        server.route("/2/file/info", Check.TOKEN, FileRoutes::info);
        server.route("/2/file/create_folder", Check.TOKEN, FileRoutes::createFolder);
        server.route("/1/file/rename", Check.TOKEN, FileRoutes::rename);
        server.route("/1/file/del", Check.TOKEN, FileRoutes::delete);
        server.route("/1/file/move", Check.TOKEN, call -> moveOrCopy(call, true));
        server.route("/1/file/copy", Check.TOKEN, call -> moveOrCopy(call, false));
        server.route("/1/file/recycle", Check.TOKEN, FileRoutes::recycle);
        server.route("/1/file/recover", Check.TOKEN, FileRoutes::recover);
        server.route("/1/file/del_completely", Check.TOKEN, FileRoutes::destroy);
        server.route("/1/file/create_file_link", Check.TOKEN, FileRoutes::link);
        server.route("/2/file/add_remark", Check.TOKEN, FileRoutes::addRemark);
        server.route("/2/file/remark", Check.TOKEN, FileRoutes::remarks);
        server.route("/2/file/search", Check.TOKEN, FileRoutes::search);
        server.route("/2/file/attribute", Check.TOKEN, FileRoutes::attribute);
        server.route("/2/file/history", Check.TOKEN, FileRoutes::history);
        server.route("/2/file/revert", Check.TOKEN, FileRoutes::revert);
        server.route("/1/file/lock", Check.TOKEN, FileRoutes::lock);
    }

    /** The library of mount_id that the caller may open, and the caller's role in it. */
    static String role(Call call, int mountId) throws ApiError {
        String role = roleOf(call.store, call.session.account, mountId);
        if (role == null) {
            throw ApiError.api(403, 40301, "Not a member of this library");
        }
        return role;
    }

    /** The account's role in the library of mount_id, or null. */
    static String roleOf(Store store, Store.Account account, int mountId) {
        for (Store.Library library : store.librariesOf(account)) {
            if (library.mountId == mountId) {
                return library.members.get(account.account);
            }
        }
        return null;
    }

    static int mountId(Call call) throws ApiError {
        try {
            return Integer.parseInt(call.require("mount_id"));
        } catch (NumberFormatException e) {
            throw ApiError.api(400, 40002, "Bad mount_id");
        }
    }

    /** Fails unless the caller's role holds permission. */
    static void allow(Call call, int mountId, String permission) throws ApiError {
        if (!AccountRoutes.permissions(role(call, mountId)).contains(permission)) {
            throw ApiError.api(403, 40302, "No permission: " + permission);
        }
    }

    static FileStore.Entry existing(Call call, int mountId, String fullpath) throws ApiError {
        FileStore.Entry entry = call.store.files.get(mountId, fullpath);
        if (entry == null) {
            throw ApiError.api(404, 40402, "No such file: " + fullpath);
        }
        return entry;
    }

    /**
     * One entry as FileData reads it, as the viewer sees it: lock 2 when the viewer locked it, 1
     * when another member did; the viewer's permissions there and lists holding it.
     */
    static Map<String, Object> entry(Store store, Store.Account viewer, FileStore.Entry e) {
        FileStore.Version version = e.current();
        return Json.obj("mount_id", e.mountId,
                "hash", e.hash,
                "filehash", version == null ? "" : version.filehash,
                "filesize", version == null ? 0 : version.size,
                "fullpath", e.fullpath,
                "filename", e.name(),
                "dir", e.dir ? 1 : 0,
                "last_dateline", e.dateline,
                "last_member_id", e.member == null ? 0 : e.member.id,
                "last_member_name", e.member == null ? "" : e.member.name,
                "create_member_id", e.creator == null ? 0 : e.creator.id,
                "create_dateline", e.createDateline,
                "create_member_name", e.creator == null ? "" : e.creator.name,
                "lock", e.lockedBy == null ? 0 : e.lockedBy == viewer ? 2 : 1,
                "property", Json.obj("permisson", AccountRoutes.permissions(roleOf(store, viewer, e.mountId))),
                "favorites", FavoriteRoutes.favoritesOf(store, viewer, e));
    }

    static List<Object> entries(Call call, List<FileStore.Entry> list) {
        List<Object> result = new ArrayList<>();
        for (FileStore.Entry e : list) {
            result.add(entry(call.store, call.session.account, e));
        }
        return result;
    }

    private static Object ls(Call call) throws ApiError {
        int mountId = mountId(call);
        String role = role(call, mountId);
        String folder = call.param("fullpath");
        // A folder may be named with or without its trailing slash.
        if (!folder.isEmpty() && !folder.endsWith("/")) {
            folder += "/";
        }
        if (!folder.isEmpty()) {
            existing(call, mountId, folder);
        }
        List<FileStore.Entry> list = new ArrayList<>();
        for (FileStore.Entry e : call.store.files.list(mountId, folder)) {
            if (e.dir || !"1".equals(call.param("dir"))) {
                list.add(e);
            }
        }
        return Json.obj("count", list.size(), "list", entries(call, list), "permisson", AccountRoutes.permissions(role));
    }

    private static Object info(Call call) throws ApiError {
        int mountId = mountId(call);
        role(call, mountId);
        FileStore.Entry e = call.param("fullpath").isEmpty() ? Reminds.byHash(call.store.files, mountId, "", call.require("hash"))
                : existing(call, mountId, call.require("fullpath"));
        if (e == null) {
            throw ApiError.api(404, 40401, "No such file");
        }
        return entry(call.store, call.session.account, e);
    }

    private static Object createFolder(Call call) throws ApiError {
        int mountId = mountId(call);
        allow(call, mountId, "file_write");
        String fullpath = call.require("fullpath");
        if (call.store.files.get(mountId, fullpath) != null) {
            throw ApiError.api(409, 40901, "A file of this name is there");
        }
        FileStore.Entry e = call.store.files.addFolder(mountId, fullpath, call.session.account, Store.now());
        return Json.obj("hash", e.hash, "fullpath", e.fullpath, "state", 1);
    }

    private static Object rename(Call call) throws ApiError {
        int mountId = mountId(call);
        allow(call, mountId, "file_write");
        FileStore.Entry e = existing(call, mountId, call.require("fullpath"));
        String newPath = FileStore.parentOf(e.fullpath) + call.require("newname") + (e.dir ? "/" : "");
        if (call.store.files.get(mountId, newPath) != null) {
            throw ApiError.api(409, 40901, "A file of this name is there");
        }
        e = call.store.files.move(mountId, e.fullpath, mountId, newPath);
        e.dateline = Store.now();
        e.member = call.session.account;
        return Json.obj("hash", e.hash, "fullpath", e.fullpath, "state", 1);
    }

    /** The "|"-separated fullpaths of the call, each one there. */
    private static List<String> paths(Call call, int mountId) throws ApiError {
        List<String> paths = Arrays.asList(call.require("fullpaths").split("\\|"));
        for (String path : paths) {
            existing(call, mountId, path);
        }
        return paths;
    }

    private static Object delete(Call call) throws ApiError {
        int mountId = mountId(call);
        allow(call, mountId, "file_delete");
        for (String path : paths(call, mountId)) {
            call.store.files.delete(mountId, path, call.session.account, Store.now());
        }
        return Json.obj();
    }

    private static Object moveOrCopy(Call call, boolean move) throws ApiError {
        int mountId = mountId(call);
        allow(call, mountId, move ? "file_delete" : "file_read");
        int target;
        try {
            target = Integer.parseInt(call.require("target_mount_id"));
        } catch (NumberFormatException e) {
            throw ApiError.api(400, 40002, "Bad target_mount_id");
        }
        allow(call, target, "file_write");
        String folder = call.param("target_fullpath");
        if (!folder.isEmpty() && !folder.endsWith("/")) {
            folder += "/";
        }
        if (!folder.isEmpty()) {
            existing(call, target, folder);
        }
        List<String> paths = paths(call, mountId);
        for (String path : paths) {
            String name = existing(call, mountId, path).name() + (path.endsWith("/") ? "/" : "");
            if (call.store.files.get(target, folder + name) != null
                    || (target == mountId && (folder + name).startsWith(path))) {
                throw ApiError.api(409, 40901, "Cannot put " + name + " there");
            }
        }
        for (String path : paths) {
            String name = call.store.files.get(mountId, path).name() + (path.endsWith("/") ? "/" : "");
            if (move) {
                call.store.files.move(mountId, path, target, folder + name);
            } else {
                call.store.files.copy(mountId, path, target, folder + name, call.session.account, Store.now());
            }
        }
        return Json.obj();
    }

    private static Object recycle(Call call) throws ApiError {
        int mountId = mountId(call);
        allow(call, mountId, "file_recycle");
        // The bin lists what was deleted as such: a folder, not the files it held.
        List<FileStore.Entry> list = new ArrayList<>();
        List<FileStore.Entry> bin = call.store.files.recycleBin(mountId);
        for (FileStore.Entry e : bin) {
            boolean inFolder = false;
            for (FileStore.Entry other : bin) {
                inFolder |= other != e && other.dir && e.fullpath.startsWith(other.fullpath);
            }
            if (!inFolder) {
                list.add(e);
            }
        }
        return Json.obj("count", list.size(), "list", entries(call, list), "permisson", AccountRoutes.permissions(role(call, mountId)));
    }

    private static Object recover(Call call) throws ApiError {
        int mountId = mountId(call);
        allow(call, mountId, "file_recycle");
        for (String path : call.require("fullpaths").split("\\|")) {
            if (call.store.files.get(mountId, path) != null || !call.store.files.recover(mountId, path)) {
                throw ApiError.api(409, 40903, "Cannot recover " + path);
            }
        }
        return Json.obj();
    }

    private static Object destroy(Call call) throws ApiError {
        int mountId = mountId(call);
        allow(call, mountId, "file_delete_com");
        for (String path : call.require("fullpaths").split("\\|")) {
            call.store.files.destroy(mountId, path);
        }
        return Json.obj();
    }

    /** A folder with the number of folders and files under it. */
    private static Object attribute(Call call) throws ApiError {
        int mountId = mountId(call);
        role(call, mountId);
        FileStore.Entry folder = existing(call, mountId, call.require("fullpath"));
        int folders = 0;
        int files = 0;
        for (FileStore.Entry e : call.store.files.subtree(mountId, folder.fullpath)) {
            if (e != folder) {
                if (e.dir) {
                    folders++;
                } else {
                    files++;
                }
            }
        }
        Map<String, Object> result = entry(call.store, call.session.account, folder);
        result.put("folder_count", folders);
        result.put("file_count", files);
        return result;
    }

    /** The versions of a file, newest first. */
    private static Object history(Call call) throws ApiError {
        int mountId = mountId(call);
        allow(call, mountId, "file_history");
        FileStore.Entry e = existing(call, mountId, call.require("fullpath"));
        List<Object> list = new ArrayList<>();
        for (int i = e.versions.size() - 1; i >= 0; i--) {
            FileStore.Version v = e.versions.get(i);
            list.add(Json.obj("hid", v.hid, "hash", e.hash, "fullpath", e.fullpath, "filehash", v.filehash,
                    "filesize", v.size, "dir", 0, "mount_id", mountId, "dateline", v.dateline,
                    "act_name", i == 0 ? "Add" : "Edit",
                    "member_id", v.member == null ? 0 : v.member.id,
                    "member_name", v.member == null ? "" : v.member.name));
        }
        return Json.obj("count", list.size(), "list", list);
    }

    /** Makes an older version the file's content again, as a new version. */
    private static Object revert(Call call) throws ApiError {
        int mountId = mountId(call);
        allow(call, mountId, "file_write");
        FileStore.Entry e = existing(call, mountId, call.require("fullpath"));
        for (FileStore.Version v : e.versions) {
            if (v.hid.equals(call.require("hid"))) {
                call.store.files.putFile(mountId, e.fullpath, v.bytes, call.session.account, Store.now());
                return Json.obj();
            }
        }
        throw ApiError.api(404, 40404, "No such version");
    }

    /** In the library of mount_id, or (mount_id 0) in all the caller's libraries, each entry with its permissions. */
    private static Object search(Call call) throws ApiError {
        int mountId = mountId(call);
        if (mountId == 0) {
            List<FileStore.Entry> found = new ArrayList<>();
            for (Store.Library library : call.store.librariesOf(call.session.account)) {
                found.addAll(call.store.files.search(library.mountId, call.require("keyword")));
            }
            return Json.obj("count", found.size(), "list", entries(call, found));
        }
        String role = role(call, mountId);
        List<FileStore.Entry> found = call.store.files.search(mountId, call.require("keyword"));
        return Json.obj("count", found.size(), "list", entries(call, found), "permisson", AccountRoutes.permissions(role));
    }

    /** lock: "lock" for the caller, or "unlock" by its locker or an administrator of the library. */
    private static Object lock(Call call) throws ApiError {
        int mountId = mountId(call);
        String role = role(call, mountId);
        FileStore.Entry e = existing(call, mountId, call.require("fullpath"));
        if ("lock".equals(call.require("lock"))) {
            allow(call, mountId, "file_write");
            if (e.lockedBy != null && e.lockedBy != call.session.account) {
                throw ApiError.api(409, 40906, "Locked by " + e.lockedBy.name);
            }
            e.lockedBy = call.session.account;
        } else if ("unlock".equals(call.param("lock"))) {
            if (e.lockedBy != null && e.lockedBy != call.session.account && !AccountRoutes.permissions(role).contains("admin")) {
                throw ApiError.api(403, 40302, "Locked by " + e.lockedBy.name);
            }
            e.lockedBy = null;
        } else {
            throw ApiError.api(400, 40002, "Bad lock");
        }
        return Json.obj();
    }

    /** A share link of a file or folder (sent without its trailing slash). */
    private static Object link(Call call) throws ApiError {
        int mountId = mountId(call);
        allow(call, mountId, "file_link");
        String path = call.require("fullpath");
        FileStore.Entry e = call.store.files.get(mountId, path);
        if (e == null) {
            e = existing(call, mountId, path + "/");
        }
        FileStore.Link link = new FileStore.Link();
        link.code = call.store.randomKey().substring(0, 12);
        link.entry = e;
        link.deadline = call.require("deadline");
        link.auth = call.require("auth");
        link.password = call.param("password");
        call.store.files.links.add(link);
        return Json.obj("link", call.baseUrl() + "/link/" + link.code);
    }

    private static Object addRemark(Call call) throws ApiError {
        int mountId = mountId(call);
        allow(call, mountId, "file_discuss");
        FileStore.Remark remark = new FileStore.Remark();
        remark.member = call.session.account;
        remark.message = call.require("message");
        remark.datelineMs = System.currentTimeMillis();
        FileStore.Entry file = existing(call, mountId, call.require("fullpath"));
        file.remarks.add(remark);
        Reminds.remark(call.store, mountId, file, remark.member, remark.message);
        return Json.obj();
    }

    /** A page of remarks, oldest first; start counts back from the newest. */
    private static Object remarks(Call call) throws ApiError {
        int mountId = mountId(call);
        allow(call, mountId, "file_discuss");
        List<FileStore.Remark> all = existing(call, mountId, call.require("fullpath")).remarks;
        int start = Integer.parseInt(call.param("start").isEmpty() ? "0" : call.param("start"));
        int size = Integer.parseInt(call.param("size").isEmpty() ? "20" : call.param("size"));
        int to = Math.max(0, all.size() - start);
        List<Object> list = new ArrayList<>();
        for (FileStore.Remark r : all.subList(Math.max(0, to - size), to)) {
            list.add(Json.obj("member_id", r.member.id, "member_name", r.member.name, "message", r.message,
                    "datelinems", r.datelineMs));
        }
        return Json.obj("count", all.size(), "list", list);
    }
}
