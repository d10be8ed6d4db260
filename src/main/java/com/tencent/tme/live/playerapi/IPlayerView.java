package com.tencent.tme.live.playerapi;

import android.app.Activity;

import com.tencent.tme.live.videostate.VideoStateCtrl;

/**
 * A view that plays a stream, with a state overlay.
 */
public interface IPlayerView {
    void setVideoStateCtrlLayerMode(VideoStateCtrl.ViewMode mode);

    void setActivity(Activity activity);

    void setPlayerStateCallback(ControllerListener callback);
}
