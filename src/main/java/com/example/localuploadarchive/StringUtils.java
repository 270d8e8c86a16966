/*
 * A single check for text that is null or blank.
 */
package com.example.localuploadarchive;

public class StringUtils {
    /**
     * True for null, an empty string or one of white space only.
     */
    public static boolean isSpace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
