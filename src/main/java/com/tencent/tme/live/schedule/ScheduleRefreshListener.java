package com.tencent.tme.live.schedule;

import android.widget.ListView;

import com.tencent.tme.live.aov.ui.ScheduleView;
import com.tencent.tme.ui.pulltorefresh.library.PullToRefreshBase;

/**
 * Holds the schedule view for pull-to-refresh callbacks and declares no methods of its own.
 */
public class ScheduleRefreshListener implements PullToRefreshBase.h_2<ListView> {

    public final ScheduleView scheduleView;

    public ScheduleRefreshListener(ScheduleView scheduleView){
        this.scheduleView = scheduleView;
    }

}
