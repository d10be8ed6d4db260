/*
 * Drives a screen-capture RTMP broadcast through TXLivePusher behind the IRtmpProxy interface, as
 * one shared instance. The expected order is init, setLivePushConfig, startLive, then pause and
 * resume, stopLive and tearDown. Each step updates liveState and notifies the status listener.
 * When init gets the Apollo voice flag, an ApolloAudioRecorder is created, the pusher is set to
 * custom audio mode, and sendAudioData hands it PCM frames. Listed push errors stop the broadcast
 * and go to the error listener. The privacy image used while paused is sized from the last
 * configured resolution type.
 */
package com.tencent.qgame.livesdk.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qgame.livesdk.apollo.ApolloAudioRecorder;
import com.tencent.qgame.livesdk.apollo.MediaTypeConstant;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import java.nio.ByteBuffer;

public class TxRtmpManager implements IRtmpProxy, ITXLivePushListener {

    private final static String TAG = TxRtmpManager.class.getSimpleName();
    public static int SAMPLE_RATE_TYPE_44100 = 44100;
    public static int SAMPLE_RATE_TYPE_16000 = 16000;

    /**
     * Status reported to the listener: 0 before init, 2 after init, 4 while live (start or
     * resume), 5 when paused, and 8 after stop.
     */
    private int liveState = 0;
    private TXLivePusher mTXLivePusher;
    private Context mContext;
    private TXLivePushConfig mTXLivePushConfig;
    private OnLiveStatusChangedListener liveStatusChangedListener;
    private ErrorCodeListener errorCodeListener;
    private ApolloAudioRecorder apolloAudioRecorder;
    private byte[] mAudioFrameBuffer;
    /**
     * Java zero-fills new arrays, and this fixed 2048-byte block is sent whatever the captured
     * frame size.
     */
    private byte[] muteBuffer =  new byte[2048]; // 静音数据
    private boolean isMute = false;

    private TxRtmpManager() {
    }

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM runs class
     * initialization once, so a single instance is created lazily.
     */
    private static class Holder {
        private final static TxRtmpManager instance = new TxRtmpManager();
    }

    public static TxRtmpManager getInstance() {
        return Holder.instance;
    }

    @Override
    public void init(Context context, int captureType) {
        mContext = context;
        mTXLivePushConfig = new TXLivePushConfig();
        mTXLivePusher = new TXLivePusher(mContext);
        // The recorder has to exist before setLivePushConfig runs, because its presence decides
        // the audio settings chosen there.
        if ((captureType & MediaTypeConstant.CAPTURE_TYPE_AUDIO_APOLLO_VOICE) != 0) {
            apolloAudioRecorder = new ApolloAudioRecorder();
        }

        liveState = 2;

        if (liveStatusChangedListener != null) {
            liveStatusChangedListener.onLiveStatusChanged(liveState);
        }
    }

    // video resolution type, used to pick the privacy image size
    private int captureType = 9;

    @Override
    public void setLivePushConfig(LivePushConfig config) {
        if (config != null) {
            if (mTXLivePushConfig == null) {
                mTXLivePushConfig = new TXLivePushConfig();
            }
            // Kept for getPrivacyBitmap; if no config is ever set, the default 9 gives a 1280x720
            // privacy image.
            captureType = config.videoResolutionType;

            mTXLivePushConfig.setVideoResolution(config.videoResolutionType);
            mTXLivePushConfig.setAutoAdjustBitrate(config.autoAdjustBitrate);
            mTXLivePushConfig.setVideoBitrate(config.videoBitrate);
            mTXLivePushConfig.setVideoFPS(config.videoFPS);
            mTXLivePushConfig.setVideoEncodeGop(config.videoEncodeGop);
            mTXLivePushConfig.enableNearestIP(config.enableNearestIP);

            // With the Apollo recorder, the pusher is told to expect 16 kHz mono custom audio
            // (mode 1); otherwise only the sample rate is set to 44.1 kHz.
            if (apolloAudioRecorder != null) {
                mTXLivePushConfig.setAudioSampleRate(SAMPLE_RATE_TYPE_16000);
                mTXLivePushConfig.setAudioChannels(1);
                mTXLivePushConfig.setCustomModeType(1);
            } else {
                mTXLivePushConfig.setAudioSampleRate(SAMPLE_RATE_TYPE_44100);
            }
        }
    }

    @Override
    public void startLive(String pushUrl) {
        // Without a config nothing is pushed, yet liveState still becomes 4 and the listener is
        // told.
        if (mTXLivePushConfig != null) {
            mTXLivePusher.setConfig(mTXLivePushConfig);
            mTXLivePusher.setPushListener(this);

            mTXLivePusher.startPusher(pushUrl);
            mTXLivePusher.startScreenCapture();

            // The recorder is set up and started only after the pusher has begun pushing and
            // capturing.
            if (apolloAudioRecorder != null) {
                apolloAudioRecorder.setup();
                apolloAudioRecorder.start();
            }
        }

        liveState = 4;

        if (liveStatusChangedListener != null) {
            liveStatusChangedListener.onLiveStatusChanged(liveState);
        }
    }

    public void sendAudioData(ByteBuffer byteBuf){
        if (byteBuf != null) {
            // Copies limit() bytes from the backing array starting at arrayOffset(), so the buffer
            // must be array-backed and its data is taken to start at position 0. The copy array is
            // reallocated only when the frame size changes, so a steady 2048-byte frame reuses one
            // array.
            int byteOffset = byteBuf.arrayOffset();
            int byteSize = byteBuf.limit();         // 桢大小
            if ((mAudioFrameBuffer == null) || (mAudioFrameBuffer.length != byteSize)) {
                mAudioFrameBuffer = new byte[byteSize];
            }
            System.arraycopy(byteBuf.array(), byteOffset, mAudioFrameBuffer, 0, byteSize);
            if (mTXLivePusher != null) {
                // While muted, the captured frame is still copied, but the fixed silent block is
                // sent instead.
                if(isMute) {
                    Log.d(TAG, "muteBuffer=" + muteBuffer.toString());
                    mTXLivePusher.sendCustomPCMData(muteBuffer);
                }else {
                    mTXLivePusher.sendCustomPCMData(mAudioFrameBuffer);
                }
            }
        }
    }

