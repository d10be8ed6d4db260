package com.tencent.tme.live.poptvcontrol;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tme.live.framework.model.PopTVCfgBean;

import java.util.Locale;

/**
 * Counts the pop-up TV's show time down on the main thread, once a second, as "mm:ss"; it stops at
 * zero and then no longer holds the config.
 */
public class CountdownTimer {

    public interface Callback {
    }

    public Callback callback;
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean running = false;
    public String lastText = "";
    public PopTVCfgBean cfg;
    public int durationMs;
    public long startTime;

    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                running = true;
                startTime = System.currentTimeMillis();
            }
            long left = Math.max(0, durationMs - (System.currentTimeMillis() - startTime));
            long seconds = (left + 999) / 1000;
            lastText = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
            if (left <= 0) {
                running = false;
                cfg = null;
            } else if (handler != null) {
                handler.postDelayed(this, Math.min(1000, left));
            }
        }
    };
}
