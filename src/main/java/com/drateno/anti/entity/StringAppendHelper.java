/*
 * Appends two strings to the caller's builder and returns the builder's whole content, including
 * earlier text.
 */
package com.drateno.anti.entity;

public final class StringAppendHelper {

    public static String appendTwo(StringBuilder stringBuilder, String first, String second) {
        return stringBuilder.append(first).append(second).toString();
    }
}
