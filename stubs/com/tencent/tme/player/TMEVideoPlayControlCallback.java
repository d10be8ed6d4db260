package com.tencent.tme.player;

import android.os.Message;

/** Stand-in for the live player SDK: receives the player's events and states (msg.arg1 holds a result code). */
public interface TMEVideoPlayControlCallback {
    void onEvent(TMEPlayerEvent event, Message msg);

    void onState(TMEPlayerState state, Message msg);

    void onPlayingProgress(long remain, int pos);
}
