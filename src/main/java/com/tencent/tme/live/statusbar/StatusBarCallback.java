/*
 * Receives the height and notch flag that StatusBarAdapter.apply gathers when it is given a
 * callback.
 */
package com.tencent.tme.live.statusbar;

public interface StatusBarCallback {
    void onResult(StatusBarInfo statusBarInfo);
}
