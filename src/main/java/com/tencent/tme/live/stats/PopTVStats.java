package com.tencent.tme.live.stats;

/**
 * When the pop-up TV was last opened.
 */
public class PopTVStats {
    public static long openTimestamp = 0;
}
