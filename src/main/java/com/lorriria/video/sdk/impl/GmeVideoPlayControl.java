/*
 * play builds a new MediaPlayer for the stored URL, wires its listeners to the callback and
 * prepares it asynchronously. onPrepared starts playback when mStartOnPrepared is set; play takes
 * that flag from auto play, and pause and resume change it while preparing. Volume, loop and
 * surface are kept in fields and applied to the current player and to every later one. While
 * playing, a task on the main-thread Handler reports position and buffer percent every interval;
 * stop and each new play release the player and cancel that task.
 */
package com.lorriria.video.sdk.impl;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lorriria.video.sdk.IGmeVideoPlayControl;
import com.lorriria.video.sdk.IGmeVideoPlayControlCallback;

/**
 * Play control over the device's android.media.MediaPlayer. Mode 0 shows the video in a
 * SurfaceView added to the bound container, mode 2 renders into the surface given by setSurface.
 * Errors of the data source and of the player reach the callback's onError with MediaPlayer's
 * error code.
 */
public class GmeVideoPlayControl implements IGmeVideoPlayControl {
    private static final String TAG = "GmeVideoPlayControl";

    private final Activity mActivity;
    private final int mMode;
    /**
     * The progress task and the deferred open error run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private SurfaceView mSurfaceView;
    private Surface mSurface;
    private SurfaceHolder mHolder;
    private IGmeVideoPlayControlCallback mCallback;
    private String mUrl;
    /**
     * Default 500 ms; setUpdatePlayingProgressFrequency ignores values of 0 or below.
     */
    private int mProgressIntervalMs = 500;
    private float mVolume = 1.0F;
    private boolean mLoop = false;
    private boolean mAutoPlay = true;
    private boolean mPrepared = false;
    /**
     * Start requested for the moment preparation completes.
     */
    private boolean mStartOnPrepared = false;
    /**
     * Keeps onFirstFrameDecoded to at most once per play.
     */
    private boolean mFirstFrame = false;
    private int mBufferPercent = 0;

