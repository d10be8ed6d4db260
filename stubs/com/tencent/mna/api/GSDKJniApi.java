package com.tencent.mna.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Java side of the speed engine's native library (native code, not part of this
 * project): the lag reasons of the running test, and the foreground state it is told.
 */
public class GSDKJniApi {
    public static JSONObject sKartinReasonList = new JSONObject();
    public static int sKartinReasonListCount = 0;
    public static boolean isTaskRunning = false;
    public static boolean isOnForeground = true;
    /** The foreground changes the engine was told, true for front, oldest first. */
    public static final List<Boolean> foregroundChanges = new ArrayList<Boolean>();

    public static void goBack() {
        foregroundChanges.add(false);
    }

    public static void goFront() {
        foregroundChanges.add(true);
    }
}
