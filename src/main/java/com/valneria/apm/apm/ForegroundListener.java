package com.valneria.apm.apm;

/** Told when the app's activities come to the foreground or all leave it. */
public interface ForegroundListener {
    void onForeground();

    void onBackground();
}
