package com.tencent.tme.live.playerapi;

import com.tencent.tme.player.TMEPlayerState;

/**
 * Hears the states of a player view's playback.
 */
public interface ControllerListener {
    void onPlayerState(TMEPlayerState state, int code);
}
