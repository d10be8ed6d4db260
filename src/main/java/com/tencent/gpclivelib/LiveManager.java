/*
 * Singleton that ties one Pusher to one selected streaming platform: the caller selects a
 * platform, logs in, fetches a stream URL, then starts and stops the push. Pusher status callbacks
 * are stored in mLiveState, and that stored state gates pause, resume, start, stop and viewer
 * polling. getUrl stores the "rtmpurl" from the platform's JSON reply, and the no-argument
 * startPush uses it. A background thread can poll the viewer count at a set interval and hand each
 * result to a ViewersListener. init must run before any push call, and setLivePlatform before the
 * platform calls.
 */
package com.tencent.gpclivelib;

import android.Manifest;
import android.content.Context;

import com.tencent.gpc.util.Utils;
import com.tencent.gpclivelib.utils.FacebookUtil;
import com.tencent.gpclivelib.utils.GarenaUtil;
import com.tencent.gpclivelib.utils.ILivePlatform;
import com.tencent.gpclivelib.utils.LogUtil;
import com.tencent.gpclivelib.utils.TwitchUtil;
import com.tencent.gpclivelib.utils.YoutubeUtil;

import org.json.JSONObject;

public class LiveManager implements Pusher.EventListener {

    private static final String TAG = "LiveManager";

    public enum LivePlatformType {
        NONE,
        FACEBOOK,
        YOUTUBE,
        TWITCH,
        GARENA,
    }

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LiveManager sInstance = null;

    private String mTitle = "untitled";
    private String mDescription = "";
    private String mUrl = "";
    private Pusher mPusher = null;
    /**
     * Last status code reported by the Pusher through onStatus; 0 until the first report.
     */
    private int mLiveState = 0;
    private LivePlatformType mLivePlatformType = LivePlatformType.NONE;
    /**
     * Null until setLivePlatform picks a platform, and each platform call returns early while it
     * is null.
     */
    private ILivePlatform mCurPlatform = null;

    private FacebookUtil mFacebookUtil = null;
    private TwitchUtil mTwitchUtil = null;
    private YoutubeUtil mYoutubeUtil = null;
    private GarenaUtil mGarenaUtil = null;

    private boolean mUpdateViewers = true;
    /**
     * Volatile because the polling thread reads these fields while the caller's thread sets them.
     */
    private volatile GetViewersThread mGetViewersThread = null;
    private volatile boolean mGetViewersThreadStarted = false;
    /**
     * Milliseconds between polls.
     */
    private int mViewersRefreshInterval = 5000;

    private PlatformEventListener mPlatformEventListener = null;
    private Pusher.EventListener mPushListener = null;
    private ViewersListener mViewersListener = null;

    public interface PlatformEventListener {
        void onLoginComplete(int errCode, String msg);
        void onGetStreamUrlComplete(int errCode, String msg);
    }

    public interface ViewersListener {
        void onViewers(String num);
    }

    private LiveManager() {
    }

    public static LiveManager getInstance() {
        if (sInstance == null) {
            sInstance = new LiveManager();
        }

        return sInstance;
    }

    /**
     * Creates the Pusher and one helper per platform; the push and mic methods dereference
     * mPusher, so they need this to have run first. The mic starts unmuted.
     */
    public void init(Context ctx) {
        Utils.init(ctx);
        mPusher = new Pusher(ctx);
        mPusher.setEventListener(this);
        mPusher.setMute(false);

        mFacebookUtil = FacebookUtil.init(ctx);
        mTwitchUtil = TwitchUtil.init(ctx);
        mYoutubeUtil = YoutubeUtil.init(ctx);
        mGarenaUtil = GarenaUtil.init(ctx);
    }

    public boolean authorized() {
        return mCurPlatform != null ? mCurPlatform.authorized() : false;
    }

    /**
     * NONE has no case, so choosing it changes the reported type but leaves mCurPlatform at its
     * previous value.
     */
    public void setLivePlatform(LivePlatformType platform) {
        mLivePlatformType = platform;

        switch (mLivePlatformType) {
            case FACEBOOK:
                mCurPlatform = mFacebookUtil;
                break;

            case YOUTUBE:
                mCurPlatform = mYoutubeUtil;
                break;

            case TWITCH:
                mCurPlatform = mTwitchUtil;
                break;

            case GARENA:
                mCurPlatform = mGarenaUtil;
                break;
        }
    }

