package com.tencent.tme.live.poptv;

import android.view.View;

/**
 * Opens the main TV page from the pop-up TV.
 */
public class JumpClickListener implements View.OnClickListener {
    public final PopTVPanel panel;

    public JumpClickListener(PopTVPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        PopTVPanel.jumpToMainTVPage(panel, false);
    }
}
