package com.tencent.mna;

/** The game's observer of the SDK's log lines. */
public interface GSDKLogObserver {
    void OnLogNotify(String log);
}
