/*
 * Forwards start, stop, pause, resume and mute to the instance from TxRtmpManager.getInstance and
 * passes its status and result callbacks to one EventListener. The constructor registers both
 * callbacks before init, so events raised during init reach this object. Events that arrive while
 * no listener is set are dropped.
 */
package com.tencent.gpclivelib;

import android.content.Context;

import com.tencent.gpclivelib.utils.LogUtil;
import com.tencent.qgame.livesdk.apollo.MediaTypeConstant;
import com.tencent.qgame.livesdk.live.ErrorCodeListener;
import com.tencent.qgame.livesdk.live.IRtmpProxy;
import com.tencent.qgame.livesdk.live.LivePushConfig;
import com.tencent.qgame.livesdk.live.OnLiveStatusChangedListener;
import com.tencent.qgame.livesdk.live.TxRtmpManager;

/**
 * Pushes the screen and the microphone to an RTMP URL through the qgame engine. Its states reach
 * the EventListener as 0 idle, 4 live, 5 paused and 8 stopped; errors as the engine's code and
 * text.
 */
public class Pusher implements OnLiveStatusChangedListener, ErrorCodeListener {

    private static final String TAG = "Pusher";

    /** The engine's state after init, before any broadcast. */
    private static final int RTMP_STATE_INITED = 2;

    public interface EventListener {
        void onError(int errCode, String errMsg);
        void onStatus(int status);
    }

    /**
     * Every Pusher uses the instance that getInstance returns rather than one of its own.
     */
    private IRtmpProxy mRtmpProxy = TxRtmpManager.getInstance();
    private EventListener mEventListener = null;

    public Pusher(Context ctx) {
        mRtmpProxy.setLiveStatusChangedListener(this);
        mRtmpProxy.setErrorCodeListener(this);
        mRtmpProxy.init(ctx, MediaTypeConstant.CAPTURE_TYPE_AUDIO_APOLLO_VOICE);
        mRtmpProxy.setLivePushConfig(new LivePushConfig());
        mRtmpProxy.initPrivacyMode(null, null);
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void setMute(boolean mute) {
        mRtmpProxy.setMute(mute);
    }

    public void start(String url) {
        LogUtil.d(TAG, "start url:" + url);
        mRtmpProxy.startLive(url);
    }

    public void stop() {
        mRtmpProxy.stopLive();
    }

    public void pause() {
        mRtmpProxy.pauseLive();
    }

    public void resume() {
        mRtmpProxy.resumeLive();
    }

    @Override
    public void onLiveStatusChanged(int status) {
        if (mEventListener != null) {
            // The engine's initialized state is reported as 0, the idle code; other states pass
            // through unchanged.
            mEventListener.onStatus(status == RTMP_STATE_INITED ? 0 : status);
        }
    }

    @Override
    public void onResult(int code, String msg) {
        if (mEventListener != null) {
            // Every engine result is forwarded to onError, whatever its code.
            mEventListener.onError(code, msg);
        }
    }
}
