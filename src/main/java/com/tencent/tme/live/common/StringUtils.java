/*
 * Joins two strings with +, so a null argument appears as "null".
 */
package com.tencent.tme.live.common;

/**
 * String helpers.
 */
public class StringUtils {
    public static String concat(String first, String second) {
        return first + second;
    }
}
