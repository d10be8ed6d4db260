package com.tencent.gpclivelib.utils;

/**
 * A platform that a broadcast goes to. Each call answers through its EventListener with code 0 and
 * a JSON message on success: login {token, puserid}, getUrl {id, rtmpurl}, getViewers {id,
 * viewers}; a failure gives a negative code and a text.
 */
public interface ILivePlatform {

    interface EventListener {
        void onEvent(int errCode, String msg);
    }

    void login(EventListener listener);

    void logout(EventListener listener);

    void getUrl(String title, String desc, EventListener listener);

    void getViewers(EventListener listener);

    void stop(EventListener listener);

    boolean authorized();
}
