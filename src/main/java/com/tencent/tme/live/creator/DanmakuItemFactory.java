/*
 * Builds new danmaku items for the renderer and makes only scrolling ones.
 */
package com.tencent.tme.live.creator;

import com.tencent.tme.live.config.DanmuScaleController;
import com.tencent.tme.live.entity.DanmakuItem;

/**
 * Makes danmaku items of a type; only scrolling items (type 1) are made.
 */
public class DanmakuItemFactory {
    public final DanmuScaleController displayConfig;

    public DanmakuItemFactory(DanmuScaleController displayConfig) {
        this.displayConfig = displayConfig;
    }

    /**
     * Returns null for any type other than TYPE_SCROLL; otherwise the item has DanmakuItem's
     * defaults plus the type.
     */
    public DanmakuItem createDanmaku(int type, DanmuScaleController config) {
        if (type != DanmuScaleController.TYPE_SCROLL) {
            return null;
        }
        DanmakuItem item = new DanmakuItem();
        item.type = type;
        return item;
    }
}
