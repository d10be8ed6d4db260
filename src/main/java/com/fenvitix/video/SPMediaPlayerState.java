/*
 * States of a media player, from preparing through playing or paused to stopped, complete or
 * error.
 */
package com.fenvitix.video;

public enum SPMediaPlayerState {
    SPMediaPlayerStatePreparing,
    SPMediaPlayerStatePrepared,
    SPMediaPlayerStatePlaying,
    SPMediaPlayerStateUserPaused,
    SPMediaPlayerStateStopped,
    SPMediaPlayerStateComplete,
    SPMediaPlayerStateError
}
