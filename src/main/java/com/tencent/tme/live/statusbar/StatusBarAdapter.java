package com.tencent.tme.live.statusbar;

import android.view.Window;

import com.tencent.tme.live.systemui.StatusBarUtils;

public abstract class StatusBarAdapter {
    public abstract int getStatusBarHeight(Window window);

    public abstract boolean hasNotch(Window window);

    /**
     * Switches the window to immersive mode first. Height and the notch are reported only when a
     * callback is given.
     */
    public void apply(Window window, StatusBarCallback callback) {
        StatusBarUtils.setImmersive(window, true);
        getStatusBarHeight(window);
        if (callback != null) {
            StatusBarInfo info = new StatusBarInfo();
            info.height = getStatusBarHeight(window);
            info.hasNotch = hasNotch(window);
            callback.onResult(info);
        }
    }
}
