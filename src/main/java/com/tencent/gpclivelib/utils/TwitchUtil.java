package com.tencent.gpclivelib.utils;

import android.content.Context;

/**
 * The Twitch platform. This build has no sign-in or live API client for Twitch, so every request
 * answers ERR_UNAVAILABLE and the platform is never authorized.
 */
public class TwitchUtil implements ILivePlatform {
    private static final String TAG = "TwitchUtil";
    public static final int ERR_UNAVAILABLE = -1001;
    private static final String MSG_UNAVAILABLE = "Twitch live is not available";

    public static TwitchUtil init(Context context) {
        return new TwitchUtil();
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
