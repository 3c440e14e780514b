/*
 * Null-safe emptiness checks for text. Text made only of whitespace counts as empty, so a blank
 * field or image URL is treated like a missing one.
 */
package com.garvirel.core.util;

public class StringUtil {

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean notNullOrEmpty(CharSequence text) {
        return !isNullOrEmpty(text);
    }
}
