package com.tencent.mna;

/** The game's observer of speed-test results. */
public interface GSDKObserver {
    void OnStartSpeedNotify(StartSpeedRet ret);

    void OnQueryKartinNotify(KartinRet ret);
}
