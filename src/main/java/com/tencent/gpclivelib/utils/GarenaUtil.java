package com.tencent.gpclivelib.utils;

import android.content.Context;

/**
 * The Garena platform. This build has no sign-in or live API client for Garena, so every request
 * answers ERR_UNAVAILABLE and the platform is never authorized.
 */
public class GarenaUtil implements ILivePlatform {
    private static final String TAG = "GarenaUtil";
    public static final int ERR_UNAVAILABLE = -1001;
    private static final String MSG_UNAVAILABLE = "Garena live is not available";

    public static GarenaUtil init(Context context) {
        return new GarenaUtil();
    }

    @Override
    public void login(EventListener listener) {
        LogUtil.w(TAG, MSG_UNAVAILABLE);
        listener.onEvent(ERR_UNAVAILABLE, MSG_UNAVAILABLE);
    }

    @Override
    public void logout(EventListener listener) {
        listener.onEvent(0, "");
    }

    @Override
    public void getUrl(String title, String desc, EventListener listener) {
        listener.onEvent(ERR_UNAVAILABLE, MSG_UNAVAILABLE);
    }

    @Override
    public void getViewers(EventListener listener) {
        listener.onEvent(ERR_UNAVAILABLE, MSG_UNAVAILABLE);
    }

    @Override
    public void stop(EventListener listener) {
        listener.onEvent(0, "");
    }

    @Override
    public boolean authorized() {
        return false;
    }
}
