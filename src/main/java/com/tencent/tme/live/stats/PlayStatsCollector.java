package com.tencent.tme.live.stats;

/**
 * Times of the pop-up TV's playback: when it first played.
 */
public class PlayStatsCollector {
    public long firstPlayTime = 0;
}
