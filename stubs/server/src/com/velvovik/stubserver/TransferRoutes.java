package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;
import com.velvovik.stubserver.StandInServer.Response;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Uploads and downloads of file bytes, as net/UploadRunnable and DownloadRunnable call them:
 * create_file answers with the upload server (this one), which takes the bytes in ranges
 * (upload_init, upload_req, upload_part with a CRC32 of each part, upload_finish) and stores them
 * in the FileStore once they are all there and match the file hash; open and get_url_by_filehash
 * answer with a download address that serves the file's bytes (with Range).
 */
final class TransferRoutes {

    /** An upload announced by create_file, until its bytes are stored. */
    public static class Upload {
        public int mountId;
        public String fullpath;
        public String filehash;
        public long filesize;
        public String hash;
        public Store.Account member;
        public final ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    /** Uploads by path hash and by session, and download keys (mount id and file hash). */
    public static class Uploads {
        public final Map<String, Upload> byHash = new LinkedHashMap<>();
        public final Map<String, Upload> bySession = new LinkedHashMap<>();
        public final Map<String, Object[]> downloads = new LinkedHashMap<>();
    }

    private TransferRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/2/file/create_file", Check.TOKEN, Arrays.asList("filehash", "filesize"), TransferRoutes::createFile);
        server.route("/upload_init", Check.NONE, TransferRoutes::init);
        server.route("/upload_req", Check.NONE, call -> text(upload(call).received.size()));
        server.route("/upload_part", Check.NONE, TransferRoutes::part);
        server.route("/upload_finish", Check.NONE, TransferRoutes::finish);
        server.route("/upload_abort", Check.NONE, TransferRoutes::abort);
        server.route("/2/file/open", Check.TOKEN, TransferRoutes::open);
        server.route("/1/file/get_url_by_filehash", Check.TOKEN, TransferRoutes::urlByFilehash);
        server.route("/transfer/file", Check.NONE, TransferRoutes::serveFile);
    }

    private static Response text(Object value) {
        return new Response(200, "text/plain", String.valueOf(value));
    }

    private static String header(Call call, String name) {
        String value = call.headers.getFirst(name);
        return value == null ? "" : value;
    }

    /** The bytes of a version of the mount with that file hash, or null. */
    static byte[] bytesOf(Store store, int mountId, String filehash) {
        for (FileStore.Entry e : store.files.tree(mountId).values()) {
            for (FileStore.Version v : e.versions) {
                if (v.filehash.equals(filehash)) {
                    return v.bytes;
                }
            }
        }
        return null;
    }

    private static Object createFile(Call call) throws ApiError {
        int mountId = FileRoutes.mountId(call);
        FileRoutes.allow(call, mountId, "file_write");
        String fullpath = call.require("fullpath");
        String filehash = call.require("filehash");
        byte[] known = bytesOf(call.store, mountId, filehash);
        if (known != null) {
            // The server has these bytes: the file is made from them, nothing is sent.
            FileStore.Entry e = call.store.files.putFile(mountId, fullpath, known, call.session.account, Store.now());
            return Json.obj("state", 1, "hash", e.hash, "filehash", filehash, "fullpath", fullpath, "filesize", known.length);
        }
        Upload upload = new Upload();
        upload.mountId = mountId;
        upload.fullpath = fullpath;
        upload.filehash = filehash;
        upload.filesize = Long.parseLong(call.require("filesize"));
        FileStore.Entry existing = call.store.files.get(mountId, fullpath);
        upload.hash = existing != null ? existing.hash : FileStore.sha1((mountId + fullpath + call.store.randomKey()).getBytes(StandardCharsets.UTF_8));
        upload.member = call.session.account;
        call.store.uploads.byHash.put(upload.hash, upload);
        String[] host = call.host.split(":");
        return Json.obj("state", 0, "hash", upload.hash, "filehash", filehash, "fullpath", fullpath, "filesize", upload.filesize,
                "uploads", Arrays.asList(Json.obj("hostname", host[0], "port", host.length > 1 ? host[1] : "80")));
    }

