package com.tencent.tme.live.schedule;

import android.content.DialogInterface;

import com.tencent.tme.live.aov.ui.ScheduleView;
import com.tencent.tme.live.shatter.LiveShatterView;

public class ScheduleDismissListener implements android.content.DialogInterface.OnDismissListener{

    public ScheduleDismissListener(ScheduleView scheduleView){
        this.scheduleView = scheduleView;
    }
    public final ScheduleView scheduleView;

    @Override
    public void onDismiss(DialogInterface dialog){
        // The dialog reference is dropped first. The shatter view, if there is one, then shows
        // its player again.
        scheduleView.dialog = null;
        LiveShatterView liveShatterView = ScheduleView.accessLiveShatter(scheduleView);
        if (liveShatterView != null) {
            liveShatterView.visible = true;
            liveShatterView.refresh();
        }
    }
}
