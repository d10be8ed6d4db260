/*
 * Forwards the long connection's connect and disconnect events to the MinaConnectCallback held in
 * callback; while no callback is set, both events are dropped.
 */
package com.tencent.tme.live.mina;

import com.tencent.tme.live.listener.MinaListener;
import com.tencent.tme.live.sdk.MinaConnectCallback;

/**
 * Hands the long connection's state on to the screens' callback.
 */
public class MinaStateListener implements MinaListener {
    public MinaConnectCallback callback;

    @Override
    public void onConnected() {
        if (callback != null) {
            callback.onConnected();
        }
    }

    @Override
    public void onDisconnected() {
        if (callback != null) {
            callback.onDisconnected();
        }
    }
}