    private static Object init(Call call) throws ApiError {
        if (call.store.session(header(call, "x-gk-token")) == null) {
            throw ApiError.api(401, 40101, "Token is missing, unknown or expired");
        }
        Upload upload = call.store.uploads.byHash.get(header(call, "x-gk-upload-pathhash"));
        if (upload == null || !upload.filehash.equals(header(call, "x-gk-upload-filehash"))) {
            throw ApiError.api(404, 40404, "No such upload");
        }
        String session = call.store.randomKey();
        call.store.uploads.bySession.put(session, upload);
        return Json.obj("session", session);
    }

    private static Upload upload(Call call) throws ApiError {
        Upload upload = call.store.uploads.bySession.get(header(call, "x-gk-upload-session"));
        if (upload == null) {
            throw ApiError.api(401, 40102, "No such upload session");
        }
        return upload;
    }

    private static Object part(Call call) throws ApiError {
        Upload upload = upload(call);
        String[] range = header(call, "x-gk-upload-range").split("-");
        long start = Long.parseLong(range[0]);
        int length = (int) (Long.parseLong(range[1]) - start + 1);
        if (start != upload.received.size() || length > call.body.length) {
            // Out of place or short: the app sends the range again from where the server is.
            return Response.json(409, Json.obj("expect", String.valueOf(upload.received.size())));
        }
        CRC32 crc = new CRC32();
        crc.update(call.body, 0, length);
        if (!String.valueOf(crc.getValue()).equals(header(call, "x-gk-upload-crc"))) {
            throw ApiError.api(400, 40004, "Bad part");
        }
        upload.received.write(call.body, 0, length);
        return Json.obj();
    }

    private static Object finish(Call call) throws ApiError {
        Upload upload = upload(call);
        byte[] bytes = upload.received.toByteArray();
        if (bytes.length != upload.filesize || !FileStore.sha1(bytes).equals(upload.filehash)) {
            throw ApiError.api(409, 40905, "The bytes do not match the file");
        }
        boolean isNew = call.store.files.get(upload.mountId, upload.fullpath) == null;
        FileStore.Entry e = call.store.files.putFile(upload.mountId, upload.fullpath, bytes, upload.member, Store.now());
        if (isNew) {
            e.hash = upload.hash;
        }
        call.store.uploads.bySession.remove(header(call, "x-gk-upload-session"));
        call.store.uploads.byHash.remove(upload.hash);
        return FileRoutes.entry(call.store, upload.member, e);
    }

    private static Object abort(Call call) throws ApiError {
        Upload upload = upload(call);
        call.store.uploads.bySession.remove(header(call, "x-gk-upload-session"));
        call.store.uploads.byHash.remove(upload.hash);
        return Json.obj();
    }

    /** A download address of the bytes of that version. */
    private static Object urls(Call call, int mountId, String filehash) {
        String key = call.store.randomKey();
        call.store.uploads.downloads.put(key, new Object[] {mountId, filehash});
        return Json.obj("urls", Arrays.asList(call.baseUrl() + "/transfer/file?key=" + key));
    }

    private static Object open(Call call) throws ApiError {
        int mountId = FileRoutes.mountId(call);
        FileRoutes.allow(call, mountId, "file_read");
        FileStore.Entry e = FileRoutes.existing(call, mountId, call.require("fullpath"));
        if (!call.param("log_act").isEmpty() || e.dir) {
            // The log of an open.
            return Json.obj();
        }
        return urls(call, mountId, e.current().filehash);
    }

    private static Object urlByFilehash(Call call) throws ApiError {
        int mountId = FileRoutes.mountId(call);
        FileRoutes.allow(call, mountId, "file_read");
        if (bytesOf(call.store, mountId, call.require("filehash")) == null) {
            throw ApiError.api(404, 40402, "No such file");
        }
        return urls(call, mountId, call.param("filehash"));
    }

    private static Object serveFile(Call call) throws ApiError {
        Object[] download = call.store.uploads.downloads.get(call.param("key"));
        if (download == null) {
            throw ApiError.api(404, 40402, "No such file");
        }
        byte[] bytes = bytesOf(call.store, (Integer) download[0], (String) download[1]);
        String range = header(call, "Range");
        if (range.startsWith("bytes=")) {
            int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
            return new Response("application/octet-stream", Arrays.copyOfRange(bytes, Math.min(start, bytes.length), bytes.length), 206);
        }
        return new Response("application/octet-stream", bytes, 200);
    }
}
