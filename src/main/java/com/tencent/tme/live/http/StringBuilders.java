/*
 * Joins three strings into a StringBuilder so callers can append more; a null argument appends
 * "null".
 */
package com.tencent.tme.live.http;

public final class StringBuilders {

    public static StringBuilder concat(String string1, String string2, String string3) {
        return new StringBuilder().append(string1).append(string2).append(string3);
    }

}
