package com.lorriria.video.sdk.jni;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video SDK's native edit callbacks (JNI). The native side can't be had; this
 * records what it is handed, one line per call, e.g. "progress 50".
 */
public class GmeVideoCallbackJni {
    public static final List<String> calls = new ArrayList<>();

    private static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    public static void onPreviewBuffer(byte[] data, int width, int height, int format) {
        record("buffer " + data.length + " " + width + "x" + height + " " + format);
    }

    public static void onPreviewProgress(long ts) {
        record("previewProgress " + ts);
    }

    public static void onPreviewFinished() {
        record("previewFinished");
    }

    public static void onGenerateProgress(int percent) {
        record("progress " + percent);
    }

    public static void onGenerateComplete(int code, String msg, String extra) {
        record("complete " + code + " " + msg + " " + extra);
    }
}
