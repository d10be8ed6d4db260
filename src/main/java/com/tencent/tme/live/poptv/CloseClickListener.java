package com.tencent.tme.live.poptv;

import android.view.View;

/**
 * Closing the pop-up TV closes its screen.
 */
public class CloseClickListener implements View.OnClickListener {
    public final PopTVPanel panel;

    public CloseClickListener(PopTVPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.finishAll();
    }
}
