package com.zenrilin.qhny.util;

/**
 * Decodes the server's Message texts, which come Unicode-escaped the way JavaScript's escape()
 * writes them: %uXXXX for a UTF-16 unit, %XX for a byte-sized character.
 */
public class EscapeUtils {

    /**
     * JavaScript unescape(): %uXXXX and %XX become their characters; anything else, including a
     * '%' not followed by hex digits, is kept as it is.
     */
    public static String unescape(String src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            char ch = src.charAt(i);
            if (ch == '%') {
                if (i + 6 <= src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
                    sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                }
                if (i + 3 <= src.length() && isHex(src, i + 1, 2)) {
                    sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
                    i += 3;
                    continue;
                }
            }
            sb.append(ch);
            i++;
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from, int count) {
        for (int k = from; k < from + count; k++) {
            if (Character.digit(s.charAt(k), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
