package com.velvovik.library.util;

/**
 * Base64 encoding of raw bytes, handed on to android.util.Base64 (standard alphabet, no line
 * breaks).
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