    public LivePlatformType getLivePlatform() {
        return mLivePlatformType;
    }

    public void login() {
        if (mCurPlatform == null) {
            return;
        }

        LogUtil.d(TAG, "login platform:" + mLivePlatformType);

        mCurPlatform.login(new ILivePlatform.EventListener() {
            @Override
            public void onEvent(int errCode, String msg) {
                LogUtil.d(TAG, "onLoginComplete result:" + errCode + ", msg:" + msg);

                if (mPlatformEventListener != null) {
                    mPlatformEventListener.onLoginComplete(errCode, msg);
                }

                // The listener hears about the failure before logout is started.
                if (errCode != 0) {
                    LogUtil.d(TAG, "login error, logout");
                    logout();
                }
            }
        });
    }

    public void logout() {
        if (mCurPlatform == null) {
            return;
        }

        LogUtil.d(TAG, "logout platform:" + mLivePlatformType);

        mCurPlatform.logout(new ILivePlatform.EventListener() {
            @Override
            public void onEvent(int errCode, String msg) {
                LogUtil.d(TAG, "logout result:" + errCode + ", msg:" + msg);
            }
        });
    }

    public void getUrl() {
        if (mCurPlatform == null) {
            return;
        }

        LogUtil.d(TAG, "getUrl platform:" + mLivePlatformType);

        mCurPlatform.getUrl(mTitle, mDescription, new ILivePlatform.EventListener() {
            @Override
            public void onEvent(int errCode, String msg) {
                LogUtil.d(TAG, "onGetStreamUrlComplete result:" + errCode + ", msg:" + msg);

                // On success the reply is parsed as JSON and "rtmpurl" becomes the push URL; if
                // parsing fails mUrl keeps its old value, yet the listener is still told errCode
                // 0.
                if (errCode == 0) {
                    try {
                        JSONObject jsonData = new JSONObject(msg);
                        mUrl = jsonData.getString("rtmpurl");
                    }
                    catch (Throwable thr) {
                        LogUtil.w(thr);
                    }

                } else {
                    LogUtil.d(TAG, "onGetStreamUrl error, logout");
                    logout();
                }

                if (mPlatformEventListener != null) {
                    mPlatformEventListener.onGetStreamUrlComplete(errCode, msg);
                }
            }
        });
    }

    public void setPlatformEventListener(PlatformEventListener listener) {
        mPlatformEventListener = listener;
    }

    /**
     * A null title ignores the whole call, description included; a non-null title stores the
     * description even when it is null.
     */
    public void setTitleAndDescription(String title, String description) {
        if (title != null) {
            mTitle = title;
            mDescription = description;
            LogUtil.d(TAG, "setTitleAndDescription title:" + mTitle + " description: " + mDescription);
        }
    }

    public void onPause() {
        // Pause applies in states 4 and 6, resume in states 4 and 5.
        if (mLiveState == 4 || mLiveState == 6) {
            mPusher.pause();
        }
    }

    public void onResume() {
        if (mLiveState == 4 || mLiveState == 5) {
            mPusher.resume();
        }
    }

    /**
     * No state check here, unlike the no-argument overload.
     */
    public void startPush(String url) {
        mPusher.start(url);
    }

    public void startPush() {
        // Starts only in states 0, 8 or 9, using mUrl, which stays empty until a getUrl reply has
        // been parsed.
        if (mLiveState == 0 || mLiveState == 8 || mLiveState == 9) {
            startPush(mUrl);
        }
    }

    public void stopPush() {
        // Stopping applies only in states 4, 5 and 6; the platform is then told to stop too, and
        // its result is only logged.
        if (mLiveState != 4 &&
            mLiveState != 5 &&
            mLiveState != 6)   {

            return;
        }

        mPusher.stop();

        if (mCurPlatform != null) {
            mCurPlatform.stop(new ILivePlatform.EventListener() {
                @Override
                public void onEvent(int errCode, String errMsg) {
                    LogUtil.d(TAG, "stopStreaming result:" + errCode + ", msg:" + errMsg);
                }
            });
        }
    }

