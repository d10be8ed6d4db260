/*
 * Wraps a single private SharedPreferences file named "tme_live_file", opened lazily from the app
 * context and cached in a static field. While no context is available, reads return the given
 * default and writes are dropped without notice.
 */
package com.tencent.tme.live.emoji;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tme.live.config.AppConfig;

public class PrefsUtil {

    public static SharedPreferences prefs = null;

    public static SharedPreferences getPrefs() {
        if(prefs != null) {
            return prefs;
        }
        if(AppConfig.getContext() != null) {
            prefs = AppConfig.getContext().getSharedPreferences("tme_live_file", Context.MODE_PRIVATE);
            return prefs;
        }
        return null;
    }

    public static String getString2(String key, String defValue) {
        SharedPreferences prefs = getPrefs();
        if(prefs != null) {
            return prefs.getString(key, defValue);
        } else {
            return defValue;
        }
    }

    public static int getInt2(String key, int defValue) {
        SharedPreferences prefs = getPrefs();
        if(prefs != null) {
            return prefs.getInt(key, defValue);
        } else {
            return defValue;
        }
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        SharedPreferences prefs = getPrefs();
        if(prefs != null) {
            return prefs.getBoolean(key, defValue);
        } else {
            return defValue;
        }
    }

    public static void putInt2(String key, int value) {
        SharedPreferences prefs = getPrefs();
        if(prefs != null) {
            // apply updates memory at once and writes to disk in the background, so a failed write
            // is not reported to the caller.
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static void putString2(String key, String value) {
        SharedPreferences prefs = getPrefs();
        if(prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
