package com.google.android.play.core.splitinstall;

import android.content.Context;

/** Stand-in for Play Core's factory (part of the split-install stand-in). */
public class SplitInstallManagerFactory {
    public static SplitInstallManager create(Context context) {
        return new SplitInstallManager();
    }
}
