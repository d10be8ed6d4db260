/*
 * Callback taking an error as an integer code plus message text; IRtmpProxy.setErrorCodeListener
 * accepts one.
 */
package com.tencent.qgame.livesdk.live;

public interface ErrorCodeListener {
    void onResult(int code, String msg);
}
