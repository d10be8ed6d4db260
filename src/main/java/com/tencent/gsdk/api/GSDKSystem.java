package com.tencent.gsdk.api;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/** The system that the SDK runs in: the application of the engine's current activity. */
public class GSDKSystem {
    private static final GSDKSystem sInstance = new GSDKSystem();

    public static GSDKSystem getInstance() {
        return sInstance;
    }

    /** Null while the engine has no activity. */
    public Context getApplicationContext() {
        return UnityPlayer.currentActivity == null ? null : UnityPlayer.currentActivity.getApplicationContext();
    }
}
