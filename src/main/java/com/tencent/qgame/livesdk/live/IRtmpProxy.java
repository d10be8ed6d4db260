package com.tencent.qgame.livesdk.live;

import android.content.Context;

/**
 * An RTMP push engine: init, configure, then start, pause, resume and stop a broadcast. Its state
 * changes go to the OnLiveStatusChangedListener, push errors to the ErrorCodeListener.
 */
public interface IRtmpProxy {

    void init(Context context, int captureType);

    void setLivePushConfig(LivePushConfig config);

    void startLive(String pushUrl);

    void pauseLive();

    void resumeLive();

    void setMute(boolean mute);

    void stopLive();

    void tearDown();

    int getLiveState();

    void initPrivacyMode(String uri, String notice);

    void setLiveStatusChangedListener(OnLiveStatusChangedListener listener);

    void setErrorCodeListener(ErrorCodeListener listener);
}
