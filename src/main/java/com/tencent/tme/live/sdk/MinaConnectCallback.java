/*
 * onConnected sets connected and then posts "connLogin". onDisconnected only clears the flag and
 * posts nothing.
 */
package com.tencent.tme.live.sdk;

import com.tencent.tme.live.framework.common.ActivityTaskTracker;
import com.tencent.tme.live.notify.NotificationCenter;

/**
 * Tells the screens that the long connection has logged in ("connLogin").
 */
public class MinaConnectCallback {
    public final ActivityTaskTracker tracker;
    public boolean connected;

    public MinaConnectCallback(ActivityTaskTracker tracker) {
        this.tracker = tracker;
    }

    public void onConnected() {
        // Set before the post, so code run by the notification sees the flag as true.
        connected = true;
        NotificationCenter.postNotification("connLogin");
    }

    public void onDisconnected() {
        connected = false;
    }
}
