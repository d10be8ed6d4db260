package com.google.android.play.core.splitinstall;

/** Stand-in for Play Core's session listener (part of the split-install stand-in). */
public interface SplitInstallStateUpdatedListener {
    void onStateUpdate(SplitInstallSessionState state);
}
