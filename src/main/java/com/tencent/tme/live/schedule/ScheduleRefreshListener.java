/*
 * Passes the list's two pull gestures on to the schedule view, which does the loading. The
 * listener keeps no state beyond that view, and the refreshView argument is never read.
 */
package com.tencent.tme.live.schedule;

import android.widget.ListView;

import com.tencent.tme.live.aov.ui.ScheduleView;
import com.tencent.tme.ui.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling the schedule down loads the earlier matches, pulling it up the later ones.
 */
public class ScheduleRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    public final ScheduleView scheduleView;

    public ScheduleRefreshListener(ScheduleView scheduleView){
        this.scheduleView = scheduleView;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        scheduleView.loadPrevious();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        scheduleView.loadMore();
    }

}
