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

    /** The stored danmaku opacity (0-255), or def. */
    public static int getAlphaDefault(int def) {
        return PrefsUtil.getInt2(getKey("live_danmu_alpha"), def);
    }

    /** The stored danmaku text size (dp), or def. */
    public static int getSizeDefault(int def) {
        return PrefsUtil.getInt2(getKey("live_danmu_size"), def);
    }

    /** The stored danmaku show type (0 full, 1 upper, 2 lower), or def. */
    public static int getShowTypeDefault(int def) {
        return PrefsUtil.getInt2(getKey("live_danmu_show_type"), def);
    }

    /** The treasure-box watch time of the day, in seconds. */
    public static void saveCountTime(int seconds) {
        PrefsUtil.putInt2(getKey("reward_count_time"), seconds);
    }
}
