/*
 * Wraps one MediaPlayer at a time for a stream URL. play builds a fresh player and starts
 * asynchronous preparation. It also turns the player's prepared, error, completion and buffering
 * callbacks into listener states and events. The userPaused flag, set from outside, decides
 * whether a prepared stream starts and whether a pause is announced. The prepared flag makes pause
 * and resume wait for preparation to end. release drops the player so that resume can rebuild it
 * from the last URL.
 */
package com.tencent.tme.live.playback;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.playerconfig.PlayerConfig;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;

/**
 * The pop-up TV's stream on android.media.MediaPlayer. Results of play, resume and replay: 0 when
 * started, -5 with no stream, -1 when the player fails; states and buffering go to the listener
 * (a pause is a state only when the user paused).
 */
public class PlaybackSource implements StreamSource {

    public interface Listener {
        void onState(TMEPlayerState state, int code);

        void onEvent(TMEPlayerEvent event);
    }

    public final Activity activity;
    public PlayerConfig playerConfig;
    public MediaPlayer mediaPlayer;
    public String videoUrl;
    public boolean userPaused = false;
    public boolean prepared = false;
    public int errorCode = 0;
    public SurfaceHolder display;
    public Listener listener;

    public PlaybackSource(Activity activity) {
        this.activity = activity;
    }

    public int play(String url) {
        // Frees any earlier player first, so at most one player is alive, and clears prepared.
        release();
        videoUrl = url;
        // A null or empty URL returns -8 without building a player; videoUrl still keeps that
        // value.
        if (url == null || url.isEmpty()) {
            errorCode = -8;
            return errorCode;
        }
        errorCode = 0;
        mediaPlayer = new MediaPlayer();
        // With no config the stream does not loop.
        mediaPlayer.setLooping(playerConfig != null && playerConfig.looping);
        // If the surface already exists it is attached here; otherwise SamplePlayerView attaches
        // it when the surface is created.
        if (display != null) {
            mediaPlayer.setDisplay(display);
        }
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            // A user pause made during preparation holds the stream at Prepared instead of
            // starting it.
            if (!userPaused) {
                mp.start();
                notifyState(TMEPlayerState.Playing, 0);
            } else {
                notifyState(TMEPlayerState.Prepared, 0);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            errorCode = what;
            notifyState(TMEPlayerState.Error, what);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        mediaPlayer.setOnCompletionListener(mp -> notifyState(TMEPlayerState.Stopped, 0));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (listener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                listener.onEvent(TMEPlayerEvent.BufferingStart);
            } else if (listener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                listener.onEvent(TMEPlayerEvent.BufferingEnd);
            }
            return false;
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            notifyState(TMEPlayerState.Preparing, 0);
            return 0;
        } catch (Exception e) {
            TmeLog.error("PlaybackSource", "play failed: " + e, null);
            errorCode = -1;
            notifyState(TMEPlayerState.Error, errorCode);
            return errorCode;
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Only a user pause is reported; other pauses stay silent.
            if (userPaused) {
                notifyState(TMEPlayerState.UserPaused, 0);
            }
        }
    }

    public int resume() {
        if (mediaPlayer == null) {
            // With no player, returns -5 if nothing was ever played, and otherwise plays the last
            // URL again from scratch.
            return videoUrl == null ? -5 : play(videoUrl);
        }
        // Before preparation ends, nothing starts here and 0 is still returned; the prepared
        // listener starts playback once userPaused is false.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            notifyState(TMEPlayerState.Playing, 0);
        }
        return 0;
    }

    public int replay() {
        return play(videoUrl);
    }

    public void release() {
        // Cleared first, so pause and resume ignore the player from here on.
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    private void notifyState(TMEPlayerState state, int code) {
        if (listener != null) {
            listener.onState(state, code);
        }
    }
}
