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
    }

    /** The account's lists as the account info's "favorites" carries them. */
    static List<Object> lists(Store store, Store.Account account) {
        List<Object> result = new ArrayList<>();
        for (FavoriteStore.FavList list : store.favorites.listsOf(account)) {
            result.add(list(list));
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
                Map<String, Object> file = FileRoutes.entry(e);
                file.put("property", Json.obj("permisson", AccountRoutes.permissions(FileRoutes.role(call, e.mountId))));
                file.put("favorites", favoritesOf(call, e));
                result.add(file);
            }
        }
        return Json.obj("count", result.size(), "list", result);
    }

    /** Ids of the caller's lists that hold the entry. */
    static List<Object> favoritesOf(Call call, FileStore.Entry entry) {
        List<Object> ids = new ArrayList<>();
        for (FavoriteStore.FavList list : call.store.favorites.listsOf(call.session.account)) {
            if (list.files.contains(entry)) {
                ids.add(list.id);
            }
        }
        return ids;
    }
}
