package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;
import com.velvovik.stubserver.StandInServer.Response;

/**
 * Previewing files: the open log (which answers with the download address, as /2/file/open does
 * for downloads by path), the pictures the gallery loads (the file itself stands in for its big
 * thumbnail), the download address by filehash, and the bytes at that address.
 */
final class PreviewRoutes {

    private PreviewRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/2/file/open", Check.TOKEN, PreviewRoutes::open);
        server.route("/index/thumb", Check.NONE, PreviewRoutes::bytes);
        server.route("/1/file/get_url_by_filehash", Check.TOKEN, PreviewRoutes::urlByFilehash);
        server.route("/preview/bytes", Check.NONE, PreviewRoutes::bytes);
        server.route("/2/file/remark", Check.TOKEN, PreviewRoutes::remarks);
        server.route("/2/file/add_remark", Check.TOKEN, PreviewRoutes::addRemark);
        server.route("/1/file/create_file_link", Check.TOKEN, PreviewRoutes::createLink);
    }

    /** The file of the mount whose current version has filehash. */
    static FileStore.Entry byFilehash(Call call, int mountId, String filehash) throws ApiError {
        for (FileStore.Entry e : call.store.files.tree(mountId).values()) {
            if (!e.dir && e.current().filehash.equals(filehash)) {
                return e;
            }
        }
        throw ApiError.api(404, 40402, "No such file: " + filehash);
    }

    private static Object open(Call call) throws ApiError {
        int mountId = FileRoutes.mountId(call);
        FileRoutes.role(call, mountId);
        Previews.Open open = new Previews.Open();
        open.mountId = mountId;
        FileStore.Entry e = FileRoutes.existing(call, mountId, call.require("fullpath"));
        open.fullpath = e.fullpath;
        open.member = call.session.account;
        open.act = Integer.parseInt(call.param("log_act").isEmpty() ? "0" : call.param("log_act"));
        call.store.previews.opens.add(open);
        return Json.obj("urls", java.util.Arrays.asList(bytesUrl(call, mountId, e.current().filehash)));
    }

    static String bytesUrl(Call call, int mountId, String filehash) {
        return call.baseUrl() + "/preview/bytes?mount_id=" + mountId + "&filehash=" + filehash;
    }

    private static Object bytes(Call call) throws ApiError {
        FileStore.Entry e = byFilehash(call, FileRoutes.mountId(call), call.require("filehash"));
        return Response.bytes("application/octet-stream", e.current().bytes);
    }

    /** The address of the file's bytes (/preview/bytes). */
    private static Object urlByFilehash(Call call) throws ApiError {
        int mountId = FileRoutes.mountId(call);
        FileRoutes.role(call, mountId);
        String filehash = byFilehash(call, mountId, call.require("filehash")).current().filehash;
        return Json.obj("urls", java.util.Arrays.asList(bytesUrl(call, mountId, filehash)));
    }

    /** The file's remarks, oldest first, from start. */
    private static Object remarks(Call call) throws ApiError {
        int mountId = FileRoutes.mountId(call);
        FileRoutes.role(call, mountId);
        String fullpath = FileRoutes.existing(call, mountId, call.require("fullpath")).fullpath;
        java.util.List<Object> list = new java.util.ArrayList<>();
        for (Previews.Remark r : call.store.previews.remarks) {
            if (r.mountId == mountId && r.fullpath.equals(fullpath)) {
                list.add(Json.obj("member_id", r.member.id, "member_name", r.member.name,
                        "message", r.message, "datelinems", r.datelinems));
            }
        }
        int start = call.param("start").isEmpty() ? 0 : Integer.parseInt(call.param("start"));
        return Json.obj("count", list.size(), "list", list.subList(Math.min(start, list.size()), list.size()));
    }

    private static Object addRemark(Call call) throws ApiError {
        int mountId = FileRoutes.mountId(call);
        FileRoutes.role(call, mountId);
        Previews.Remark r = new Previews.Remark();
        r.mountId = mountId;
        r.fullpath = FileRoutes.existing(call, mountId, call.require("fullpath")).fullpath;
        r.member = call.session.account;
        r.message = call.require("message");
        r.datelinems = System.currentTimeMillis();
        call.store.previews.remarks.add(r);
        return Json.obj();
    }

    /** A share link of the file, with its deadline, rights and password as asked. */
    private static Object createLink(Call call) throws ApiError {
        int mountId = FileRoutes.mountId(call);
        FileRoutes.allow(call, mountId, "file_link");
        Previews.Link link = new Previews.Link();
        link.mountId = mountId;
        link.fullpath = FileRoutes.existing(call, mountId, call.require("fullpath")).fullpath;
        link.member = call.session.account;
        link.deadline = call.param("deadline");
        link.auth = call.param("auth");
        link.password = call.param("password");
        link.link = call.baseUrl() + "/link/" + (call.store.previews.links.size() + 1);
        call.store.previews.links.add(link);
        return Json.obj("link", link.link);
    }
}
