package com.tencent.ngame.utility;

import android.content.Intent;

/**
 * Stand-in for the game host's utility class (part of the host program, not of this project). It
 * keeps the host's log buffer and hands the host activity's permission and activity results to the
 * listener that is set, as the host does.
 */
public class SGameUtility {
    /** The host's log lines, read by the crash report. */
    public static StringBuilder g_logBuffer = new StringBuilder();

    public interface PermissionListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static PermissionListener sPermissionListener;
    private static ActivityResultListener sActivityResultListener;

    public static void setPermissionListener(PermissionListener listener) {
        sPermissionListener = listener;
    }

    public static void setActivityResultListener(ActivityResultListener listener) {
        sActivityResultListener = listener;
    }

    /** Called by the host activity with its permission result. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionListener listener = sPermissionListener;
        if (listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Called by the host activity with its activity result. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultListener listener = sActivityResultListener;
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
