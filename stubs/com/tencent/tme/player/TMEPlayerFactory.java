package com.tencent.tme.player;

/** Stand-in for the live player SDK: makes a player. */
public class TMEPlayerFactory {
    public static TMEPlayer getPlayer() {
        return new TMEPlayer();
    }
}
