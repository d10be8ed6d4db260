package com.tencent.tme.live.core;

/**
 * The danmaku engine's timing.
 */
public class DanmuConfig {
    /** Time between two frames, in ms. */
    public long frameInterval = 16;
}