    public void setMicOn(boolean on) {
        // Without RECORD_AUDIO permission the mute state is left as it was.
        if (!Utils.permissionGranted(Manifest.permission.RECORD_AUDIO)) {
            LogUtil.w(TAG, "open camera failed, no permission");
            return;
        }

        mPusher.setMute(!on);

        LogUtil.d(TAG, "setMicOn on:" + on);
    }

    public void setPushListener(Pusher.EventListener listener) {
        mPushListener = listener;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        LogUtil.d(TAG, "onError:" + errCode + ", msg:" + errMsg);
        if (mPushListener != null) {
            mPushListener.onError(errCode, errMsg);
        }
    }

    @Override
    public void onStatus(int status) {
        LogUtil.d(TAG, "onStatus:" + status);
        // Stored before forwarding, so a listener calling getLiveState inside onStatus sees the
        // new value.
        mLiveState = status;
        if (mPushListener != null) {
            mPushListener.onStatus(status);
        }
    }

    /**
     * Each call starts a new thread; any older thread exits at its next loop check, since
     * mGetViewersThread no longer points to it.
     */
    public void startViewersRefresh(ViewersListener listener) {
        mViewersListener = listener;
        mGetViewersThreadStarted = true;
        mGetViewersThread = new GetViewersThread();
        mGetViewersThread.start();
    }

    public void stopViewersRefresh() {
        // Only clears the flag; the thread leaves after its current sleep, so up to one interval
        // later.
        mGetViewersThreadStarted = false;
    }

    public void setViewersRefreshInterval(int secs) {
        // Thread.sleep takes milliseconds. The default 5000 is 5 s.
        mViewersRefreshInterval = secs * 1000;
    }

    public void setUpdateViewers(boolean on) {
        mUpdateViewers = on;
    }

    public void getViewers() {
        if (mCurPlatform == null) {
            return;
        }

        LogUtil.d(TAG, "getViewers platform:" + mLivePlatformType);

        mCurPlatform.getViewers(mGetViewersCompleteListener);
    }

    /**
     * Only a success with a parseable "viewers" field reaches the listener; errors and parse
     * failures are only logged. The value is passed on as a string and runs on whatever thread the
     * platform calls back on.
     */
    private ILivePlatform.EventListener mGetViewersCompleteListener = new ILivePlatform.EventListener() {
        @Override
        public void onEvent(int errCode, String msg) {
            LogUtil.d(TAG, "onGetViewersComplete result:" + errCode + ", msg:" + msg);

            if (errCode == 0) {
                try {
                    JSONObject jsonData = new JSONObject(msg);
                    String viewers = jsonData.getString("viewers");

                    if (mViewersListener != null) {
                        mViewersListener.onViewers(viewers);
                    }
                }
                catch (Throwable thr) {
                    LogUtil.w(thr);
                }
            }
        }
    };

    private class GetViewersThread extends Thread {

        @Override
        public void run() {
            LogUtil.d(TAG, "GetViewersThread start");

            // Stays alive only while refresh is on and this is the newest polling thread.
            while (mGetViewersThreadStarted && mGetViewersThread == this) {
                try {
                    // Polls only in state 4 with updates enabled; otherwise the loop just sleeps,
                    // so polling resumes by itself when the state returns to 4.
                    if (mUpdateViewers && mLiveState == 4) {
                        getViewers();
                    }

                    // The interval is read on each pass, so a new value takes effect at the next
                    // sleep.
                    Thread.sleep(mViewersRefreshInterval);
                }
                catch (Throwable thr) {
                    // An interrupt also lands here and does not end the loop. Only clearing
                    // mGetViewersThreadStarted or starting a newer thread does.
                    LogUtil.e(TAG, "GetViewersThread error:" + LogUtil.stackTrace(thr));
                }
            }

            LogUtil.d(TAG, "GetViewersThread stop");
        }
    }

    public int getLiveState() {
        return mLiveState;
    }
}
