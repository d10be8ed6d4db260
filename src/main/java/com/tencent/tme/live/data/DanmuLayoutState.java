package com.tencent.tme.live.data;

import com.tencent.tme.live.config.LayoutState;

/**
 * The layout state of DanmuView's danmaku.
 */
public class DanmuLayoutState extends LayoutState {
}
