/*
 * Unboxes an Integer, returning 0 for null instead of throwing.
 */
package com.tencent.tme.live.prefs;

public class IntUtils {
    public static int unboxOrZero(Integer value) {
        if (value == null) {
            return 0;
        }
        return value.intValue();
    }
}
