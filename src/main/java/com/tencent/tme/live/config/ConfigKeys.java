package com.tencent.tme.live.config;

import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.prefs.CacheKeys;

/**
 * Per-user preference keys, and the settings stored under them.
 */
public class ConfigKeys {
    public static String getKey(String name) {
        return CacheKeys.buildKey(name);
    }

    public static String buildKey(String name) {
        return CacheKeys.buildKey(name);
    }

    /** The danmaku opacity (stored 0-255) in percent, or def when none is stored. */
    public static int getAlphaPercent(int def) {
        int alpha = PrefsUtil.getInt2(getKey("live_danmu_alpha"), -1);
        return alpha < 0 ? def : alpha * 100 / 255;
    }

    /** The treasure-box watch time of the day, in seconds. */
    public static void saveCountTime(int seconds) {
        PrefsUtil.putInt2(getKey("reward_count_time"), seconds);
    }
}
