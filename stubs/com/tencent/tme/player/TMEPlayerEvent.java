package com.tencent.tme.player;

/** Stand-in for the live player SDK: the events that the player reports beside its states. */
public enum TMEPlayerEvent {
    BufferingStart, BufferingEnd
}
