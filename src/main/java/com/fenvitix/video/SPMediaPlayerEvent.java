/*
 * Events a media player reports apart from its state: first frame, buffering, seeking, definition
 * switches, loops, refreshes and download progress or errors.
 */
package com.fenvitix.video;

public enum SPMediaPlayerEvent {
    SPMediaPlayerEventUnkown,
    SPMediaPlayerEventFirstFrameRendered,
    SPMediaPlayerEventBufferingStart,
    SPMediaPlayerEventBufferingEnd,
    SPMediaPlayerEventSeekingStart,
    SPMediaPlayerEventSeekingEnd,
    SPMediaPlayerEventSwitchDefinitionStart,
    SPMediaPlayerEventSwitchDefinitionEnd,
    SPMediaPlayerEventReachHLSAdTag,
    SPMediaPlayerEventOneLoopComplete,
    SPMediaPlayerEventRefreshPlayerStart,
    SPMediaPlayerEventRefreshPlayerEnd,
    SPMediaPlayerEventDownloadProgressUpdate,
    SPMediaPlayerEventDownloadError
}
