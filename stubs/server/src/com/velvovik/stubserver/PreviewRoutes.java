package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;
import com.velvovik.stubserver.StandInServer.Response;

import java.io.IOException;
import java.util.Collections;

/**
 * The pictures the gallery loads (the file itself stands in for its big thumbnail), and the
 * document converter's address (DocConverter) and the PDFs it made.
 */
final class PreviewRoutes {

    private PreviewRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/index/thumb", Check.NONE, PreviewRoutes::thumb);
        server.route("/doc/pdf", Check.NONE, PreviewRoutes::pdf);
    }

    /** The converter ("m-doc" server) with the key its requests are signed with. */
    static Object docServers(Call call) {
        int port;
        try {
            port = call.store.docs.port(call.store, Integer.parseInt(call.host.substring(call.host.lastIndexOf(':') + 1)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Collections.singletonList(Json.obj("hostname", "127.0.0.1", "port", String.valueOf(port),
                "path", "", "https", "0", "sign", call.store.docs.key));
    }

    private static Object pdf(Call call) throws ApiError {
        byte[] bytes;
        synchronized (call.store.docs) {
            bytes = call.store.docs.pdfs.get(call.require("filehash"));
        }
        if (bytes == null) {
            throw ApiError.api(404, 40402, "Not converted: " + call.param("filehash"));
        }
        return new Response("application/pdf", bytes, 200);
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
