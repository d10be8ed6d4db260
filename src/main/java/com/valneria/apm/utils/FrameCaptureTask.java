package com.valneria.apm.utils;

import android.app.Activity;

/** Runs on the UI thread: finds the activity's SurfaceView and captures it. */
class FrameCaptureTask implements Runnable {
    private final Activity activity;
    private final ScreenCapture.CaptureConfig config;

    FrameCaptureTask(Activity activity, ScreenCapture.CaptureConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void run() {
        ScreenCapture.captureSurfaceView(ScreenCapture.findSurfaceView(activity), config);
    }
}
