/*
 * A main-thread Handler that runs a danmaku view's frame loop and keeps its play clock.
 * MSG_PREPARE has to arrive first: it creates the DanmakuRenderer from the scale controller and
 * resumes. After that, each frame updates timerHolder, redraws the view and schedules the next
 * frame while the renderer has items. Pausing freezes the clock and drops the pending frame, and
 * resume shifts the start time so the clock continues from where it stopped.
 */
package com.tencent.tme.live.matcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.tencent.tme.danmaku.ui.widget.DanmakuSurfaceView;
import com.tencent.tme.live.config.DanmuScaleController;
import com.tencent.tme.live.core.DanmuConfig;
import com.tencent.tme.live.source.DanmuDataSource;

/**
 * Drives a danmaku view on the main thread: message 5 prepares the renderer and starts the
 * clock, 3 is a frame, 7 pauses, 11 tells that items were added.
 */
public class DanmakuEngine extends Handler {
    public static final int MSG_FRAME = 3;
    public static final int MSG_PREPARE = 5;
    public static final int MSG_PAUSE = 7;
    public static final int MSG_ADDED = 11;

    public interface Callback {
    }

    /** The engine's clock: ms of play since it started, paused time left out. */
    public static class TimerHolder {
        public long timer;
    }

    public DanmuScaleController context;
    public DanmuDataSource dataSource;
    public DanmuConfig danmuConfig = new DanmuConfig();
    public Callback callback;
    public boolean prepared, paused;
    public boolean syncTimeEnabled = true;
    public FrameCallback frameCallback;
    public DanmakuRenderer renderer;
    public final TimerHolder timerHolder = new TimerHolder();
    public int configFlags;
    public final DanmakuSurfaceView view;
    /**
     * The realtime at which the clock would read zero; the timer is the current realtime minus
     * this value.
     */
    private long startRealtime;

    public DanmakuEngine(DanmakuSurfaceView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    /** Advances the clock and redraws, then asks for the next frame. */
    public class FrameCallback implements Runnable {
        @Override
        public void run() {
            syncTime(SystemClock.elapsedRealtime());
            view.invalidate();
            // Clearing first keeps at most one frame message pending.
            removeMessages(MSG_FRAME);
            // With no items the loop stops, and a later MSG_ADDED runs a frame that can restart
            // it.
            if (renderer != null && renderer.hasItems()) {
                sendEmptyMessageDelayed(MSG_FRAME, danmuConfig.frameInterval);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PREPARE:
                renderer = new DanmakuRenderer(context);
                configFlags = context.flagValues.configFlag;
                prepared = true;
                resume();
                break;
            case MSG_FRAME:
            case MSG_ADDED:
                if (!paused && frameCallback != null) {
                    frameCallback.run();
                }
                break;
            case MSG_PAUSE:
                paused = true;
                // The clock is left unchanged, since syncTime skips updates while paused.
                removeMessages(MSG_FRAME);
                break;
            default:
                break;
        }
    }

    public void syncTime(long realtime) {
        if (!paused) {
            timerHolder.timer = realtime - startRealtime;
        }
    }

    public void resume() {
        paused = false;
        // For example, after a pause with timer at 5000 and a resume at realtime 20000, the start
        // becomes 15000, so at realtime 20016 the timer reads 5016.
        startRealtime = SystemClock.elapsedRealtime() - timerHolder.timer;
        sendEmptyMessage(MSG_FRAME);
    }
}
