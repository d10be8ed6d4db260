package com.tencent.tme.live.listener;

/**
 * Told when the long connection can't log in.
 */
public interface ConnectListener {
    void onError(String message);
}
