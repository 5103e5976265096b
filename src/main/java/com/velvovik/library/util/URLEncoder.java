package com.velvovik.library.util;

import java.io.UnsupportedEncodingException;

/**
 * Percent-encodes a string as UTF-8. Spaces become "%20" rather than "+", so the result decodes
 * the same way in a query string and in a header such as x-gk-upload-filename.
 */
public class URLEncoder {

    public static String encodeUTF8(String s) {
        if (s == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
