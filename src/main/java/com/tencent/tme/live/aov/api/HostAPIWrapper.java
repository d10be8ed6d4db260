/*
 * Bridges the game side to a bound SDKProcessService over the SDKApiInterface binder. Each public
 * sendCommand wraps its data as JSON with an event field. An initOrUpdate command first stores the
 * init JSON, reads the Unity callback target and log region, and checks the current process. When
 * the binder is not alive, the command is cached by event name and the service is bound. On
 * connection, init is sent first and the other cached commands 300 ms later. Messages the service
 * sends back as callHostEngine reach callUnity.
 */
package com.tencent.tme.live.aov.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.tme.biz.api.HostListener;
import com.tencent.tme.biz.api.SDKApiInterface;
import com.tencent.tme.live.emoji.PathUtil;
import com.tencent.tme.live.handler.MainHandler;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.util2.ProcessUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HostAPIWrapper {
    private final String TAG = "HostAPIWrapper";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile HostAPIWrapper sInstance;
    // 游戏回调对象名
    private String mUnityCallObjName = "";
    // 游戏回调方法
    private String mUnityCallObjMethod = "";
    private String mGameInitJsonParam;
    /**
     * Holds the application context weakly. While it is set, callUnity shows result toasts instead
     * of messaging Unity.
     */
    private WeakReference<Context> mWeakReferenceContext;
    /**
     * Pending commands keyed by event name. A second command for the same event before
     * reconnecting overwrites the first, so only the latest data per event is replayed.
     */
    private final ConcurrentMap<String, String> mEventCacheMap = new ConcurrentHashMap<>();
    /**
     * Makes log setup run once per instance, even across repeated initOrUpdate commands.
     */
    private boolean hasInit = false;  //是否已完成公共初始化

    private SDKApiInterface mSDKApiInterface = null;
    private ServiceConnection mConnection = null;

    /**
     * Handed to the service on each connection. Only callHostEngine is acted on; any other event
     * is dropped.
     */
    private final HostListener mHostListener = new HostListener.Stub() {
        @Override
        public void onMessage(String event, String data) {
            if (event.equals("callHostEngine")) {
                callUnity(data);
            }
        }
    };

    private void addCache(String event, String data) {
        mEventCacheMap.put(event, data);
    }

    public interface ServiceCallback {
        void connect();
    }

    /**
     * Returns 402 without a context, 403 if binding throws or bindService returns false, and 0
     * otherwise. It binds only while mConnection is null; with a connection already pending or
     * bound, it returns 0 without binding again.
     */
    private synchronized int connectService(final ServiceCallback callback) {
        if (getContext() == null) {
            return 402;
        } else {
            if (mConnection == null) {
                mConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        mSDKApiInterface = SDKApiInterface.Stub.asInterface(service);
                        try {
                            // The listener is registered before the callback replays cached
                            // commands, so replies to them can reach callUnity.
                            mSDKApiInterface.registerListener(mHostListener);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.connect();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Clearing both fields lets the next command sent with a dead binder
                        // create and bind a new connection.
                        if (getContext() != null && mSDKApiInterface != null) {
                            try {
                                getContext().unbindService(mConnection);
                                mConnection = null;
                                mSDKApiInterface = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                };
                boolean result = true;
                try {
                    Intent intent = new Intent(getContext(), SDKProcessService.class);
                    result = getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                } catch (Throwable throwable) {
                    TmeLog.error(TAG, "bindService error : " + throwable.getMessage(), null);
                    return 403;
                }
                if (!result) {
                    return 403;
                }
            }
        }
        return 0;
    }

    private void initCommon(Context context, String country) {
        if (hasInit) {
            return;
        }
        hasInit = true;
        initLog(context, country);
    }

    // 初始化日志
    private void initLog(Context context, String country) {
        // Only a non-empty log directory changes TmeLog settings; otherwise they are left as they
        // are.
        String logDir = PathUtil.getLogDir(context, country);
        if (!TextUtils.isEmpty(logDir)) {
            TmeLog.fileLogEnabled = true;
            TmeLog.logDirectory = logDir;
            TmeLog.setEnabled(false);
        }
    }

    // 数据准备
    private boolean prepareInt(String eventData) {
        // The region stays empty when the data is empty or unparsable, and initCommon then
        // receives the empty value.
        String regionId = "";
        if (!TextUtils.isEmpty(eventData)) {
            try {
                // Kept so a reconnect can resend init even when no initOrUpdate is cached.
                mGameInitJsonParam = eventData;
                JSONObject json = new JSONObject(eventData);
                String callObjName = json.optString("gameCallObjName");
                if (!TextUtils.isEmpty(callObjName)) {
                    // Empty values keep the previous callback target, so an update without these
                    // keys does not clear it.
                    mUnityCallObjName = callObjName;
                }
                String callObjMethod = json.optString("gameCallObjMethod");
                if (!TextUtils.isEmpty(callObjMethod)) {
                    mUnityCallObjMethod = callObjMethod;
                }
                regionId = json.optString("regionid", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (getContext() != null) {
            try {
                initCommon(getContext(), regionId);
                Context context = getContext();
                // Compares this process with the process name declared in the application's
                // ApplicationInfo. sendCommand turns a false result into 410. A missing context or
                // a failed package lookup falls through to true.
                return ProcessUtils.matchesProcessName(context, android.os.Process.myPid(), context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).processName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public HostAPIWrapper() {
    }

    public static HostAPIWrapper getInstance() {
        if (sInstance == null) {
            synchronized (HostAPIWrapper.class) {
                if (sInstance == null) {
                    sInstance = new HostAPIWrapper();
                }
            }
        }
        return sInstance;
    }

    private boolean isBinderAlive() {
        // A missing interface, a missing binder and a binder whose process has died all count as
        // not connected.
        if (mSDKApiInterface == null || mSDKApiInterface.asBinder() == null || !mSDKApiInterface.asBinder().isBinderAlive()) {
            return false;
        }
        return true;
    }

    private void sendCache() throws RemoteException {
        // A ConcurrentHashMap does not keep insertion order, so cached commands are not replayed
        // in the order they arrived.
        for (Map.Entry<String, String> entry : mEventCacheMap.entrySet()) {
            String event = entry.getKey();
            String data = entry.getValue();
            if (mSDKApiInterface != null) {
                int result = mSDKApiInterface.sendCommand(event, data);
                TmeLog.info(TAG, "sendSDKProcessCmdCache event:" + data + "->result:" + result);
            }
        }
        mEventCacheMap.clear();
    }

    private void sendInitOrUpdateCache() throws RemoteException {
        String eventData = mGameInitJsonParam;
        String tag = "sendInitOrUpdateCache mGameInitJsonParam:";
        // A cached initOrUpdate is newer than the stored init JSON. It is removed here so
        // sendCache does not send it a second time.
        if (mEventCacheMap.containsKey("initOrUpdate")) {
            eventData = mEventCacheMap.remove("initOrUpdate");
            tag = "sendInitOrUpdateCache:";
        }
        TmeLog.info(TAG, tag + eventData);
        // Nothing is sent when neither source has data, for example before any initOrUpdate.
        if (mSDKApiInterface != null && !TextUtils.isEmpty(eventData)) {
            mSDKApiInterface.sendCommand("initOrUpdate", eventData);
        }
    }

    private int sendCommand(String eventData) {
        int result = 0;
        try {
            JSONObject json = new JSONObject(eventData);
            String event = json.optString("event");
            // Only initOrUpdate runs prepareInt. A false result stops the command with 410 before
            // anything is cached or sent.
            if (event.equals("initOrUpdate")) {
                if (!prepareInt(eventData)) {
                    return 410;
                }
            }
            result = sendSDKProcessCmd(event, eventData);
        } catch (JSONException e) {
            e.printStackTrace();
            // 999 marks data that is not valid JSON.
            result = 999;
        }
        return result;
    }


    private int sendSDKProcessCmd(String event, String data) {
        if (!TextUtils.isEmpty(data)) {
            if (mSDKApiInterface != null) {
                TmeLog.info(TAG, "sendSDKProcessCmd isBinderAlive:" + isBinderAlive() + ",event:" + data);
            } else {
                TmeLog.error(TAG, "sendSDKProcessCmd mSDKApiInterface is null ,event:" + data, null);
            }
        }
        // The command is cached before binding and replayed once the connection callback fires.
        // The caller then gets the binding code, not the service result.
        if (!isBinderAlive()) {
            addCache(event, data);
            return connectService(new ServiceCallback() {
                @Override
                public void connect() {
                    try {
                        sendInitOrUpdateCache();
                        // The other cached commands are posted on the main handler 300 ms after
                        // the init command has been sent.
                        MainHandler.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sendCache();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 300);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        try {
            // Reached only with a live binder; a RemoteException here yields 999.
            return mSDKApiInterface.sendCommand(event, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 999;
    }

    public int sendCommand(String event, String data) {
        if (TextUtils.isEmpty(event)) {
            // Returns 1 for a missing event name. Empty data becomes an object holding only the
            // event.
            return 1;
        }
        try {
            JSONObject json = TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
            // Overwrites any event key already in the data: with event "x", the data {"a":1}
            // becomes {"a":1,"event":"x"}.
            json.put("event", event);
            return sendCommand(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 999;
    }

    public void setContext(Context context) {
        // Stores the application context rather than the one passed in, so a passed activity is
        // not held.
        mWeakReferenceContext = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Prefers the context from setContext. It falls back to the current Unity activity only when
     * setContext was never called, so a cleared weak reference yields null.
     */
    private Context getContext() {
        if (mWeakReferenceContext != null) {
            return mWeakReferenceContext.get();
        } else if (UnityPlayer.currentActivity != null) {
            return UnityPlayer.currentActivity.getApplicationContext();
        }
        return null;
    }

    public void callUnity(String data) {
        try {
            TmeLog.info(TAG, "callUnityPre:" + data);
            // Until an initOrUpdate has supplied both the object name and the method, messages are
            // only logged and dropped.
            if (TextUtils.isEmpty(mUnityCallObjName) || TextUtils.isEmpty(mUnityCallObjMethod)) {
                return;
            }
            // 未设置Context时回调Unity，否则仅提示结果码
            if (mWeakReferenceContext == null || mWeakReferenceContext.get() == null) {
                UnityPlayer.UnitySendMessage(mUnityCallObjName, mUnityCallObjMethod, data);
            } else {
                JSONObject json = new JSONObject(data);
                int resultCode = json.optInt("result");
                // A zero result shows nothing. Any other code is posted to the main handler and
                // shown as a short toast.
                if (resultCode != 0) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mWeakReferenceContext.get(), String.valueOf(resultCode), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                TmeLog.info(TAG, "callUnity, resultCode:" + resultCode);
            }
            TmeLog.info(TAG, "callUnityFinal:" + mUnityCallObjName + "->" + mUnityCallObjMethod + ":" + data);
        } catch (Throwable t) {
            // Everything is caught, including invalid JSON in the data, so nothing thrown here
            // propagates out of onMessage.
            t.printStackTrace();
        }
    }
}
