/*
 * Checks text one character at a time against the ASCII digit range, so null, empty text, a sign,
 * a decimal point or non-ASCII digits all give false.
 */
package com.drateno.anti.utils;

public final class StringUtils {

    /**
     * True only for a non-empty run of the digits 0 to 9.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
