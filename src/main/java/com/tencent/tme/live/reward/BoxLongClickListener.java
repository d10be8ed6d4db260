/*
 * Holds the adapter and the box captured when BoxAdapter inflates a row and registers this object
 * as the icon's long-click listener.
 */
package com.tencent.tme.live.reward;

import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.model.TreasureBoxBean;

public class BoxLongClickListener implements TMEImageView.OnTMELongClickListener {
    public final BoxAdapter adapter;
    public final TreasureBoxBean.TreasureBox box;
    public BoxLongClickListener(BoxAdapter adapter, TreasureBoxBean.TreasureBox box) {
        this.adapter = adapter;
        this.box = box;
    }
}
