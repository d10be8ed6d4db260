/*
 * Wraps a video SDK play control in a small state machine (Idle, Preparing, Playing, Paused,
 * SwitchingQuality, Retry) that keeps one URL per quality level and turns the SDK's callbacks into
 * state and event notifications for a registered listener. init picks one of two modes. With a
 * ViewGroup, the control binds to that view on the main thread. With a null container, the player
 * runs in game-play mode: decoded frames go into a SurfaceTexture over an external OES texture,
 * and updateTexture copies each frame into an offscreen framebuffer texture that getTexture
 * exposes. The usual order is init, setVideoUrl, setPlayQuality and then play; in game-play mode
 * createSurface and updateTexture must also run on the GL thread. stop hands GL objects to the
 * next updateTexture for deletion under a shared lock. Playback errors are retried with
 * exponential backoff on the main thread.
 */
package com.fenvitix.video;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.ViewGroup;

import com.lorriria.video.sdk.IGmeVideoPlayControl;
import com.lorriria.video.sdk.IGmeVideoPlayControlCallback;
import com.lorriria.video.sdk.IGmeVideoSDK;
import com.fenvitix.video.model.INTLVideoFirstFrameMessage;
import com.fenvitix.video.model.INTLVideoPlayEventMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Implements the frame-available listener so the SurfaceTexture can flag new frames, which
 * updateTexture then draws on the GL thread.
 */
