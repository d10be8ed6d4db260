/*
 * play() drops any earlier MediaPlayer and reports Preparing, then Prepared and Playing once it is
 * prepared. An error is reported with MediaPlayer's "what" code, and the end of a LiveStream is
 * reported as Interrupt. Only buffering start and end are passed on as events, and
 * onPlayingProgress is never called. bindView uses the container's context, not its own argument.
 * pause and resume act only from Playing and UserPaused.
 */
package com.tencent.tme.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Stand-in for the live player SDK (a device: decoder and stream network, which can't be had
 * here). It hands the stream to android.media.MediaPlayer, shows it on a SurfaceView in the bound
 * container and reports MediaPlayer's progress as the SDK's states and events.
 */
public class TMEPlayer {
    public enum SourceType {LiveStream}

    /** play() without a URL. */
    public static final int ERROR_NO_URL = -1;
    /** play() with a URL that the media player refuses. */
    public static final int ERROR_SOURCE = -2;

    private SourceType sourceType;
    private TMEVideoPlayControlCallback controlCallback;
    private TMEVideoPlayLogCallback logCallback;
    private String url;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private TMEPlayerState state = TMEPlayerState.Unknown;

    public void bindView(Context context, FrameLayout container) {
        surfaceView = new SurfaceView(container.getContext());
        container.addView(surfaceView, -1, -1);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setVideoControlCallback(TMEVideoPlayControlCallback callback) {
        this.controlCallback = callback;
    }

    public void setVideoLogCallback(TMEVideoPlayLogCallback callback) {
        this.logCallback = callback;
    }

    public void setVideoURL(String url) {
        this.url = url;
    }

    /** Starts the stream set by setVideoURL; 0 when it is being prepared, else an error code. */
    public int play() {
        releaseMediaPlayer();
        if (TextUtils.isEmpty(url)) {
            return ERROR_NO_URL;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
        } catch (Exception e) {
            log("setDataSource failed: " + e);
            player.release();
            return ERROR_SOURCE;
        }
        mediaPlayer = player;
        if (surfaceView != null && surfaceView.getHolder().getSurface() != null
                && surfaceView.getHolder().getSurface().isValid()) {
            player.setDisplay(surfaceView.getHolder());
        }
        player.setOnPreparedListener(mp -> {
            setState(TMEPlayerState.Prepared, 0);
            mp.start();
            setState(TMEPlayerState.Playing, 0);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                event(TMEPlayerEvent.BufferingStart, extra);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                event(TMEPlayerEvent.BufferingEnd, extra);
            }
            return true;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            setState(TMEPlayerState.Error, what);
            return true;
        });
        // a live stream that ends was cut off
        player.setOnCompletionListener(mp -> setState(
                sourceType == SourceType.LiveStream ? TMEPlayerState.Interrupt : TMEPlayerState.Stopped, 0));
        setState(TMEPlayerState.Preparing, 0);
        player.prepareAsync();
        return 0;
    }

    public void pause() {
        if (mediaPlayer != null && state == TMEPlayerState.Playing) {
            mediaPlayer.pause();
            setState(TMEPlayerState.UserPaused, 0);
        }
    }

    public void resume() {
        if (mediaPlayer != null && state == TMEPlayerState.UserPaused) {
            mediaPlayer.start();
            setState(TMEPlayerState.Playing, 0);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            releaseMediaPlayer();
            setState(TMEPlayerState.Stopped, 0);
        }
    }

    public void release() {
        releaseMediaPlayer();
        state = TMEPlayerState.Unknown;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(TMEPlayerState newState, int result) {
        state = newState;
        log("state " + newState + " " + result);
        if (controlCallback != null) {
            Message msg = Message.obtain();
            msg.arg1 = result;
            controlCallback.onState(newState, msg);
        }
    }

    private void event(TMEPlayerEvent event, int extra) {
        log("event " + event);
        if (controlCallback != null) {
            Message msg = Message.obtain();
            msg.arg1 = extra;
            controlCallback.onEvent(event, msg);
        }
    }

    private void log(String line) {
        if (logCallback != null) {
            logCallback.onLog(line);
        }
    }
}
