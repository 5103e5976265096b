/*
 * Hashes the whole string in one digest call, then writes each of the 20 resulting bytes as two
 * hex digits.
 */
package com.velvovik.library.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest of a string's UTF-8 bytes, as 40 lower-case hex characters.
 */
public class SHA1 {

    public static String hex_sha1(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
