package com.tencent.mna;

import android.content.Context;

/** Loads the speed engine's native library; throws UnsatisfiedLinkError when it is missing. */
public class SoLoader {
    private static final String LIB_NAME = "mna";

    public static void load(Context context) {
        System.loadLibrary(LIB_NAME);
    }
}
