/*
 * Turns player callbacks into events for the native layer. Each event or state callback turns its
 * optional message into JSON, logs the case, and for a few cases posts the JSON through
 * INTLVideoManager.nativePostEvent under the video player service id with a numeric code. Progress
 * callbacks forward the playing position and the buffered amount, tagged with the player id given
 * at construction. The player reference is used only to convert the buffering percentage.
 */
package com.fenvitix.video;

import android.util.Log;

import com.fenvitix.video.model.INTLVideoPlayEventMessage;
import com.fenvitix.video.utils.Logger;

import org.json.JSONException;

class INTLVideoPlayerEventHandler implements IINTLVideoPlayerEventCallback {
    private String TAG = "INTLVideoPlayerEventHandler";

    /**
     * Only progress updates carry this id; events and states are posted without it.
     */
    private int playerId;

    /**
     * Used only to read the file duration when scaling buffering progress.
     */
    private INTLVideoPlayer mPlayer;

    public INTLVideoPlayerEventHandler(int id, INTLVideoPlayer player)
    {
        playerId = id;
        mPlayer = player;
    }

    @Override
    public int onEvent(SPMediaPlayerEvent event, INTLVideoPlayEventMessage msg) {
        // Defaults to "{}" so the native side still receives valid JSON when msg is null or
        // serialization throws; a failure is logged as a warning and handling continues.
        String jsonMsg = "{}";
        if(msg!=null)
        {
            try {
                jsonMsg = msg.toJSONString();
            } catch (JSONException e) {
                Logger.logW(TAG,"onEvent json msg prase failed: "+ Log.getStackTraceString(e));
            }
        }

        // Only BufferingStart (code 10) and BufferingEnd (code 11) are posted to native; every
        // other listed event is only logged, and unlisted constants fall to default and do
        // nothing.
        switch (event) {
            case SPMediaPlayerEventUnkown:
                Log.d(TAG, "SPMediaPlayerEventUnkown");
                break;
            case SPMediaPlayerEventFirstFrameRendered:
                Log.d(TAG, "SPMediaPlayerEventFirstFrameRendered");
                break;
            case SPMediaPlayerEventBufferingStart:
                Log.d(TAG, "SPMediaPlayerEventBufferingStart");
                INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_PLAYER.getValue(),10,jsonMsg);
                break;
            case SPMediaPlayerEventBufferingEnd:
                Log.d(TAG, "SPMediaPlayerEventBufferingEnd");
                INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_PLAYER.getValue(),11,jsonMsg);
                break;
            case SPMediaPlayerEventSeekingStart:
                Log.d(TAG, "SPMediaPlayerEventSeekingStart");
                break;
            case SPMediaPlayerEventSeekingEnd:
                Log.d(TAG, "SPMediaPlayerEventSeekingEnd");
                break;
            case SPMediaPlayerEventSwitchDefinitionStart:
                Log.d(TAG, "SPMediaPlayerEventSwitchDefinitionStart");
                break;
            case SPMediaPlayerEventSwitchDefinitionEnd:
                Log.d(TAG, "SPMediaPlayerEventSwitchDefinitionEnd");
                break;

            case SPMediaPlayerEventReachHLSAdTag:
                Log.d(TAG, "SPMediaPlayerEventReachHLSAdTag");
                break;

            case SPMediaPlayerEventOneLoopComplete:
                Log.d(TAG, "SPMediaPlayerEventOneLoopComplete");
                break;

            case SPMediaPlayerEventRefreshPlayerStart:
                Log.d(TAG, "SPMediaPlayerEventRefreshPlayerStart");
                break;
            case SPMediaPlayerEventRefreshPlayerEnd:
                Log.d(TAG, "SPMediaPlayerEventRefreshPlayerEnd");
                break;
            case SPMediaPlayerEventDownloadProgressUpdate:
                Log.d(TAG, "SPMediaPlayerEventDownloadProgressUpdate");
                break;
            case SPMediaPlayerEventDownloadError:
                Log.d(TAG, "SPMediaPlayerEventDownloadError");
                break;
            default:
                break;
        }
        // Returns 0 for every event, whether or not anything was posted.
        return 0;
    }

    @Override
    public int onState(SPMediaPlayerState state, INTLVideoPlayEventMessage msg) {
        // Same "{}" fallback as onEvent, so a failed or missing message still yields a posted
        // payload.
        String jsonMsg = "{}";
        if(msg!=null) {
            try
            {
                jsonMsg = msg.toJSONString();
            } catch (JSONException e) {
                Logger.logW(TAG,"json msg prase failed: "+ Log.getStackTraceString(e));
            }
        }
        // Only Prepared (12), Complete (13) and Error (14) are posted; Prepared is posted without
        // a log line, while Preparing, Playing and UserPaused are only logged.
        switch (state) {
            case SPMediaPlayerStatePreparing:
                Log.d(TAG, "SPMediaPlayerStatePreparing");
                break;
            case SPMediaPlayerStatePrepared:
                INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_PLAYER.getValue(),12,jsonMsg);
                break;
            case SPMediaPlayerStatePlaying:
                Log.d(TAG, "SPMediaPlayerStatePlaying");
                break;
            case SPMediaPlayerStateUserPaused:
                Log.d(TAG, "SPMediaPlayerStateUserPaused");
                break;
            case SPMediaPlayerStateComplete:
            {
                Log.d(TAG, "SPMediaPlayerStateComplete");
                INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_PLAYER.getValue(),13,jsonMsg);
                break;
            }
            case SPMediaPlayerStateError:
            {
                Log.d(TAG, "SPMediaPlayerStateError");
                INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_PLAYER.getValue(),14,jsonMsg);
                break;
            }
            default:
                break;
        }
        // Returns 0 for every state.
        return 0;
    }

    @Override
    public void onPlayingProgress(long progressPlaying, int progressBuffering) {
        // The percentage is multiplied before dividing, so integer division does not truncate it
        // to zero: 50 percent of a duration of 120000 gives 50 * 120000 / 100 = 60000, whereas 50
        // / 100 first would give 0.
        Log.i(TAG, "onPlayingProgress progressPlaying = " + progressPlaying + " progressBuffering = " + progressBuffering + ", playerID:" + playerId);
        // buffering progress is a percentage of the file duration
        INTLVideoManager.nativeSetVideoProgress(playerId, progressPlaying, progressBuffering * mPlayer.getFileDuration() / 100L);
    }
}
