package com.tencent.tme.live.listener;

/**
 * Told when the long connection comes up or goes down.
 */
public interface MinaListener {
    void onConnected();

    void onDisconnected();
}
