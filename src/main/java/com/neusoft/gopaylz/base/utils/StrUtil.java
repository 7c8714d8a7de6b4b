/*
 * Null-safe string helpers: a blank string is null or only whitespace, and mask hides the middle
 * of a string for display.
 */
package com.neusoft.gopaylz.base.utils;

public class StrUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** 13807721234 -> 138****1234. */
    public static String getMaskedMobileNo(String mobile) {
        return mask(mobile, 3, 4);
    }

    /** Keeps the first {@code head} and last {@code tail} characters and stars the rest. */
    static String mask(String s, int head, int tail) {
        if (s == null) {
            return "";
        }
        // A string no longer than head+tail is returned unmasked: "1234567" with 3 and 4 stays as
        // it is.
        if (s.length() <= head + tail) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.substring(0, head));
        // One star replaces each hidden character, so the length is kept: 11 digits with 3 and 4
        // give 4 stars.
        for (int i = head; i < s.length() - tail; i++) {
            b.append('*');
        }
        return b.append(s.substring(s.length() - tail)).toString();
    }
}
