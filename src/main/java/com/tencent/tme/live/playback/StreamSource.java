package com.tencent.tme.live.playback;

/**
 * A source that a player view plays.
 */
public interface StreamSource {
}
