/*
 * Parses numbers from the trimmed text of any object and falls back to a default on null or
 * unparsable input.
 */
package com.x1y9.app.util;

public class ParseUtils {
    public static float parseFloat(Object o) {
        // Unparsable or null input gives 0 instead of throwing.
        return toFloatOr(o, 0);
    }

    public static float parseFloatOr(Object o, float defaultValue) {
        try {
            return Float.parseFloat(trimOrNull(o.toString()));
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * " 42 " gives 42, while "4.2" is not an int and gives defaultValue.
     */
    public static int parseIntOr(Object o, int defaultValue) {
        try {
            return Integer.parseInt(trimOrNull(o.toString()));
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    private static String trimOrNull(String text) {
        return text == null ? text : text.trim();
    }

    // alias
    public static int toIntOr(Object o, int defaultValue) {
        return parseIntOr(o, defaultValue);
    }

    // alias
    public static float toFloatOr(Object o, float defaultValue) {
        return parseFloatOr(o, defaultValue);
    }
}