    /**
     * Reposts itself only while prepared and playing, so the chain ends by itself after pause or
     * completion; start begins it again.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
                if (mCallback != null) {
                    mCallback.onPlayingProgress(mPlayer.getCurrentPosition(), mBufferPercent);
                }
                mHandler.postDelayed(this, mProgressIntervalMs);
            }
        }
    };

    public GmeVideoPlayControl(Activity activity, int mode) {
        mActivity = activity;
        mMode = mode;
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
        // Applied to the current player at once in any mode; play applies it only in mode 2.
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    @Override
    public void bindView(Activity activity, ViewGroup container) {
        // Each call creates a new SurfaceView; unBindView removes only the last one.
        mSurfaceView = new SurfaceView(activity);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mHolder = holder;
                if (mPlayer != null) {
                    // The surface can appear after play, so the display is attached here;
                    // surfaceDestroyed detaches it.
                    mPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mHolder = null;
                if (mPlayer != null) {
                    mPlayer.setDisplay(null);
                }
            }
        });
        container.addView(mSurfaceView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void unBindView(Activity activity, ViewGroup container) {
        if (mSurfaceView != null) {
            container.removeView(mSurfaceView);
            mSurfaceView = null;
        }
    }

    @Override
    public void setUpdatePlayingProgressFrequency(int intervalMs) {
        if (intervalMs > 0) {
            mProgressIntervalMs = intervalMs;
        }
    }

    @Override
    public void setVideoControlCallback(IGmeVideoPlayControlCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setVideoURL(String url) {
        mUrl = url;
    }

    /**
     * Opens the URL and prepares it; playback starts when the media is ready (unless auto play is
     * off, then resume starts it). Returns 2 without a URL.
     */
    @Override
    public int play() {
        if (mUrl == null || mUrl.isEmpty()) {
            GmeVideoLog.e(TAG, "play: no url");
            return 2;
        }
        // One player per control: the previous one is released and its progress task cancelled.
        release();
        mPlayer = new MediaPlayer();
        mPrepared = false;
        mStartOnPrepared = mAutoPlay;
        mFirstFrame = false;
        mBufferPercent = 0;
        final MediaPlayer player = mPlayer;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mStartOnPrepared) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mProgressTask);
                if (mCallback != null) {
                    // The duration is reported as the final position before onPlayStop.
                    mCallback.onPlayingProgress(mp.getDuration(), mBufferPercent);
                    mCallback.onPlayStop();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                GmeVideoLog.e(TAG, "onError what = %d, extra = %d", what, extra);
                mHandler.removeCallbacks(mProgressTask);
                if (mCallback != null) {
                    mCallback.onError(what);
                }
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion and no onPlayStop follows an error.
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mCallback == null) {
                    // Without a callback the info is left unhandled.
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mCallback.onPlayBufferingStart();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mCallback.onPlayBufferingEnd();
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    firstFrame(mp);
                }
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferPercent = percent;
            }
        });
        try {
            player.setDataSource(mUrl);
            // Mode 2 uses the surface given by setSurface. Other modes use the holder only if it
            // exists yet, otherwise surfaceCreated attaches it later.
            if (mMode == 2) {
                player.setSurface(mSurface);
            } else if (mHolder != null) {
                player.setDisplay(mHolder);
            }
            player.setLooping(mLoop);
            player.setVolume(mVolume, mVolume);
            player.prepareAsync();
        } catch (Exception e) {
            GmeVideoLog.e(TAG, "play %s failed", mUrl, e);
            // reported like a player error, after play has returned
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped when a later play or stop has replaced this player.
                    if (mPlayer == player && mCallback != null) {
                        mCallback.onError(MediaPlayer.MEDIA_ERROR_IO);
                    }
                }
            });
        }
        // Returns 0 even when opening failed; that failure arrives through onError instead.
        return 0;
    }

    private void start() {
        mPlayer.start();
        if (mCallback != null) {
            mCallback.onPlay();
        }
        if (!mFirstFrame) {
            // Sends the first-frame event at start even if no rendering-start info comes; the size
            // is then whatever the player knows at that point, and a later rendering-start info is
            // ignored.
            firstFrame(mPlayer);
        }
        // Removed before posting so only one progress chain runs.
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    private void firstFrame(MediaPlayer mp) {
        if (mFirstFrame || mCallback == null) {
            return;
        }
        mFirstFrame = true;
        IGmeVideoPlayControlCallback.GmeVideoOverlay info = new IGmeVideoPlayControlCallback.GmeVideoOverlay();
        info.width = mp.getVideoWidth();
        info.height = mp.getVideoHeight();
        mCallback.onFirstFrameDecoded(info);
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
        if (mPlayer != null) {
            mPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void setLoop(boolean loop) {
        mLoop = loop;
        if (mPlayer != null) {
            mPlayer.setLooping(loop);
        }
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    /**
     * Returns 1 when no media is ready.
     */
    @Override
    public int seek(int positionMs) {
        // Seeking before preparation completes returns 1; positionMs is passed through unchanged.
        if (mPlayer == null || !mPrepared) {
            return 1;
        }
        mPlayer.seekTo(positionMs);
        return 0;
    }

    @Override
    public int pause() {
        if (mPlayer == null) {
            return 1;
        }
        // A pause during preparation cancels the pending start; a prepared player is paused only
        // if it is playing.
        mStartOnPrepared = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            mHandler.removeCallbacks(mProgressTask);
        }
        return 0;
    }

    @Override
    public int resume() {
        if (mPlayer == null) {
            return 1;
        }
        // A resume during preparation queues the start; a prepared player is started only if it is
        // not already playing.
        if (!mPrepared) {
            mStartOnPrepared = true;
        } else if (!mPlayer.isPlaying()) {
            start();
        }
        return 0;
    }

    @Override
    public long getFileDuration() {
        // 0 until preparation completes.
        if (mPlayer == null || !mPrepared) {
            return 0;
        }
        return mPlayer.getDuration();
    }

    @Override
    public int stop() {
        release();
        return 0;
    }

    private void release() {
        mHandler.removeCallbacks(mProgressTask);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // With mPrepared false, seek returns 1 and getFileDuration returns 0 until the next play
        // prepares.
        mPrepared = false;
    }
}
