package com.tencent.tme.live.data;

import com.tencent.tme.live.danmu.DanmuView;
import com.tencent.tme.live.source.DanmuDataSource;

/**
 * DanmuView's data source: its items are added live, so it brings no items of its own.
 */
public class DanmuDataSourceImpl extends DanmuDataSource {
    public final DanmuView danmuView;

    public DanmuDataSourceImpl(DanmuView danmuView) {
        this.danmuView = danmuView;
    }
}
