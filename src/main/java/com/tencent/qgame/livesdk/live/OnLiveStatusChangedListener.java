/*
 * Callback given a live status as an int; IRtmpProxy.setLiveStatusChangedListener registers it.
 */
package com.tencent.qgame.livesdk.live;

public interface OnLiveStatusChangedListener {
    void onLiveStatusChanged(int status);
}
