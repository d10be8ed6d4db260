/*
 * Builds preference keys from seven underscore-joined parts, six AppConfig fields followed by the
 * name. It stores the game open id under such a key through TicketStore.
 */
package com.tencent.tme.live.prefs;

import java.util.Locale;

import com.tencent.tme.live.config.AppConfig;

public class CacheKeys {
    public static String buildKey(String name) {
        return String.format(Locale.getDefault(), "%s_%s_%s_%s_%s_%s_%s", AppConfig.region, AppConfig.userType, AppConfig.platform, AppConfig.channel, AppConfig.version, AppConfig.appId, name);
    }

    public static void saveGameOpenId(String openId) {
        String key = buildKey("game_openid");
        TicketStore.putTicket(key, openId);
    }
}
