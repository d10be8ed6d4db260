package com.tencent.tme.live.entity;

/**
 * How long a danmaku item stays on screen, in ms.
 */
public class DanmakuDuration {
    public final long value;

    public DanmakuDuration(long value) {
        this.value = value;
    }
}
