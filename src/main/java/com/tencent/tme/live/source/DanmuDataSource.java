package com.tencent.tme.live.source;

import com.tencent.tme.live.core.DanmuConfig;

/**
 * Where the danmaku engine gets its items and, when it has one, its timing.
 */
public class DanmuDataSource {
    public DanmuConfig danmuConfig;
}