public class INTLVideoPlayer implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "INTLVideoPlayer";
    /**
     * Upper bound in ms on the retry delay: 100 * 2^retryCount gives 100, 200, 400, 800, then
     * 1600, which is capped to 1500.
     */
    private static final double MAX_BACKOFF = 1500.0D;
    /**
     * onError retries only while retryCount is below this, so an error gets at most five delayed
     * replays before it is reported.
     */
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * Texture target value for external OES textures, which a SurfaceTexture needs its texture
     * bound to.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 36197;
    /**
     * createFbo falls back to this 1280x720 size whenever mWidth or mHeight is not positive.
     */
    private static final int DEFUALT_WIDTH = 1280;
    private static final int DEFUALT_HEIGHT = 720;

    /**
     * Set by init: true when no container is given, which selects SurfaceTexture/FBO rendering
     * instead of view binding.
     */
    private boolean mInGamePlayMode = false;
    /**
     * Volatile because the retry runnable and other callers read it on threads other than the one
     * that calls init or deInit.
     */
    private volatile boolean mInited = false;
    private Square mSquare;
    private Surface mSurface;

    private enum State {
        Idle,
        Preparing,
        Playing,
        Paused,
        SwitchingQuality,
        Retry
    }


    public enum SourceType {
        LiveStream,
        OnlineVideo,
        LocalVideo
    }

    /**
     * Starts at Idle and returns to Idle through stop or the SDK's stop callback; play moves it to
     * Preparing and onPlay to Playing.
     */
    private State mState = State.Idle;
    public SourceType mSourceType = SourceType.OnlineVideo;
    private long mCurProgress = 0;
    /**
     * Snapshot of mCurProgress taken when a quality switch starts, used by onPlay to seek back for
     * online videos.
     */
    private long mProgressBeforeSwitchingQuality = 0;
    /**
     * Maps a quality key to its URL; putting the same key again replaces the earlier URL.
     */
    private final Map<Integer, String> mVideoUrls = new HashMap<>();
    /**
     * Quality key used by play and by the retry runnable to look up the URL; it can be set before
     * init.
     */
    private Integer mPlayingQuality = 0;
    private float mVolume = 1.0F;
    private IGmeVideoPlayControl mPlayControl = null;
    private Activity mCurActivity = null;
    private ViewGroup mVideoContainer = null;
    private GmeVideoPlayControlCallback mVideoPlayCallback = new GmeVideoPlayControlCallback();
    private IINTLVideoPlayerEventCallback mEventCallback = null;
    private IINTLVideoPlayerLogCallback mVideoLogCallback = null;

    private SurfaceTexture mSurfaceTex = null;
    /**
     * External OES texture the SurfaceTexture writes into; -1 means no surface exists.
     */
    private int mTextureID = -1;
    /**
     * Color texture of the offscreen framebuffer that getTexture returns; volatile because the
     * host may read it from another thread than the one that creates it.
     */
    private volatile int mFboTexID = -1;
    private int mFboID = -1;

    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Set by onFrameAvailable, possibly on another thread, and cleared only by stop.
     */
    private volatile boolean mUpdateSurface = false;
    /**
     * 4x4 texture transform from the SurfaceTexture, passed to the draw call each frame.
     */
    private float[] mSTMatirx = new float[16];

    /**
     * 该锁用于保护所有GL信息的资源删除过程，防止和getTexture/updateTexture等不同上下文环境下的
     * 操作产生线程并发冲突，从而导致crash。
     */
    private final ReentrantLock mGLResourceLock = new ReentrantLock();
    /**
     * GL objects taken over by stop and deleted by the next updateTexture, because GL objects can
     * only be deleted on the thread that owns the GL context; -1 or null means nothing is pending.
     */
    private int mOldTextureID = -1;
    private int mOldFboTexID = -1;
    private int mOldFboID = -1;
    private Square mOldSquare = null;


    /**
     * Copied into every event message so the listener can tell player instances apart.
     */
    private int mPlayerId = 0;

    @SuppressWarnings("SameParameterValue")
    public void setPlayerId(int playerId) {
        mPlayerId = playerId;
        // baseEventMsg was built with the starting id 0, so it must be updated here as well.
        baseEventMsg.playerId = playerId;
    }

    private long mTotalDuration = -1;
    private int retryCount = 0;
    private boolean playLoopback = false;
    private boolean autoPlay = false;
    private IGmeVideoPlayControlCallback.GmeVideoOverlay gmeVideoInfo = null;

    /**
     * One shared message object passed with every state and event callback except errors, which
     * get a fresh message.
     */
    INTLVideoPlayEventMessage baseEventMsg = new INTLVideoPlayEventMessage(mPlayerId);

    /**
     * 获取当前版本
     */
    public static String getPlayerVersion() {
        return "1.0.24";
    }

    private boolean isOnMainThread() {
        // Compares the current thread's Looper with the main Looper; a thread with no Looper gives
        // null and so counts as off the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 初始化INTLVideoPlayer，每个实例都需要调用此接口，传入一个Activity界面，一般就是用户界面最顶层的Activity界面，和一个用于
     * 呈现视频的ViewGroup容器。
     *
     * @param activity
     */
    public void init(Activity activity, ViewGroup videoContainer) {
        // A second init is ignored, so a mode or container can only change after deInit.
        if (mInited) {
            return;
        }

        // A null container is what switches the player into game-play mode.
        if (videoContainer != null) {
            mInGamePlayMode = false;
        } else {
            mInGamePlayMode = true;
        }

        mCurActivity = activity;
        if(mInGamePlayMode){

            mPlayControl = IGmeVideoSDK.getInstance().createVideoPlayControl(mCurActivity, 2);
            // mSurface is still null if createSurface has not run yet; createSurface passes the
            // surface to the control when it runs after init.
            mPlayControl.setSurface(mSurface);

        }else{
            // View binding must happen on the main thread; returning here leaves mInited false and
            // no control created.
            if (!isOnMainThread()) {
                onLog("init bindView need to be on main thread");
                return;
            }
            mPlayControl = IGmeVideoSDK.getInstance().createVideoPlayControl(mCurActivity, 0);
            mVideoContainer = videoContainer;
            mPlayControl.bindView(mCurActivity, mVideoContainer);
        }
        // Asks the control for regular progress callbacks, which feed mCurProgress through
        // onPlayingProgress.
        mPlayControl.setUpdatePlayingProgressFrequency(250);
        mPlayControl.setVideoControlCallback(mVideoPlayCallback);
        // Set only after the callback is registered, so every later call finds a fully wired
        // control.
        mInited = true;
    }

    /**
     * 设置某个清晰度下的视频地址
     * param definition 视频清晰度，通常值为1080P,720P,480P等
     * param url 指定清晰度下的视频地址
     */
    public void setVideoUrl(int definition, String url) {
        // Null or empty URLs are rejected and leave any existing entry for that quality in place.
        if (TextUtils.isEmpty(url)) {
            onLog("video url invalid");
            return;
        }
        mVideoUrls.put(definition, url);
    }

    /**
     * 设置当前正在播放（或者将要播放）的视频清晰度
     *
     * @param definition 视频清晰度，通常值为1080P,720P,480P等，如果是当前没有url的definition，播放的时候会返回失败的。
     */
    public void setPlayQuality(int definition) {
        // Boxed key used for both the containsKey check and the later URL lookup in the map.
        Integer intDefinition = new Integer(definition);
        if (!mVideoUrls.containsKey(intDefinition)) {
            onLog("no url for video quality" + definition);
            return;
        }

        // 如果当前不在播放过程中，则等效于所设即所需
        if (State.Idle != mState && State.Retry != mState) {
            // 如果本次设置的数值与之前播放的一致，说明当前已经在设置过程中，所以不需要重复设置。
            if (definition != mPlayingQuality) {
                // A live switch needs the main thread; returning here also leaves mPlayingQuality
                // unchanged.
                if (!isOnMainThread()) {
                    onLog("setPlayQuality is not on main thread");
                    return;
                }
                if (mEventCallback != null) {
                    mEventCallback.onEvent(SPMediaPlayerEvent.SPMediaPlayerEventSwitchDefinitionStart, baseEventMsg);
                }
                // This state makes onPlay send SwitchDefinitionEnd and restore the saved position
                // once the new stream starts.
                mState = State.SwitchingQuality;
                // 记录当前的播放进度
                mProgressBeforeSwitchingQuality = mCurProgress;
                // Loads the new URL and plays it straight away without calling stop first.
                mPlayControl.setVideoURL(mVideoUrls.get(intDefinition));
                mPlayControl.play();
            }
        }
        // In Idle or Retry this only records the choice. For example, setPlayQuality(720) while
        // Idle stores 720, and the next play loads mVideoUrls.get(720); a pending retry also reads
        // the new value.
        mPlayingQuality = definition;
    }

    /**
     * 设置播放音量
     *
     * @param volume 播放音量，范围(0.0 ~ 1.0)
     * @return 0代表成功，非0代表失败
     */
    public int setPlayVolume(float volume) {
        // An out-of-range value returns 71 and keeps the old volume.
        if (volume < 0.0F || volume > 1.0F) {
            onLog("volume invalid, must between 0.0f ~ 1.0f");
            return 71;
        } else {
            mVolume = volume;
            if (State.Idle != mState) {
                // Applied immediately only while not Idle; play applies mVolume again after each
                // successful start.
                mPlayControl.setVolume(mVolume);
            }
            return 0;
        }
    }

    /**
     * @brief 获取当前播放音量
     *
     * @return 当前播放音量
     */
    public float getPlayVolume() {
        return mVolume;
    }

    /**
     * 播放完毕后，自动重头开始播放
     * param enable: 是否循环播放
     */
    public int setLoopback(boolean enable) {
        // Kept so that play, which calls setLoop(playLoopback) before every start, uses it even
        // when it was set before init.
        playLoopback = enable;
        if (mInited) {
            mPlayControl.setLoop(enable);
        } else {
            onLog("setLoopback , player not init, vaule save = " + enable);
        }

        return 0;
    }

    /**
     * 设置自动播放
     * param enable: 是否自动播放
     */
    public int setAutoPlay(boolean enable) {
        // Forwarded only when initialized; nothing is stored, so a call made before init has no
        // effect.
        if (mInited) {
            mPlayControl.setAutoPlay(enable);
        } else {
            onLog("setLoopback , player not init, vaule save = " + enable);
        }

        return 0;
    }

    /**
     * 播放当前清晰度下的视频。
     *
     * @return 0代表成功，非0代表失败
     */
    public int play() {
        // Checks run in order: not initialized returns 62, no URL for the current quality returns
        // 71, wrong thread returns 63, and a failed control play returns 61.
        if (!mInited) {
            onLog("please init first");
            return 62;
        }
        // 当前清晰度下没有要播放的URL时，返回错误
        if (!mVideoUrls.containsKey(mPlayingQuality)) {
            onLog("video url for level " + mPlayingQuality + "is empty, so play failed!");
            return 71;
        }
        if (!isOnMainThread()) {
            onLog("play is not on main thread");
            return 63;
        }
        onLog("play");
        // URL and loop flag are set again before every play call so they match the current quality
        // and loop setting.
        mPlayControl.setVideoURL(mVideoUrls.get(mPlayingQuality));
        mPlayControl.setLoop(playLoopback);

        int value = mPlayControl.play();
        if (value != 0) {
            onLog("play failed, ret = " + value);
            return 61;
        } else {
            // Volume and state are set only after the control accepted play; the state stays
            // Preparing until onPlay reports Playing.
            mPlayControl.setVolume(mVolume);
            mState = State.Preparing;
            if (mEventCallback != null) {
                mEventCallback.onState(SPMediaPlayerState.SPMediaPlayerStatePreparing, baseEventMsg);
            }
            return 0;
        }
    }

    /**
     * 跳播。
     * <p>
     * 如果视频正在工作，可以从一个位置跳转到另外一个位置
     *
     * @param position 视频跳转目标位置(ms)，范围0 ~ video duration
     * @return 0代表成功，非0代表失败
     */
    public int seek(int position) {
        if (!mInited) {
            onLog("please init first");
            return 62;
        }
        // Seeking is a silent success (0) in Idle, Preparing and Retry, and for live streams.
        if (State.Paused != mState && State.Playing != mState && State.SwitchingQuality != mState) {
            return 0;
        } else {
            if (mSourceType == SourceType.LiveStream) {
                return 0;
            } else {
                onLog("seek to " + position);

                if (mEventCallback != null) {
                    mEventCallback.onEvent(SPMediaPlayerEvent.SPMediaPlayerEventSeekingStart, baseEventMsg);
                }
                // SeekingEnd is sent as soon as the control's seek returns, whether or not it
                // failed.
                int ret = mPlayControl.seek(position);
                if (mEventCallback != null) {
                    mEventCallback.onEvent(SPMediaPlayerEvent.SPMediaPlayerEventSeekingEnd, baseEventMsg);
                }
                if (ret != 0) {
                    onLog("seek failed, ret = " + ret);
                    return 61;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * 暂停播放
     * 正在播放时，可以暂停播放，若已经暂停播放，则不起作用
     *
     * return 0代表成功，非0代表失败
     */
    public int pause() {
        if (!mInited) {
            onLog("please init first");
            return 62;
        }
        // Only Preparing or Playing can be paused; any other state returns 0 with no effect.
        if (mState != State.Preparing && mState != State.Playing) {
            return 0;
        } else {
            onLog("pause");
            int ret = mPlayControl.pause();
            if (ret != 0) {
                return 61;
            } else {
                // The state changes only when the control reports success; a failure returns 61
                // and leaves the state as it was.
                mState = State.Paused;
                if (mEventCallback != null) {
                    mEventCallback.onState(SPMediaPlayerState.SPMediaPlayerStateUserPaused, baseEventMsg);
                }

                return 0;
            }
        }
    }

    /**
     * 恢复播放
     * 正在暂停状态时，可以恢复播放
     *
     * return 0代表成功，非0代表失败
     */
    public int resume() {
        if (!mInited) {
            onLog("plase init first");
            return 62;
        }
        // Only Paused can be resumed; any other state returns 0 with no effect.
        if (mState != State.Paused) {
            return 0;
        } else {
            onLog("resume");
            int ret = mPlayControl.resume();
            if (ret != 0) {
                return 61;
            } else {
                mState = State.Playing;
                if (mEventCallback != null) {
                    mEventCallback.onState(SPMediaPlayerState.SPMediaPlayerStatePlaying, baseEventMsg);
                }
                return 0;
            }
        }
    }

    /**
     * 获取视频文件时长
     *
     * return 文件时长，未初始化时返回0
     */
    public long getFileDuration() {
        // Returns 0 before init instead of asking the control.
        if (!mInited) {
            onLog("plase init first");
            return 0;
        }
        return mPlayControl.getFileDuration();
    }

    /**
     * Writes to logcat under TAG and forwards the same text with the tag put directly in front of
     * it, with no separator.
     */
    public void onLog(String log) {
        String tag = "INTLVideoPlayer";
        Log.i(TAG, log);
        if (mVideoLogCallback != null) {
            mVideoLogCallback.onLog(tag + log);
        }
    }

    /**
     * 如果播放已经开始并且尚未停止播放，则将其停止
     * 即使播放已经暂停，也可以停止播放。
     * return 0代表成功，非0代表失败
     */
    public int stop() {
        // Before init or while Idle this returns 0 and does nothing, so calling it more than once
        // is harmless.
        if (mInited && mState != State.Idle) {
            onLog("stop");

            // 保护SurfaceTexture及SurfaceRef的删除，和getTexture / updateTexture的调用不会产生并发。
            mGLResourceLock.lock();
            try {

                // The control's own return code is what stop returns.
                int err = mPlayControl.stop();
                if (mInGamePlayMode) {
                    // Cleared first so updateTexture no longer draws from a surface that is being
                    // released.
                    mUpdateSurface = false;
                    onLog("defer release SurfaceTexure resources");
                    // Only the ids are handed over; the GL objects stay alive until updateTexture
                    // deletes them on the GL thread.
                    mOldTextureID = mTextureID;
                    mOldFboTexID = mFboTexID;
                    mOldFboID = mFboID;
                    mOldSquare = mSquare;

                    if (mSurface != null) {
                        mSurface.release();
                        mSurface = null;
                    }

                    if (mSurfaceTex != null) {
                        mSurfaceTex.release();
                        // isReleased exists only from API 26, so the release check is logged only
                        // there.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            onLog("release mSurfaceTex succ:" + mSurfaceTex.isReleased());
                        }
                        mSurfaceTex = null;
                    }

                    // With these reset, createSurface builds a new surface, and the next first
                    // frame creates a new FBO and posts the first-frame event again.
                    mTextureID = -1;
                    mFboTexID = -1;
                    mFboID = -1;
                    mSquare = null;
                    mWidth = 0;
                    mHeight = 0;
                }

                mState = State.Idle;
                if (mEventCallback != null) {
                    mEventCallback.onState(SPMediaPlayerState.SPMediaPlayerStateStopped, baseEventMsg);
                }
                return err;
            } finally {
                mGLResourceLock.unlock();
            }

        } else {
            return 0;
        }
    }

    /**
     * 设置事件回调
     *
     * param callback 见IINTLVideoPlayerEventCallback定义。
     */
    public void setEventCallback(IINTLVideoPlayerEventCallback callback) {
        mEventCallback = callback;
    }

    /**
     * 设置日志记录回调
     *
     * param callback 见IINTLVideoPlayerLogCallback定义。
     */
    public void setLogCallback(IINTLVideoPlayerLogCallback callback) {
        mVideoLogCallback = callback;
    }

    /**
     * 反初始化INTLVideoPlayer，请在不再需要使用某个实例的时候，调用此接口，以便回收关联资源。
     */
    public void deInit() {

        // 保护SurfaceTexture及SurfaceRef的删除，和getTexture / updateTexture的调用不会产生并发。
        mGLResourceLock.lock();
        try {
            if (!mInited) {
                return;
            }

            // 清理当前播放相关的功能
            stop();

            if (!mInGamePlayMode) {
                // Unbinding needs the main thread; returning here keeps the player initialized,
                // and finally still releases the lock.
                if (!isOnMainThread()) {
                    onLog("deinit unBindView need to be on main thread");
                    return;
                }
                mPlayControl.unBindView(mCurActivity, mVideoContainer);
            }
            // Same monitor as the retry runnable, so a pending retry sees either a live control or
            // the cleared one, never a half-cleared state.
            synchronized (IGmeVideoPlayControl.class) {
                mVideoUrls.clear();
                mPlayControl = null;
                mInited = false;
            }
        } finally {
            mGLResourceLock.unlock();
        }
    }

    /**
     * Receives the SDK's callbacks and turns them into state changes and listener notifications.
     */
    class GmeVideoPlayControlCallback implements IGmeVideoPlayControlCallback {
        GmeVideoPlayControlCallback() {
        }

        /**
         * Sends Prepared, Playing and FirstFrameRendered in that order each time playback starts.
         */
        public void onPlay() {
            onLog("prepared and going to play");
            if (mEventCallback != null) {
                mEventCallback.onState(SPMediaPlayerState.SPMediaPlayerStatePrepared, baseEventMsg);
                mEventCallback.onState(SPMediaPlayerState.SPMediaPlayerStatePlaying, baseEventMsg);
                mEventCallback.onEvent(SPMediaPlayerEvent.SPMediaPlayerEventFirstFrameRendered, baseEventMsg);

            }

            // The state is still SwitchingQuality here, which is one of the states seek accepts,
            // so the seek back must come before the state is set to Playing.
            if(State.SwitchingQuality == mState){
                if (mEventCallback != null) {
                    mEventCallback.onEvent(SPMediaPlayerEvent.SPMediaPlayerEventSwitchDefinitionEnd, baseEventMsg);
                }
                // 只有在线视频在切换清晰度后恢复到切换前的播放进度
                if(SourceType.OnlineVideo == mSourceType)
                {
                    seek((int) mProgressBeforeSwitchingQuality);
                }
            }

            mState = State.Playing;
            // A successful start resets the retry budget, so later errors again get the full five
            // retries.
            retryCount = 0;
        }

        public void onPlayBufferingStart() {
            onLog("start buffering");
            if (mEventCallback != null) {
                mEventCallback.onEvent(SPMediaPlayerEvent.SPMediaPlayerEventBufferingStart, baseEventMsg);
            }

        }

        public void onPlayBufferingEnd() {
            onLog("stop buffering");
            if (mEventCallback != null) {
                mEventCallback.onEvent(SPMediaPlayerEvent.SPMediaPlayerEventBufferingEnd, baseEventMsg);
            }
        }

        /**
         * Keeps the latest position so a quality switch can restore it.
         */
        public void onPlayingProgress(long progress, int percent) {
            mCurProgress = progress;
            if (mEventCallback != null) {
                 mEventCallback.onPlayingProgress(progress, percent);
            }
        }

        /**
         * Natural end of playback: state goes to Idle, so a later stop does nothing.
         */
        public void onPlayStop() {
            onLog("play finish");
            mState = State.Idle;
            if (mEventCallback != null) {
                mEventCallback.onState(SPMediaPlayerState.SPMediaPlayerStateComplete, baseEventMsg);
            }

        }

        public void onError(final int error) {
            // Error code 1, or having used up all retries, goes straight to the failure path
            // below.
            if (retryCount < MAX_RETRY_COUNT && error != 1) {
                // An error that arrives after stop has already set Idle is ignored.
                if (mState == State.Idle) {
                    onLog(" mplayer cur state is idle, just return");
                    return;
                }

                // The runnable checks this state later; a stop, play or pause that changes it in
                // the meantime cancels the retry.
                mState = State.Retry;

                // 指数退避重试，最长1500ms
                double backoff = Math.min(Math.pow(2.0D, (double) retryCount) * 100.0D, MAX_BACKOFF);
                // The replay is posted to the main thread after the backoff delay.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (State.Retry != mState) {
                            onLog("retry interrupted");
                        } else {
                            synchronized (IGmeVideoPlayControl.class) {
                                if (!mInited || mPlayControl == null) {
                                    onLog("player has beed destroy");
                                } else {
                                    Log.i(TAG, "play error, try replay " + INTLVideoPlayer.this.retryCount);
                                    // Counted before replaying; only onPlay resets it.
                                    ++INTLVideoPlayer.this.retryCount;
                                    // Restarts from scratch on the current quality's URL and
                                    // applies the stored volume again.
                                    mPlayControl.stop();
                                    mPlayControl.setVideoURL(mVideoUrls.get(mPlayingQuality));
                                    mPlayControl.play();
                                    mPlayControl.setVolume(mVolume);
                                }
                            }

                        }
                    }
                }, (long) backoff);
            }
            else {
                onLog("onError error code = " + error);
                // stop sends Stopped (if the state was not already Idle) before the Error state
                // below.
                stop();
                if (mEventCallback != null) {
                    // A fresh message carries the error code so it never ends up in the shared
                    // baseEventMsg.
                    INTLVideoPlayEventMessage errorMsg = new INTLVideoPlayEventMessage(mPlayerId);
                    errorMsg.code = error;
                    errorMsg.errorCode = error;
                    mEventCallback.onState(SPMediaPlayerState.SPMediaPlayerStateError, errorMsg);
                }

            }
        }

        public void onFirstFrameDecoded(IGmeVideoPlayControlCallback.GmeVideoOverlay info) {
            String msg = "onFirstFrameDecoded = " + info.width + "-" + info.height;
            onLog(msg);
            // Saved so updateTexture can put the size, fps and bitrate into the first-frame
            // message.
            gmeVideoInfo = info;
        }
    }

    // ---------------------------------------------------------
