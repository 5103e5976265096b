package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;
import com.velvovik.stubserver.StandInServer.Response;

/** The pictures the gallery loads: the file itself stands in for its big thumbnail. */
final class PreviewRoutes {

    private PreviewRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/index/thumb", Check.NONE, PreviewRoutes::thumb);
    }

    private static Object thumb(Call call) throws ApiError {
        int mountId = FileRoutes.mountId(call);
        String filehash = call.require("filehash");
        for (FileStore.Entry e : call.store.files.tree(mountId).values()) {
            if (!e.dir && e.current().filehash.equals(filehash)) {
                return new Response("application/octet-stream", e.current().bytes, 200);
            }
        }
        throw ApiError.api(404, 40402, "No such file: " + filehash);
    }
}
