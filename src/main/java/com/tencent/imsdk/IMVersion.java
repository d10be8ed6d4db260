package com.tencent.imsdk;

/**
 * Returns a fixed string literal, so the reported version changes only when this file changes.
 */
public class IMVersion {
    /**
     * retrieve sdk version
     *
     * @return String
     */
    public static String getVersion() {
        return "1.11.0";
    }
}
