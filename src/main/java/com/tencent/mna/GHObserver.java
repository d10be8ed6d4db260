package com.tencent.mna;

/** The game's observer of the speed engine's events. */
public interface GHObserver {
    void OnGHNotify(int event, String data);
}
