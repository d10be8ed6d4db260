package com.tencent.tme.live.playerconfig;

/**
 * Playback settings of the pop-up TV's player: the stream loops unless it is live.
 */
public class PlayerConfig {
    public boolean looping = false;
}
