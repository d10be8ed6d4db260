package com.tencent.tme.live.poptv;

import android.view.View;
import android.view.ViewGroup;

/**
 * Ends the pop-up TV once the main TV page has taken over: the panel leaves the screen's modules,
 * is torn down and leaves its container.
 */
public class PostTask implements Runnable {
    public final PopTVPanel panel;

    public PostTask(PopTVPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.getModuleManager().modules.remove(panel);
        panel.onPreDestroy();
        panel.onDestroy();
        View view = panel.view;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
