package com.velvovik.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The document converter ("m-doc" in /1/account/servers): a socket.io endpoint (Engine.IO 3 over
 * a WebSocket, namespace /) that takes a file's extension, hash and download address signed with
 * the converter's key, fetches the bytes and keeps them as the file's PDF (the stand-in reader
 * opens any bytes as a one-page PDF), served at /doc/pdf; it answers with a "progress" event of
 * 100 and that address, or an "err" event.
 */
public class DocConverter {

    /** The extensions the account setting preview_format lists as documents. */
    static final List<String> DOC_TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf");

    /** The key the app signs its conversion requests with (handed out with the server). */
    public String key;
    /** The converted PDFs by file hash. */
    public final Map<String, byte[]> pdfs = new LinkedHashMap<>();
    private ServerSocket listener;
    private int httpPort;

    /** The port of the converter, started on first use. */
    synchronized int port(Store store, int httpPort) throws IOException {
        if (listener == null) {
            this.httpPort = httpPort;
            key = store.randomKey();
            listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            StandInServer.acceptEach(listener, this::serve);
        }
        return listener.getLocalPort();
    }

    synchronized void stop() {
        try {
            if (listener != null) {
                listener.close();
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** The account setting entry of the previewed document types. */
    static Object previewFormat() {
        return Json.obj("setting", "preview_format", "value", 1, "property", Json.write(Json.obj("doc", DOC_TYPES)));
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            String text = head.toString("ISO-8859-1");
            String wsKey = text.replaceAll("(?is).*\r\nSec-WebSocket-Key:\\s*([^\r]*)\r\n.*", "$1");
            String target = text.substring(text.indexOf(' ') + 1, text.indexOf(' ', text.indexOf(' ') + 1));
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((wsKey + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            ChatSocket.send(out, "0" + Json.write(Json.obj("sid", key + s.getPort(), "upgrades", new ArrayList<>(),
                    "pingInterval", 25000, "pingTimeout", 60000)));
            ChatSocket.send(out, "40");
            Map.Entry<String, Object> event = convert(query(target)).entrySet().iterator().next();
            ChatSocket.send(out, "42" + Json.write(Arrays.asList(event.getKey(), event.getValue())));
            while (in.read() >= 0) {
                // the app closes the connection once it has the address
            }
        } catch (Exception e) {
            // connection ended
        }
    }

    /** The event to send: progress with the PDF's address, or err. */
    private Map<String, Object> convert(Map<String, String> query) throws IOException {
        Map<String, String> signed = new LinkedHashMap<>();
        for (String name : new String[] {"ext", "filehash", "url"}) {
            signed.put(name, query.get(name));
        }
        Map<String, Object> event = new LinkedHashMap<>();
        if (!StandInServer.sign(signed, key, new ArrayList<String>()).equals(query.get("sign"))) {
            event.put("err", Json.obj("error_code", 40103, "error_msg", "Sign is wrong"));
            return event;
        }
        byte[] bytes;
        try (InputStream in = new URL(query.get("url")).openStream()) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                read.write(buffer, 0, n);
            }
            bytes = read.toByteArray();
        }
        synchronized (this) {
            pdfs.put(query.get("filehash"), bytes);
        }
        event.put("progress", Json.obj("progress", 100, "url", "http://127.0.0.1:" + httpPort + "/doc/pdf?filehash="
                + URLEncoder.encode(query.get("filehash"), "UTF-8")));
        return event;
    }

    private static Map<String, String> query(String target) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
