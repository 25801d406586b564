package com.zenrilin.qhny.util;

/**
 * Text checks for form input and server values.
 */
public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True when s holds at least one non-whitespace character.
     */
    public static boolean hasText(String s) {
        return s != null && s.trim().length() > 0;
    }
}
