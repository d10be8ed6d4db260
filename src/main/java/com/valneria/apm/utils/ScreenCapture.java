/*
 * Captures the app's SurfaceView content for the native side. captureNextFrame looks up the
 * current activity and posts a FrameCaptureTask to its UI thread. captureSurfaceView scales the
 * view size and queues a SurfaceCaptureTask on a single background thread. findSurfaceView
 * searches the window's view tree, and saveBitmapToFile compresses a bitmap to JPEG and hands the
 * bytes to the native helper.
 */
package com.valneria.apm.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valneria.apm.jni.TApmNativeHelper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScreenCapture {
    static class CaptureConfig {
        private int scale;
        int quality;

        public CaptureConfig(int quality, int scale) {
            this.quality = quality;
            this.scale = scale;
        }
    }

    // 线程池，用来处理耗时操作
    final static ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static void captureNextFrame(int quality, int scale) {
        CaptureConfig config = new CaptureConfig(quality, scale);
        Activity activity = ActivityUtils.getCurrentActivity();
        // When no activity is found, because the lookup failed or none is unpaused, the request is
        // dropped without a log.
        if (activity == null) {
            return;
        }

        // 使用 runOnUiThread 确保在 UI 线程中调用 findSurfaceView
        try {
            activity.runOnUiThread(new FrameCaptureTask(activity, config));
        } catch (Exception ex) {
            ApmLog.error("captureNextFrame-runOnUiThread: " + ex.getMessage());
        }
    }

    static void captureSurfaceView(SurfaceView sv, CaptureConfig config) {
        if (sv == null) {
            return;
        }

        // Integer division: a 1080×2400 view at scale 2 gives 540×1200. A scale of 0 throws
        // ArithmeticException, which is outside the try and reaches the caller.
        final int width = sv.getWidth() / config.scale;
        final int height = sv.getHeight() / config.scale;
        ApmLog.debug("captureSurfaceView");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //这个版本进行的PixelCopy无法完成
            return;
        }

        // The shared single worker runs queued captures one at a time in submission order; a task
        // the executor rejects is logged here.
        try {
            executorService.execute(new SurfaceCaptureTask(width, height, sv, config));
        } catch (Exception e) {
            ApmLog.error("run PixelCopy " + e.getMessage());
        }
    }

    /**
     * 获取SurfaceView
     *
     * @param activity 当前Activity
     * @return SurfaceView
     */
    static SurfaceView findSurfaceView(Activity activity) {
        if (null == activity) return null;
        try {
            Window window = activity.getWindow();
            if (null == window) return null;
            return findSurfaceView(window.getDecorView());
        } catch (Exception ex) {
            ApmLog.error(ex.getMessage());
        }
        return null;
    }

    private static SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            // instanceof also matches subclasses of SurfaceView.
            return (SurfaceView) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Searches depth-first in child order, so when there are several SurfaceViews, the
            // first one reached in the tree is returned.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                SurfaceView surfaceView = findSurfaceView(childView);
                if (surfaceView != null) {
                    return surfaceView;
                }
            }
        }
        return null;
    }

    static void saveBitmapToFile(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            ApmLog.error("Bitmap is null");
            return;
        }

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // JPEG at the given quality. A failure in compress or in the native call lands in the
            // catch below, which logs the same message for either.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteStream);
            byte[] imageData = byteStream.toByteArray();
            TApmNativeHelper.saveScreenCapturePng(imageData);
            byteStream.close();
        } catch (Exception e) {
            ApmLog.error("Error closing ByteArrayOutputStream");
        }
    }
}
