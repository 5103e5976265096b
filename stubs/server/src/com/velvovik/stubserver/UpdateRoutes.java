package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;
import com.velvovik.stubserver.StandInServer.Response;

/**
 * The update check (YKHttpEngine.checkVersionSync): the release of app "n" when it is newer than
 * the caller's version "v", else 304; and the release's file at the address it hands out.
 */
final class UpdateRoutes {

    private UpdateRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/update/app", Check.NONE, UpdateRoutes::update);
        server.route("/download/*", Check.NONE, UpdateRoutes::download);
    }

    private static Object update(Call call) throws ApiError {
        Store.App app = call.store.apps.get(call.require("n"));
        if (app == null) {
            throw ApiError.api(404, 40403, "No such app");
        }
        if (compareVersions(app.version, call.param("v")) <= 0) {
            return Response.empty(304);
        }
        String url = app.url.startsWith("/") ? call.baseUrl() + app.url : app.url;
        return Json.obj("version", app.version,
                "url", url,
                "filename", app.filename,
                "memo", app.memo,
                "filehash", FileStore.sha1(app.bytes),
                "filesize", app.bytes.length);
    }

    private static Object download(Call call) throws ApiError {
        for (Store.App app : call.store.apps.values()) {
            if (app.url.equals(call.path)) {
                return new Response("application/vnd.android.package-archive", app.bytes, 200);
            }
        }
        throw ApiError.api(404, 40403, "No such app");
    }

    /** Dotted numbers compared part by part: "1.0.10" is newer than "1.0.9". */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? parse(pa[i]) : 0;
            int nb = i < pb.length ? parse(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