// game play mode related code
// ---------------------------------------------------------

    public void createSurface() {
        // Must run on the GL thread with a current context; it does nothing while a SurfaceTexture
        // already exists.
        onLog("createSurface ");
        if (mSurfaceTex == null) {
            int[] textureIdList = new int[1];
            // Creates the external texture with linear filtering and edge clamping, then unbinds
            // it.
            GLES30.glGenTextures(1, textureIdList, 0);
            mTextureID = textureIdList[0];
            GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureID);
            GLES30.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);
            // The SurfaceTexture writes decoded frames into mTextureID and calls onFrameAvailable
            // on this object.
            mSurfaceTex = new SurfaceTexture(mTextureID);
            mSurfaceTex.setOnFrameAvailableListener(this);
            mSurface = new Surface(mSurfaceTex);
            // In game-play mode with a control already created, the new surface is handed to it
            // here; otherwise init passes it.
            if (mInGamePlayMode && mPlayControl != null) {
                mPlayControl.setSurface(mSurface);
            }
            // Used by updateTexture to draw the external texture; stop hands it to mOldSquare so
            // its program is deleted later.
            mSquare = new Square();
        }
    }

    /**
     * Builds the offscreen framebuffer, with an RGB color texture sized mWidth x mHeight, that
     * every frame is drawn into.
     */
    private void createFbo() {
        if (mWidth <= 0 || mHeight <= 0) {
            mWidth = DEFUALT_WIDTH;
            mHeight = DEFUALT_HEIGHT;
        }

        int[] ids = new int[1];
        // An existing framebuffer and its texture are deleted before new ones are made, reusing
        // the same one-element id array.
        if (mFboID > 0) {
            ids[0] = mFboTexID;
            GLES30.glDeleteTextures(1, ids, 0);
            ids[0] = mFboID;
            GLES30.glDeleteFramebuffers(1, ids, 0);
        }

        GLES30.glGenFramebuffers(1, ids, 0);
        mFboID = ids[0];

        GLES30.glGenTextures(1, ids, 0);
        mFboTexID = ids[0];
        String msg = "create_fbo ======================= width: " + mWidth + "  height: " + mHeight + " mFboTexID: " + mFboTexID + " , playerID:" + mPlayerId;
        onLog(msg);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFboID);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mFboTexID);
        // Null data allocates texture storage without uploading pixels.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGB, mWidth, mHeight, 0, GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE, null);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, mFboTexID, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        // Unbinds both objects so the host's later drawing goes back to the default framebuffer.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }

    /**
     * Returns -1 until the first frame has created the FBO, and again after stop.
     */
    public int getTexture() {
        return mFboTexID;
    }

    /**
     * Must be called on the GL thread, typically once per rendered frame; all work happens under
     * the same lock stop and deInit use.
     */
    public void updateTexture() {
        mGLResourceLock.lock();
        try {
            boolean hasResourcesToClean = false;
            
            // Deferred deletions from stop run first, on this thread, whether or not a new frame
            // is ready.
            if(mOldTextureID != -1 || mOldFboTexID != -1 || mOldFboID != -1 || mOldSquare != null){
                hasResourcesToClean = true;
            }
            
            if(hasResourcesToClean){
                onLog("performing deferred cleanup on render thread");
                
                int[] ids = new int[1];
                if(mOldTextureID != -1){
                    ids[0] = mOldTextureID;
                    GLES30.glDeleteTextures(1, ids, 0);
                    mOldTextureID = -1;
                }

                if(mOldFboTexID != -1){
                    ids[0] = mOldFboTexID;
                    GLES30.glDeleteTextures(1, ids, 0);
                    mOldFboTexID = -1;
                }

                if(mOldFboID != -1){
                    ids[0] = mOldFboID;
                    GLES30.glDeleteFramebuffers(1, ids, 0);
                    mOldFboID = -1;
                }

                if(mOldSquare != null){
                     mOldSquare.deleteProgram();
                     mOldSquare = null;
                }
            }

            // mUpdateSurface stays true after the first frame until stop clears it, so every later
            // call updates and redraws.
            if(mUpdateSurface && mSurfaceTex != null){
                // The FBO is made lazily at the first frame, so the first-frame event below is
                // posted once per surface lifetime.
                if (mFboID < 0) {
                    createFbo();
                    if(mFboID > 0)
                    {
                        INTLVideoFirstFrameMessage firstFrame = new INTLVideoFirstFrameMessage(mPlayerId);

                        if(gmeVideoInfo != null)
                        {
                            // toIntExact throws ArithmeticException if the bitrate does not fit in
                            // an int.
                            firstFrame.bitrate = Math.toIntExact(gmeVideoInfo.bitRate);
                            firstFrame.fps = (int) gmeVideoInfo.fps;
                            firstFrame.width = gmeVideoInfo.width;
                            firstFrame.height = gmeVideoInfo.height;

                            String msg = "playerId: " + mPlayerId + " ,onFirstFrameDecoded，get info: " + gmeVideoInfo.width + "-" + gmeVideoInfo.height + ", fps :" + gmeVideoInfo.fps + ", bitrate: " + gmeVideoInfo.bitRate;
                            onLog(msg);
                        }
                        // If serialization fails, an empty JSON object is posted instead.
                        String eventMsg = "{}";
                        try {
                            eventMsg = firstFrame.toJSONString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_PLAYER.getValue(), 16, eventMsg);
                    }

                }

                // Latches the newest frame into the external texture and reads the transform to
                // use with it.
                mSurfaceTex.updateTexImage();
                mSurfaceTex.getTransformMatrix(mSTMatirx);
                // Clears any buffer bindings and depth, stencil, cull or blend state the host may
                // have left set, so the full-target draw covers every pixel unchanged.
                GLES30.glBindVertexArray(0);
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
                GLES30.glColorMask(true, true, true, true);
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFboID);
                GLES30.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
                GLES30.glDisable(GLES30.GL_DEPTH_TEST);
                GLES30.glDisable(GLES30.GL_STENCIL_TEST);
                GLES30.glDisable(GLES30.GL_CULL_FACE);
                GLES30.glDisable(GLES30.GL_BLEND);

                // The viewport matches the FBO size, which is 1280x720 unless a positive size was
                // set.
                GLES30.glViewport(0, 0, mWidth, mHeight);

                mSquare.draw(mSTMatirx, mTextureID);
                // Restores the default framebuffer so the host's own rendering is not sent into
                // the FBO.
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
            }
        } finally {
            mGLResourceLock.unlock();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Only sets a flag, since this may run on any thread; all GL work waits for updateTexture.
        mUpdateSurface = true;
    }

    /**
     * Stored value only, -1 until set through setmTotalDuration; getFileDuration is what asks the
     * control.
     */
    public long getmTotalDuration() {
        return mTotalDuration;
    }

    public void setmTotalDuration(long mTotalDuration) {
        this.mTotalDuration = mTotalDuration;
    }

    public boolean isInited() {
        return mInited;
    }

    /**
     * False when no URLs are stored; otherwise true only if the selected quality has a non-empty
     * URL.
     */
    public boolean isUrlValid() {
        if (!mVideoUrls.isEmpty()) {
            return !TextUtils.isEmpty(mVideoUrls.get(mPlayingQuality));
        }
        return  false;
    }
}
