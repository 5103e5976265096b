package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Libraries of a team: the default logos and storage points offered on create, creating one,
 * its info, renaming it or changing its logo or description, quitting and deleting it; and the
 * account's shortcuts (libraries pinned to the top of the list).
 */
final class LibraryRoutes {

    /** Values of the default logos; each has the URL /logo/{value}.png. */
    static final List<String> LOGOS = Arrays.asList("blue", "green", "orange");
    /** Storage points: storage_point, then name. */
    static final List<String[]> STORAGE_POINTS = Arrays.asList(
            new String[]{"main", "Main storage"}, new String[]{"archive", "Archive storage"});

    private LibraryRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/1/library/logos", Check.TOKEN, LibraryRoutes::logos);
        server.route("/1/library/servers", Check.TOKEN, LibraryRoutes::storagePoints);
        server.route("/1/library/create", Check.TOKEN, LibraryRoutes::create);
        server.route("/1/library/info", Check.TOKEN, LibraryRoutes::info);
        server.route("/1/library/update", Check.TOKEN, LibraryRoutes::update);
        server.route("/1/library/quit", Check.TOKEN, LibraryRoutes::quit);
        server.route("/1/library/delete", Check.TOKEN, LibraryRoutes::delete);
        server.route("/2/member/get_shortcuts", Check.TOKEN,
                call -> Json.obj("list", call.session.account.shortcuts));
        server.route("/1/member/add_shortcut", Check.TOKEN, LibraryRoutes::addShortcut);
        server.route("/1/member/del_shortcut", Check.TOKEN, LibraryRoutes::delShortcut);
    }

    private static String logoUrl(Call call, String value) {
        return call.baseUrl() + "/logo/" + value + ".png";
    }

    private static Object logos(Call call) {
        List<Object> list = new ArrayList<>();
        for (String value : LOGOS) {
            list.add(Json.obj("value", value, "url", logoUrl(call, value), "description", value));
        }
        return Json.obj("list", list);
    }

    private static Object storagePoints(Call call) throws ApiError {
        team(call, call.require("ent_id"));
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < STORAGE_POINTS.size(); i++) {
            list.add(Json.obj("id", i + 1, "storage_point", STORAGE_POINTS.get(i)[0], "name", STORAGE_POINTS.get(i)[1]));
        }
        return Json.obj("list", list);
    }

    private static Object create(Call call) throws ApiError {
        Store.Account account = call.session.account;
        Store.Team team = team(call, call.require("ent_id"));
        if (!account.account.equals(team.admin)) {
            throw ApiError.api(403, 40302, "Only the team's admin may create libraries");
        }
        String name = call.require("name").trim();
        refuseTakenName(team, null, name);
        boolean knownPoint = false;
        for (String[] point : STORAGE_POINTS) {
            knownPoint |= point[0].equals(call.param("storage_point"));
        }
        if (!knownPoint || (!call.param("logo").isEmpty() && !LOGOS.contains(call.param("logo")))) {
            throw ApiError.api(400, 40011, "Unknown storage point or logo");
        }
        Store.Library library = call.store.newLibrary(name, team, account, Store.now());
        library.description = call.param("description");
        library.storagePoint = call.param("storage_point");
        library.logo = call.param("logo").isEmpty() ? "" : logoUrl(call, call.param("logo"));
        library.members.put(account.account, "owner");
        team.libraries.add(library);
        return AccountRoutes.mount(call.store, library, "owner");
    }

    private static Object info(Call call) throws ApiError {
        Store.Library library = library(call, call.param("mount_id"), call.param("org_id"));
        return AccountRoutes.mount(call.store, library, library.members.get(call.session.account.account));
    }

    /** One of name, logo (a default logo's value) or description; owners and admins only. */
    private static Object update(Call call) throws ApiError {
        Store.Library library = library(call, "", call.require("org_id"));
        String role = library.members.get(call.session.account.account);
        if (!"owner".equals(role) && !"admin".equals(role)) {
            throw ApiError.api(403, 40303, "No permission to change this library");
        }
        if (call.params.containsKey("name")) {
            String name = call.require("name").trim();
            if (library.team != null) {
                refuseTakenName(library.team, library, name);
            }
            library.name = name;
        }
        if (call.params.containsKey("logo")) {
            if (!LOGOS.contains(call.param("logo"))) {
                throw ApiError.api(400, 40011, "Unknown logo");
            }
            library.logo = logoUrl(call, call.param("logo"));
        }
        if (call.params.containsKey("description")) {
            library.description = call.param("description");
        }
        return AccountRoutes.mount(call.store, library, role);
    }

    /** A name another library of the team has is refused. */
    private static void refuseTakenName(Store.Team team, Store.Library library, String name) throws ApiError {
        for (Store.Library other : team.libraries) {
            if (other != library && other.name.equals(name)) {
                throw ApiError.api(400, 40010, "A library of this name exists");
            }
        }
    }

    private static Object quit(Call call) throws ApiError {
        Store.Library library = library(call, "", call.require("org_id"));
        if ("owner".equals(library.members.get(call.session.account.account))) {
            throw ApiError.api(403, 40304, "The owner cannot quit the library");
        }
        library.members.remove(call.session.account.account);
        dropShortcuts(call.session.account, library);
        return Json.obj();
    }

    private static Object delete(Call call) throws ApiError {
        Store.Library library = library(call, "", call.require("org_id"));
        if (library.team == null || !"owner".equals(library.members.get(call.session.account.account))) {
            throw ApiError.api(403, 40305, "Only the owner may delete the library");
        }
        library.team.libraries.remove(library);
        for (Store.Account account : call.store.accounts) {
            dropShortcuts(account, library);
        }
        return Json.obj();
    }

    private static Object addShortcut(Call call) throws ApiError {
        Map<String, Object> shortcut = shortcut(call);
        for (Map<String, Object> pinned : call.session.account.shortcuts) {
            if (pinned.get("type").equals(shortcut.get("type")) && pinned.get("value").equals(shortcut.get("value"))) {
                return pinned;
            }
        }
        call.session.account.shortcuts.add(0, shortcut);
        return shortcut;
    }

    private static Object delShortcut(Call call) throws ApiError {
        Map<String, Object> shortcut = shortcut(call);
        Iterator<Map<String, Object>> it = call.session.account.shortcuts.iterator();
        while (it.hasNext()) {
            Map<String, Object> pinned = it.next();
            if (pinned.get("type").equals(shortcut.get("type")) && pinned.get("value").equals(shortcut.get("value"))) {
                it.remove();
                return pinned;
            }
        }
        throw ApiError.api(404, 40401, "No such shortcut");
    }

    /** type 2: a library by mount id, which the account must see; type 1: a favorite id. */
    private static Map<String, Object> shortcut(Call call) throws ApiError {
        int type = Integer.parseInt(call.require("type"));
        int value = Integer.parseInt(call.require("value"));
        if (type == 2) {
            library(call, String.valueOf(value), "");
        }
        return Json.obj("type", type, "value", value, "dateline", Store.now());
    }

    private static void dropShortcuts(Store.Account account, Store.Library library) {
        Iterator<Map<String, Object>> it = account.shortcuts.iterator();
        while (it.hasNext()) {
            Map<String, Object> pinned = it.next();
            if (pinned.get("type").equals(2) && pinned.get("value").equals(library.mountId)) {
                it.remove();
            }
        }
    }

    private static Store.Team team(Call call, String entId) throws ApiError {
        for (Store.Team team : call.store.teamsOf(call.session.account)) {
            if (String.valueOf(team.id).equals(entId)) {
                return team;
            }
        }
        throw ApiError.api(403, 40301, "Not a member of this team");
    }

    /** The library with the mount id (or else org id) among those the account sees. */
    private static Store.Library library(Call call, String mountId, String orgId) throws ApiError {
        for (Store.Library library : call.store.librariesOf(call.session.account)) {
            if (mountId.isEmpty() ? String.valueOf(library.orgId).equals(orgId) : String.valueOf(library.mountId).equals(mountId)) {
                return library;
            }
        }
        throw ApiError.api(404, 40402, "No such library");
    }
}
