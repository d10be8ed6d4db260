/*
 * Here setEnableFeedVideo and setEnableOpengl do nothing, and setParams drops channels, sample
 * rate and sample bits, so audio and video bytes land interleaved in one raw file, with audio
 * samples as little-endian byte pairs.
 */
package com.lorriria.video.sdk.capture;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorriria.video.sdk.IGmeVideoScreenRecordControl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the screen-recording service. Capturing the screen (MediaProjection) and encoding
 * it (MediaCodec, MediaMuxer) are the device's work and can't be had here: this keeps the
 * recording's settings, writes the fed audio and video bytes to the output file as they come, and
 * reports the start and the end (code 0 and the path) to the listener as the service does.
 */
public class ScreenRecordService extends Service {
    public static final int RECORD = 1;
    public static final int STREAM_RECORD = 2;

    private static int sWidth;
    private static int sHeight;
    private static int sBitRate;
    private static int sFps;
    private static String sPath;
    private static ScreenRecorder.ScreenRecordListener sListener;
    private static boolean sFreeStreamRecord;

    private OutputStream mOut;

    public static void setParams(Activity activity, int width, int height, int channels, int sampleRate,
                                 int sampleBits, int bitRate, int fps, String path,
                                 ScreenRecorder.ScreenRecordListener listener) {
        sWidth = width;
        sHeight = height;
        sBitRate = bitRate;
        sFps = fps;
        sPath = path;
        sListener = listener;
    }

    public static void setEnableFeedVideo(boolean enable, int videoFormat) {
    }

    /**
     * The folderPath and durationMs are ignored here; a free record copies the whole file written
     * since the start.
     */
    public static void setFreeStreamRecord(boolean enable, String folderPath, long durationMs) {
        sFreeStreamRecord = enable;
    }

    public static void setEnableOpengl(boolean enable) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ScreenRecorder.setScreenRecordService(this);
        startStreamRecordInternal();
        return START_NOT_STICKY;
    }

    public synchronized void startStreamRecordInternal() {
        try {
            mOut = new FileOutputStream(sPath);
        } catch (IOException e) {
            sListener.onComplete(1, e.getMessage(), sPath);
            return;
        }
        sListener.onStart();
    }

    public void stopRecord() {
        stopStreamRecord(false);
    }

    public void stopStreamRecord(boolean immediately) {
        synchronized (this) {
            if (mOut == null) {
                return;
            }
            try {
                mOut.close();
            } catch (IOException ignored) {
            }
            mOut = null;
        }
        sListener.onComplete(0, "", sPath);
    }

    public int feedAudioData(short[] audioData, long ts) {
        byte[] bytes = new byte[audioData.length * 2];
        for (int i = 0; i < audioData.length; i++) {
            bytes[2 * i] = (byte) audioData[i];
            bytes[2 * i + 1] = (byte) (audioData[i] >> 8);
        }
        return feedAudioByteData(bytes, ts);
    }

    public synchronized int feedAudioByteData(byte[] audioData, long ts) {
        if (mOut == null) {
            return 7;
        }
        try {
            mOut.write(audioData);
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    public int feedVideoByteData(byte[] videoData, long ts) {
        return feedAudioByteData(videoData, ts);
    }

    /**
     * Copies what has been recorded so far to the path; 7 without free-stream recording.
     */
    public synchronized int generateFreeRecord(String path, IGmeVideoScreenRecordControl.FreeRecordCallBack callBack) {
        if (!sFreeStreamRecord || mOut == null) {
            return 7;
        }
        try (InputStream in = new FileInputStream(sPath); OutputStream out = new FileOutputStream(path)) {
            mOut.flush();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            callBack.onComplete(1, e.getMessage(), path);
            return 0;
        }
        callBack.onComplete(0, "", path);
        return 0;
    }

    public IGmeVideoScreenRecordControl.EncodeVideoConfig getRecordVideoConfig() {
        IGmeVideoScreenRecordControl.EncodeVideoConfig config = new IGmeVideoScreenRecordControl.EncodeVideoConfig();
        config.width = sWidth;
        config.height = sHeight;
        config.bitRate = sBitRate;
        config.frameRate = sFps;
        return config;
    }
}
