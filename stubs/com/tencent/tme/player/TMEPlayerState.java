package com.tencent.tme.player;

/** Stand-in for the live player SDK (a device: decoder and stream network): the player's states. */
public enum TMEPlayerState {
    Unknown, Preparing, Prepared, Playing, UserPaused, Stopped, Interrupt, Error
}
