package com.google.android.play.core.splitinstall;

import android.content.Context;

/** Stand-in for Play Core's helper that loads a native library of an installed module. */
public class SplitInstallHelper {
    public static void loadLibrary(Context context, String libraryName) {
        System.loadLibrary(libraryName);
    }
}
