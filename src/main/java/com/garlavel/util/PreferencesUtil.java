/*
 * Keeps string values in one private SharedPreferences file. Every method opens that file through
 * getPrefs, so all reads and writes share one store and one key space.
 */
package com.garlavel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's own preferences: the version of the last complete resource extraction, and the
 * strings that the push handler keeps.
 */
public class PreferencesUtil {

    private static final String PREFS_NAME = "garlavel_cache";
    private static final String KEY_RES_VERSION = "res_version";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getResVersion(Context context) {
        // Returns an empty string when no version has been written, or after clearAllCache.
        return getPrefs(context).getString(KEY_RES_VERSION, "");
    }

    public static void writeCache(Context context, String resVersion) {
        getPrefs(context).edit().putString(KEY_RES_VERSION, resVersion).commit();
    }

    public static void clearAllCache(Context context) {
        // Wipes every key in the file, so the stored version and any strings from writeString go
        // together.
        getPrefs(context).edit().clear().commit();
    }

    public static String readString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void writeString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }
}
