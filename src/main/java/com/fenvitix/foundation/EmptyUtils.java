/*
 * Null-safe emptiness checks for strings: null and "" both count as empty.
 */
package com.fenvitix.foundation;

public class EmptyUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNonEmpty(String str) {
        return !isEmpty(str);
    }
}
