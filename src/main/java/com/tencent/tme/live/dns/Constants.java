/*
 * Holds DEFAULT_CODE, a shared integer constant set to 0 in the static initializer.
 */
package com.tencent.tme.live.dns;

public class Constants {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
        "0123456789abcdef".toCharArray();
    }
}
