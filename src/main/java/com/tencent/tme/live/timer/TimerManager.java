package com.tencent.tme.live.timer;

import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.util2.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The room page's ticker: counts the periods watched since startTime and logs each change of the
 * network type.
 */
public class TimerManager {
    private static final TimerManager instance = new TimerManager();
    public int count;
    public String startTime;
    public Timer timer;
    public TickTask task;
    public long period = 60000;

    public static TimerManager getInstance() {
        return instance;
    }

    /** Stops the ticker; a new Timer and task are needed to start it again. */
    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public class TickTask extends TimerTask {
        public String lastState = "";

        @Override
        public void run() {
            count++;
            String state = String.valueOf(NetworkUtils.getNetworkType(AppConfig.getContext()));
            if (!state.equals(lastState)) {
                lastState = state;
                TmeLog.info("TimerManager", "network " + state + " at tick " + count + " since " + startTime);
            }
        }
    }
}
