package com.velvovik.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** State of the account settings (SettingRoutes): avatars and the accounts that refuse new devices. */
public class Settings {

    /** Account id to the avatar image uploaded last. */
    public final Map<Integer, byte[]> avatars = new HashMap<>();
    /** Ids of the accounts on which devices not seen before may not log in. */
    public final Set<Integer> noNewDevices = new HashSet<>();

    /** The fields of a multipart/form-data body; a file part's bytes as an ISO-8859-1 string. */
    static void readMultipart(InputStream in, String type, Map<String, String> params) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, read);
        }
        String text = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            String value = part.substring(headerEnd + 4, part.length() - 2);
            params.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    part.substring(0, headerEnd).contains("filename=") ? value
                            : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