    @Override
    public void pauseLive() {
        if (mTXLivePusher != null) {
            mTXLivePusher.pausePusher();
        }

        liveState = 5;
        if (liveStatusChangedListener != null) {
            liveStatusChangedListener.onLiveStatusChanged(liveState);
        }
    }

    @Override
    public void resumeLive() {
        if (mTXLivePusher != null) {
            mTXLivePusher.resumePusher();
        }

        liveState = 4;
        if (liveStatusChangedListener != null) {
            liveStatusChangedListener.onLiveStatusChanged(liveState);
        }
    }

    @Override
    public void setMute(boolean mute) {
        if (mTXLivePusher != null) {
            // isMute changes only when a pusher exists, so calling setMute before init leaves
            // sendAudioData unmuted.
            isMute = mute;
            mTXLivePusher.setMute(mute);
        }
    }

    @Override
    public void stopLive() {
        if (mTXLivePusher != null) {
            if (apolloAudioRecorder != null) {
                apolloAudioRecorder.stop();
            }
            // The listener is cleared before stopping, so later push events no longer reach
            // onPushEvent, which itself calls stopLive on errors.
            mTXLivePusher.setPushListener(null);
            mTXLivePusher.stopScreenCapture();
            mTXLivePusher.stopPusher();
        }

        liveState = 8;
        if (liveStatusChangedListener != null) {
            liveStatusChangedListener.onLiveStatusChanged(liveState);
        }
    }

    @Override
    public void tearDown() {
        // Drops the pusher, config and context without stopping capture, which is left to
        // stopLive. A fresh init is needed before the manager is used again.
        mContext = null;
        mTXLivePushConfig = null;
        mTXLivePusher = null;
        setLiveStatusChangedListener(null);
        setErrorCodeListener(null);
        if (apolloAudioRecorder != null) {
            apolloAudioRecorder.reset();
            apolloAudioRecorder = null;
        }
    }

    @Override
    public int getLiveState() {
        return liveState;
    }

    @Override
    public void initPrivacyMode(String uri, String notice) {
        // Needs a config from init or setLivePushConfig. A null bitmap from the helper is passed
        // on as is.
        mTXLivePushConfig.setPauseImg(getPrivacyBitmap(uri, notice));
    }

    public Bitmap getPrivacyBitmap(String uri, String notice) {
        return PrivacyModelHelper.getPrivacyBitmap(mContext, TextUtils.isEmpty(uri) ? null : Uri
                        .parse(uri), notice, getCaptureWidth(captureType),
                getCaptureHeight(captureType));
    }

    /**
     * Types 0 to 4 and 10 give portrait sizes and 5 to 9 give landscape, which decides the default
     * privacy drawable. For example, type 2 is 360x640, type 7 is 640x360, and unknown types fall
     * back to 1280x720.
     */
    private int getCaptureWidth(int captureType) {
        switch (captureType) {
            case 0:
                return 180;
            case 1:
                return 270;
            case 2:
                return 360;
            case 3:
                return 540;
            case 4:
                return 720;
            case 5:
            case 10:
                return 320;
            case 6:
                return 480;
            case 7:
                return 640;
            case 8:
                return 960;
            case 9:
                return 1280;
            default:
                return 1280;
        }

    }

    private int getCaptureHeight(int captureType) {
        switch (captureType) {
            case 0:
                return 320;
            case 1:
            case 10:
                return 480;
            case 2:
                return 640;
            case 3:
                return 960;
            case 4:
                return 1280;
            case 5:
                return 180;
            case 6:
                return 270;
            case 7:
                return 360;
            case 8:
                return 540;
            case 9:
                return 720;
            default:
                return 720;
        }
    }

    @Override
    public void onPushEvent(int event, Bundle bundle) {
        String msg = bundle.getString("EVT_DESCRIPTION");
        Log.i(TAG, "onPushEvent, event=" + event + ", msg=" + msg);
        // Only codes -1301 to -1310 are acted on; every other event is just logged.
        switch (event) {
            // push error events: stop the broadcast and report the error
            case -1301:
            case -1302:
            case -1303:
            case -1304:
            case -1305:
            case -1306:
            case -1307:
            case -1308:
            case -1309:
            case -1310:
                Log.d(TAG, "onPushEvent failed, stop live broadcast!");
                stopLive();
                if (errorCodeListener != null) {
                    errorCodeListener.onResult(event, msg);
                }
                break;
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
        // These values are read only for logging.
        int speed = bundle.getInt("NET_SPEED");
        int videoRate = bundle.getInt("VIDEO_BITRATE");
        int audioRate = bundle.getInt("AUDIO_BITRATE");

        Log.d(TAG, "speed=" + speed);
        Log.d(TAG, "videoRate=" + videoRate);
        Log.d(TAG, "audioRate=" + audioRate);
    }

    @Override
    public void setLiveStatusChangedListener(OnLiveStatusChangedListener listener) {
        Log.d(TAG, "setLiveStatusChangedListener");
        liveStatusChangedListener = listener;
    }

    @Override
    public void setErrorCodeListener(ErrorCodeListener listener) {
        Log.d(TAG, "setErrorCodeListener");
        errorCodeListener = listener;
    }

}
