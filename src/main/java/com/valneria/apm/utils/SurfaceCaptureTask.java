/*
 * Captures a SurfaceView's current contents. run allocates an ARGB_8888 bitmap of the stored size
 * and asks PixelCopy to fill it. On success the bitmap goes to ScreenCapture.saveBitmapToFile with
 * the configured quality; on failure only the result code is logged and nothing is saved.
 */
package com.valneria.apm.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;

/** Copies the SurfaceView's pixels into a bitmap of the given size and saves it as JPEG. */
class SurfaceCaptureTask implements Runnable {
    private final int width;
    private final int height;
    private final SurfaceView surfaceView;
    private final ScreenCapture.CaptureConfig config;

    SurfaceCaptureTask(int width, int height, SurfaceView surfaceView, ScreenCapture.CaptureConfig config) {
        this.width = width;
        this.height = height;
        this.surfaceView = surfaceView;
        this.config = config;
    }

    @Override
    public void run() {
        // The size comes from the constructor, not from the view, and PixelCopy scales the surface
        // to fit this bitmap.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The finish callback runs on a Handler bound to the main looper, so saving or logging
        // happens on the UI thread whichever thread ran this task.
        PixelCopy.request(surfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    ScreenCapture.saveBitmapToFile(bitmap, config.quality);
                } else {
                    ApmLog.error("PixelCopy failed: " + copyResult);
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }
}
