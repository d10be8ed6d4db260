/*
 * Fallback notch handler that reports no notch and a zero height, and leaves all window setup to
 * the StatusBarAdapter base behavior.
 */
package com.tencent.tme.live.notch;

import android.view.Window;

import com.tencent.tme.live.statusbar.StatusBarAdapter;
import com.tencent.tme.live.statusbar.StatusBarCallback;

public class DefaultNotchProvider extends StatusBarAdapter {

    @Override
    public boolean hasNotch(Window window) {
        return false;
    }

    @Override
    public int getStatusBarHeight(Window window) {
        return 0;
    }

    @Override
    public void apply(Window window, StatusBarCallback statusBarCallback) {
        super.apply(window, statusBarCallback);
    }
}
