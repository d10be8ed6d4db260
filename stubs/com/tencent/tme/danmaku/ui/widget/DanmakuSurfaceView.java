package com.tencent.tme.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.tencent.tme.live.matcher.DanmakuEngine;

import java.util.LinkedList;

/**
 * Small working replacement for the danmaku library's surface view (a library that no registry
 * serves; its member names are kept as the code calls them): a View whose engine (d) runs on the
 * main thread and whose renderer draws the scrolling items on each frame.
 */
public class DanmakuSurfaceView extends View {
    /** The engine, made by f(). */
    public DanmakuEngine d;
    /** The callback handed to the engine. */
    public DanmakuEngine.Callback a;
    /** i: released; f: prepared. */
    public boolean i, f;
    /** The uptimes (ms) of the last frames drawn. */
    public LinkedList<Long> m = new LinkedList<>();

    public DanmakuSurfaceView(Context context) {
        super(context);
    }

    public void setCallback(DanmakuEngine.Callback callback) {
        a = callback;
    }

    /** Makes the engine. */
    public void f() {
        if (d == null) {
            d = new DanmakuEngine(this);
        }
    }

    /** Starts the engine again after h(). */
    public void g() {
        if (d != null) {
            i = false;
            d.resume();
        }
    }

    /** Stops the engine and drops its items. */
    public void h() {
        if (d != null) {
            d.removeCallbacksAndMessages(null);
            d.paused = true;
            if (d.renderer != null) {
                d.renderer.clear();
            }
        }
        i = true;
        invalidate();
    }

    public void clear() {
        if (d != null && d.renderer != null) {
            d.renderer.clear();
        }
        invalidate();
    }

    public long getCurrentTime() {
        return d == null ? 0 : d.timerHolder.timer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (d != null && d.renderer != null) {
            d.renderer.draw(canvas, d.timerHolder.timer, getWidth(), getHeight());
            m.add(SystemClock.uptimeMillis());
            if (m.size() > 60) {
                m.removeFirst();
            }
        }
    }
}
