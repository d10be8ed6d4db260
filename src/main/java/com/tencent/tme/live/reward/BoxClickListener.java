/*
 * Forwards a tap on a box icon to the owning dialog's handleReceiveEvent, passing the box that was
 * captured when BoxAdapter created the row.
 */
package com.tencent.tme.live.reward;

import android.view.View;

import com.tencent.tme.live.model.TreasureBoxBean;

public class BoxClickListener implements View.OnClickListener {

    public final BoxAdapter adapter;
    public final TreasureBoxBean.TreasureBox box;

    public BoxClickListener(BoxAdapter adapter, TreasureBoxBean.TreasureBox box) {
        this.adapter = adapter;
        this.box = box;
    }

    @Override
    public void onClick(View v) {
        adapter.rewardDialog.handleReceiveEvent(box);
    }
}
