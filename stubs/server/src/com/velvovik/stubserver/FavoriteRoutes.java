package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The account's favourites lists (FavoriteStore) and the files in them. */
final class FavoriteRoutes {

    private FavoriteRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/1/favorites/add_favorites", Check.TOKEN, FavoriteRoutes::create);
        server.route("/1/favorites/set_favorites", Check.TOKEN, FavoriteRoutes::update);
        server.route("/1/favorites/add_file", Check.TOKEN, FavoriteRoutes::addFile);
        server.route("/1/favorites/get_files", Check.TOKEN, FavoriteRoutes::files);
        server.route("/1/favorites/get_favorites", Check.TOKEN, FavoriteRoutes::favorites);
        server.route("/1/favorites/del_file", Check.TOKEN, FavoriteRoutes::delFile);
        server.route("/1/favorites/del_favorites", Check.TOKEN, FavoriteRoutes::delete);
    }

    /** The account's lists as the account info's "favorites" carries them: those it made, of type (null: any). */
    static List<Object> lists(Store store, Store.Account account, String type) {
        List<Object> result = new ArrayList<>();
        for (FavoriteStore.FavList list : store.favorites.listsOf(account)) {
            if (list.id != FavoriteStore.STARRED && (type == null || type.equals(String.valueOf(list.type)))) {
                result.add(list(list));
            }
        }
        return result;
    }

    private static Map<String, Object> list(FavoriteStore.FavList list) {
        return Json.obj("id", list.id, "name", list.name, "type", list.type, "color", list.color);
    }

    private static FavoriteStore.FavList find(Call call, String key) throws ApiError {
        FavoriteStore.FavList list = null;
        try {
            list = call.store.favorites.find(call.session.account, Integer.parseInt(call.require(key)));
        } catch (NumberFormatException e) {
            // not a list id
        }
        if (list == null) {
            throw ApiError.api(404, 40405, "No such favourites list");
        }
        return list;
    }

    private static Object create(Call call) throws ApiError {
        int type;
        try {
            type = Integer.parseInt(call.param("type"));
        } catch (NumberFormatException e) {
            type = 0;
        }
        return list(call.store.favorites.create(call.session.account, call.require("name"), call.param("color"), type));
    }

    private static Object update(Call call) throws ApiError {
        FavoriteStore.FavList list = find(call, "id");
        list.name = call.require("name");
        list.color = call.param("color");
        return list(list);
    }

    private static Object addFile(Call call) throws ApiError {
        FavoriteStore.FavList list = find(call, "fav_id");
        int mountId = FileRoutes.mountId(call);
        FileRoutes.role(call, mountId);
        FileStore.Entry entry = FileRoutes.existing(call, mountId, call.require("fullpath"));
        if (!list.files.contains(entry)) {
            list.files.add(entry);
        }
        return Json.obj();
    }

    /** The files of a list that are still in their library, each with the caller's permissions there. */
    private static Object files(Call call) throws ApiError {
        FavoriteStore.FavList list = find(call, "fav_id");
        List<Object> result = new ArrayList<>();
        for (FileStore.Entry e : list.files) {
            if (call.store.files.get(e.mountId, e.fullpath) == e) {
                FileRoutes.role(call, e.mountId);
                result.add(FileRoutes.entry(call.store, call.session.account, e));
            }
        }
        return Json.obj("count", result.size(), "list", result);
    }

    private static Object favorites(Call call) {
        return Json.obj("list", lists(call.store, call.session.account, call.params.get("type")));
    }

    private static Object delFile(Call call) throws ApiError {
        FavoriteStore.FavList list = find(call, "fav_id");
        int mountId = FileRoutes.mountId(call);
        String fullpath = call.require("fullpath");
        for (FileStore.Entry e : list.files) {
            if (e.mountId == mountId && e.fullpath.equals(fullpath)) {
                list.files.remove(e);
                return Json.obj();
            }
        }
        throw ApiError.api(404, 40402, "Not in this favourites list: " + fullpath);
    }

    /** Deletes one of the account's own lists, and its shortcut. */
    private static Object delete(Call call) throws ApiError {
        FavoriteStore.FavList list = find(call, "id");
        if (list.id == FavoriteStore.STARRED) {
            throw ApiError.api(403, 40302, "The starred files stay");
        }
        call.store.favorites.lists.remove(list);
        call.session.account.shortcuts.removeIf(pinned -> pinned.get("type").equals(1) && pinned.get("value").equals(list.id));
        return Json.obj();
    }

    /** Ids of the account's lists that hold the entry. */
    static List<Object> favoritesOf(Store store, Store.Account account, FileStore.Entry entry) {
        List<Object> ids = new ArrayList<>();
        for (FavoriteStore.FavList list : store.favorites.listsOf(account)) {
            if (list.files.contains(entry)) {
                ids.add(list.id);
            }
        }
        return ids;
    }
}
