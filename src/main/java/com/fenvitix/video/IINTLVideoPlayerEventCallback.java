/*
 * Receives a video player's events and state changes, each with a message naming the player, plus
 * playback progress.
 */
package com.fenvitix.video;

import com.fenvitix.video.model.INTLVideoPlayEventMessage;

public interface IINTLVideoPlayerEventCallback {
    int onEvent(SPMediaPlayerEvent event, INTLVideoPlayEventMessage msg);

    int onState(SPMediaPlayerState state, INTLVideoPlayEventMessage msg);

    void onPlayingProgress(long progressPlaying, int progressBuffering);
}
