package com.tencent.tme.player;

/** Stand-in for the live player SDK: receives the player's log lines. */
public interface TMEVideoPlayLogCallback {
    void onLog(String log);
}
