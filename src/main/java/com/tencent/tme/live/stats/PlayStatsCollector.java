package com.tencent.tme.live.stats;

/**
 * Times of the pop-up TV's playback: when it started, and when it first played.
 */
public class PlayStatsCollector {
    public long startTime = System.currentTimeMillis();
    public long firstPlayTime = 0;
}
