/*
 * A static bridge between the game and the live-streaming library: game calls are forwarded to
 * LiveManager, and library, permission, network and menu callbacks are turned into JSON event
 * strings sent to a Unity object. All listeners share the static activity, floating menu and mic
 * flag, which init must set before any other call. Authorization runs in this order:
 * livePlatformAuth sets the platform and asks for record-audio permission, the permission listener
 * logs in on grant, and the platform listener reports the login result. Push status 4 starts
 * viewer polling and the record icon, and status 8 stops them. The network receiver is registered
 * only between onPause(false) and onPause(true).
 */
package com.tencent.gpclive;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.tencent.gpc.util.Utils;
import com.tencent.gpclivelib.FloatingMenu;
import com.tencent.gpclivelib.LiveManager;
import com.tencent.gpclivelib.Pusher;
import com.tencent.gpclivelib.utils.FacebookUtil;
import com.tencent.gpclivelib.utils.LogUtil;
import com.tencent.ngame.utility.SGameUtility;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveHelper {
    private static final String TAG = "LiveHelper";

    /**
     * Every event string goes to this Unity game object and method, but only in Unity mode.
     */
    private static final String UNITY_OBJECT_NAME = "GpcLive.GpcLiveService";
    private static final String UNITY_METHOD_NAME = "GpcLiveCallback";

    /**
     * Once set, later init calls return at once, even if they pass a different activity.
     */
    private static boolean mInit = false;
    /**
     * Set only by the no-arg init, after init(Activity) has run; while false, sendUnityMessage
     * just logs.
     */
    private static boolean mIsUnity = false;
    private static Activity mActivity = null;
    private static boolean mLogEnable = false;
    private static FloatingMenu mFloatingMenu = null;
    /**
     * Starts on and is flipped by the voice button; the same value drives both the button image
     * and LiveManager.
     */
    private static boolean mMicOn = true;

    private static FloatingMenu.ClickListener mClickListener = new FloatingMenu.ClickListener() {
        @Override
        public void onClickLive() {
            // The live button sends event type 2 with code 8 and no message, so the game decides
            // what to do.
            String msg = eventString(2, 8, null, getPlatform());
            sendUnityMessage(msg);
        }

        @Override
        public void onClickVoice() {
            mMicOn = !mMicOn;
            mFloatingMenu.setBtnVoice(mMicOn);
            LiveManager.getInstance().setMicOn(mMicOn);
        }

        @Override
        public void onClickCamera() {

        }
    };

    private static LiveManager.PlatformEventListener mPlatformEventListener = new LiveManager.PlatformEventListener() {

        @Override
        public void onLoginComplete(int result, String msg) {
            debug("onLoginComplete result:" + result);
            debug("onLoginComplete msg:" + msg);
            // A login result of 0 becomes code 0 and any other value becomes 1, both sent as event
            // type 5 with the library message.
            String message = eventString(5, (result == 0) ? 0 : 1, msg, getPlatform());
            sendUnityMessage(message);
        }

        @Override
        public void onGetStreamUrlComplete(int result, String msg) {
            debug("onGetStreamUrlComplete result:" + result);
            debug("onGetStreamUrlComplete msg:" + msg);

            // For example, -2105 becomes 10, 0 becomes 7, and any other value such as -1 becomes
            // 5; all are sent as event type 5.
            int resultCode = 0;
            if (result == -2105) {
                resultCode = 10;
            } else if (result == 0) {
                resultCode = 7;
            } else {
                resultCode = 5;
            }
            String message = eventString(5, resultCode, msg, getPlatform());
            sendUnityMessage(message);
        }
    };

    private static Pusher.EventListener mPushListener = new Pusher.EventListener() {
        @Override
        public void onError(int errorCode, String errorMsg) {
            String msg = eventString(3, errorCode, errorMsg, getPlatform());
            sendUnityMessage(msg);
        }

        @Override
        public void onStatus(int status) {

            // Status 4 is the same value isLiveBroadcasting treats as live; 4 and 8 also toggle
            // viewer polling and the record icon, while every status is forwarded.
            if (status == 4) {
                LiveManager.getInstance().startViewersRefresh(mViewersListener);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFloatingMenu.setIconRec(true);
                    }
                });
            } else if (status == 8) {
                LiveManager.getInstance().stopViewersRefresh();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFloatingMenu.setIconRec(false);
                    }
                });
            }
            // The status itself is the result code, with an empty message.
            String msg = eventString(4, status, "", getPlatform());
            sendUnityMessage(msg);
        }
    };

    private static LiveManager.ViewersListener mViewersListener = new LiveManager.ViewersListener() {

        // The runnable reads this field when it runs, not the value passed in, so the newest count
        // is shown; null or empty is shown as "0".
        private String mViewers = "";

        @Override
        public void onViewers(String viewers) {
            mViewers = viewers;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mViewers == null || mViewers.equals("")) {
                        mViewers = "0";
                    }
                    mFloatingMenu.setViewersText(mViewers);
                }
            });
        }
    };

    private static String PERMISSION = Manifest.permission.RECORD_AUDIO;
    /**
     * Links the request made in requestPermission to the result handled below; results with
     * another code are ignored.
     */
    private static int PERMISSION_REQCODE = 10;
    private static SGameUtility.PermissionListener mPermissionListener = new SGameUtility.PermissionListener() {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == PERMISSION_REQCODE) {
                for (int i = 0; i < permissions.length; ++i) {
                    String permission = permissions[i];
                    // Only the record-audio entry is acted on. On grant it logs in; if Utils
                    // reports it denied, it sends code 8; otherwise it sends code 9, the
                    // never-ask-again case. Both failures use event type 5.
                    if (permission.equals(PERMISSION)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            debug("onRequestPermissionsResult granted");
                            if (LiveManager.getInstance().getLivePlatform() == LiveManager.LivePlatformType.FACEBOOK) {
                                // For Facebook, the activity-result listener is registered before
                                // login so the login's activity result reaches FacebookUtil.
                                SGameUtility.setActivityResultListener(mActivityResultListener);
                            }
                            LiveManager.getInstance().login();
                        } else if (Utils.permissionDenied(mActivity, PERMISSION)) {
                            debug("onRequestPermissionsResult denied");
                            String msg = eventString(5, 8, "", getPlatform());
                            sendUnityMessage(msg);
                        } else {
                            debug("onRequestPermissionsResult never ask again");
                            String msg = eventString(5, 9, "", getPlatform());
                            sendUnityMessage(msg);
                        }
                    }
                }
            }
            // Cleared after any result, matching request code or not, so each requestPermission
            // call gets one callback handled.
            SGameUtility.setPermissionListener(null);
        }
    };


    private static SGameUtility.ActivityResultListener mActivityResultListener = new SGameUtility.ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Forwards one activity result to FacebookUtil and then unregisters, so later results
            // are not passed on.
            FacebookUtil.onActivityResult(requestCode, resultCode, data);
            SGameUtility.setActivityResultListener(null);
        }
    };

    /**
     * Tracks registration so onPause never registers or unregisters the receiver twice in a row.
     */
    private static boolean mRegisterNetworkChangeReceiver = false;
    private static BroadcastReceiver mNetworkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Network changes are reported only while live state is 4, as event type 1 with
                // the getNetworkType code and no message.
                if (LiveManager.getInstance().getLiveState() == 4) {
                    String msg = eventString(1, getNetworkType(), null, LiveHelper.getPlatform());
                    sendUnityMessage(msg);
                }
            }
        }
    };

    public static void init() {
        // Uses Unity's current activity; Unity mode is switched on only after init(Activity)
        // returns.
        init(UnityPlayer.currentActivity);
        mIsUnity = true;
    }

    public static void init(Activity activity) {
        if (mInit) {
            return;
        }

        debug("init");
        // The activity is stored and Utils set up right away, but LiveManager setup and the menu
        // are done in a runnable on the UI thread. mFloatingMenu stays null until that runnable
        // runs, though mInit is set at once.
        mActivity = activity;
        Utils.init(mActivity);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LiveManager.getInstance().init(mActivity);
                LiveManager.getInstance().setPlatformEventListener(mPlatformEventListener);
                LiveManager.getInstance().setPushListener(mPushListener);
                mFloatingMenu = new FloatingMenu(mActivity);
                mFloatingMenu.setClickListener(mClickListener);
                mFloatingMenu.setBtnLive(true);
                mFloatingMenu.setBtnVoice(mMicOn);
                mFloatingMenu.setViewersText("0");
            }
        });
        mInit = true;
    }

    public static void setLogEnable(boolean enable) {
        // This message appears only if logging was already on, because debug checks the old flag.
        debug("setLogEnable:"+ enable);
        mLogEnable = enable;
        // Enabled means library logs at VERBOSE; disabled keeps only ERROR.
        LogUtil.setLevel((enable ? Log.VERBOSE : Log.ERROR));
    }

    private static void sendUnityMessage(String msg) {
        debug("sendUnityMessage:" + msg);

        if (mIsUnity) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_METHOD_NAME, msg);
        }
    }

    /**
     * For example, eventString(5, 7, "ok", 1) gives
     * {"resultType":5,"resultCode":7,"resultMsg":"ok","platform":1}; a null message drops the
     * resultMsg key, since org.json removes a key put with null. It returns null if the JSON
     * cannot be built.
     */
    private static String eventString(int resultType, int resultCode, String resultMsg, int platform) {
        String retString = null;
        try {
            JSONObject json = new JSONObject()
                    .put("resultType", resultType)
                    .put("resultCode", resultCode)
                    .put("resultMsg", resultMsg)
                    .put("platform", platform);

            retString = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retString;
    }

    private static void requestPermission() {
        debug("requestPermission");
        // The listener is set right after the request call, and the permissions callback clears it
        // again.
        Utils.requestPermission(mActivity, PERMISSION, PERMISSION_REQCODE);
        SGameUtility.setPermissionListener(mPermissionListener);
    }

    private static boolean permissionGranted() {
        return Utils.permissionGranted(mActivity, PERMISSION);
    }

    private static boolean permissionDenied() {
        return Utils.permissionDenied(mActivity, PERMISSION);
    }

    public static void gotoSettings() {
        JumpPermissionManagement.GoToSetting(mActivity);
    }

    public static boolean isSupported() {
        // Supported only on API 21 (Lollipop) and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void showLiveWindow() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                debug("showLiveWindow");
                mFloatingMenu.show();
            }
        });

    }

    public static void hideLiveWindow() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                debug("hideLiveWindow");
                mFloatingMenu.hide();
            }
        });
    }

    public static void playLive() {
        debug("playLive");
        LiveManager.getInstance().startPush();
    }

    public static void stopLive() {
        debug("stopLive");
        LiveManager.getInstance().stopPush();
    }

    public static boolean isLiveBroadcasting() {
        debug("isLiveBroadcasting");
        return (LiveManager.getInstance().getLiveState() == 4);
    }

    public static int liveStatus() {
        debug("liveStatus");
        return LiveManager.getInstance().getLiveState();
    }

    /**
     * Starts authorization; the outcome arrives later as type 5 events from the permission or
     * platform listener, not as a return value.
     */
    public static void livePlatformAuth(int plat) {
        debug("livePlatformAuth");
        setLivePlatform(plat);
        requestPermission();
    }

    private static int getPlatform(){
        return typeToInt(LiveManager.getInstance().getLivePlatform());
    }

    public static void livePlatformUnAuth(int plat) {
        debug("livePlatformUnAuth");
        setLivePlatform(plat);
        LiveManager.getInstance().logout();
    }


    /**
     * Changes the current platform as a side effect before checking authorization, so later events
     * report this platform.
     */
    public static boolean isLivePlatformAuthed(int plat) {
        debug("authorized");
        setLivePlatform(plat);
        return LiveManager.getInstance().authorized();
    }


    /**
     * Values outside 0 to 4 map to NONE.
     */
    public static void setLivePlatform(int plat) {
        debug("setLivePlatform");
        LiveManager.getInstance().setLivePlatform(intToType(plat));
    }

    public static void setLiveTitleAndDescription(String title, String description) {
        debug("setLiveTitle");
        LiveManager.getInstance().setTitleAndDescription(title, description);
    }

    public static void setViewsRefreshInterval(int sec) {
        LiveManager.getInstance().setViewersRefreshInterval(sec);
    }

    /**
     * true unregisters the network receiver and pauses LiveManager; false registers it for
     * connectivity changes and resumes LiveManager.
     */
    public static void onPause(boolean isPause) {

        debug("onPause:" + isPause);

        if (isPause) {
            if (mRegisterNetworkChangeReceiver) {
                mActivity.unregisterReceiver(mNetworkChangeReceiver);
                mRegisterNetworkChangeReceiver = false;
            }
            LiveManager.getInstance().onPause();
        } else {

            if (!mRegisterNetworkChangeReceiver) {
                mActivity.registerReceiver(mNetworkChangeReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                mRegisterNetworkChangeReceiver = true;
            }
            LiveManager.getInstance().onResume();
        }
    }

    public static void getStreamUrl(int plat) {
        LiveManager.getInstance().getUrl();
    }

    /**
     * Maps NONE to 0, 2G to 3, 3G to 4 and 4G to 5; any other type becomes 1.
     */
    public static int getNetworkType() {

        int type = 1;

        switch (Utils.getNetworkType()) {
            case NONE:
                type =  0;
                break;
            case MOBILE_2G:
                type =  3;
                break;
            case MOBILE_3G:
                type =  4;
                break;
            case MOBILE_4G:
                type =  5;
                break;
            default:
                type =  1;
                break;
        }

        return type;
    }

    private static LiveManager.LivePlatformType intToType(int platform) {

        LiveManager.LivePlatformType result = LiveManager.LivePlatformType.NONE;

        // The default label shares the case 0 branch, so an unknown value such as 7 gives NONE.
        switch (platform) {
            default:
            case 0:
                result = LiveManager.LivePlatformType.NONE;
                break;
            case 1:
                result = LiveManager.LivePlatformType.FACEBOOK;
                break;
            case 2:
                result = LiveManager.LivePlatformType.YOUTUBE;
                break;
            case 3:
                result = LiveManager.LivePlatformType.TWITCH;
                break;
            case 4:
                result = LiveManager.LivePlatformType.GARENA;
                break;
        }

        return result;
    }

    /**
     * The inverse of intToType, so a round trip keeps 0 to 4 and turns any other int into 0.
     */
    private static int typeToInt(LiveManager.LivePlatformType type) {
        switch (type) {
            default:
            case NONE:
                return 0;
            case FACEBOOK:
                return 1;
            case YOUTUBE:
                return 2;
            case TWITCH:
                return 3;
            case GARENA:
                return 4;
        }
    }

    /**
     * Logs only when setLogEnable(true) has been called.
     */
    private static void debug(String str) {
        if (mLogEnable) {
            Log.d(TAG, str);
        }
    }
}
