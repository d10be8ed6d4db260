/*
 * String storage backed by the SharedPreferences file "tme_live_ticket_file", opened lazily from
 * AppConfig.context and cached in prefs. Until a context is set, getPrefs returns null, getTicket
 * returns an empty string and putTicket drops the value without notice.
 */
package com.tencent.tme.live.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tme.live.config.AppConfig;

public class TicketStore {
    public static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        if (prefs != null) {
            return prefs;
        }
        Context context = AppConfig.context;
        if (context != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences sharedPreferences = context.getSharedPreferences("tme_live_ticket_file", 0);
            prefs = sharedPreferences;
            return sharedPreferences;
        }
        return null;
    }

    public static String getTicket(String key) {
        return getPrefs() != null ? getPrefs().getString(key, "") : "";
    }

    public static void putTicket(String key, String value) {
        if (getPrefs() != null) {
            getPrefs().edit().putString(key, value).apply();
        }
    }
}
