/*
 * Holds a repeating check task and a static report call for the pop-up TV. checkTask counts a
 * tick, reports type 1 for the config's pop id and then runs the optional callback. show sends the
 * PoptvPlay_aov report with the pop id as entry id and the type in the stats' roomType field.
 */
package com.tencent.tme.live.poptvcontrol;

import android.content.Context;

import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.report.CommonReporter;
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * While the pop-up TV plays, reports every intervalMs that it is still shown (type 1); other
 * types mark how it was shown, e.g. 3 after the user allowed mobile data.
 */
public class StreamMonitor {

    public boolean paused = false;
    public boolean running = false;
    public boolean finished = false;
    public Runnable callback;
    public int tickCount = 0;
    public ScheduledFuture<?> future;
    public ScheduledExecutorService executor;
    public Context context;
    public int intervalMs;
    public PopTVCfgBean config;

    public final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // No tick happens while stopped, paused or without a config, so tickCount counts only
            // reported ticks.
            if (!running || paused || config == null) {
                return;
            }
            tickCount++;
            show(config.popId, 1);
            // Read once, so the null check and the call see the same callback.
            Runnable task = callback;
            if (task != null) {
                task.run();
            }
        }
    };

    public static void show(String popId, int type) {
        ReportEventInfo.Builder eventBuilder = new ReportEventInfo.Builder();
        eventBuilder.entryId = popId;
        EntryClickStats.Builder statsBuilder = new EntryClickStats.Builder();
        // roomType carries the show type here, e.g. 1 for a periodic tick.
        statsBuilder.roomType = type;
        CommonReporter.getInstance().report("PoptvPlay_aov",
                new ReportKeyInfo(new ReportKeyInfo.Builder()),
                new ReportEventInfo(eventBuilder),
                new EntryClickStats(statsBuilder),
                new ReportExtraInfo(new ReportExtraInfo.Builder()));
    }
}
