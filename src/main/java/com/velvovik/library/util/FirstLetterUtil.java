package com.velvovik.library.util;

import java.nio.charset.Charset;

/**
 * Turns a name into its first letters for sorting and filtering, one character per character of
 * the name: latin letters upper-cased, common Chinese characters (GB2312 level 1, which is ordered
 * by pinyin) replaced by the upper-case initial of their pinyin, anything else kept as it is.
 * For example "张三abc" gives "ZSABC".
 */
public class FirstLetterUtil {
    private static final Charset GB2312 = Charset.forName("GB2312");

    /**
     * GB2312 codes where each initial starts; the last entry ends level 1.
     */
    private static final int[] LETTER_STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    public static String getFirstLetter(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            sb.append(getLetter(name.charAt(i)));
        }
        return sb.toString();
    }

    private static char getLetter(char c) {
        if (c < 0x80) {
            return Character.toUpperCase(c);
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        if (code < LETTER_STARTS[0] || code >= LETTER_STARTS[LETTER_STARTS.length - 1]) {
            return c;
        }
        for (int i = LETTERS.length - 1; i >= 0; i--) {
            if (code >= LETTER_STARTS[i]) {
                return LETTERS[i];
            }
        }
        return c;
    }
}
