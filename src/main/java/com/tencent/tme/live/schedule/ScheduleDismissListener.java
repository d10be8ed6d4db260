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
        // The dialog reference is dropped first. The shatter view, if there is one, is then
        // re-enabled and refreshed.
        scheduleView.dialog = null;
        LiveShatterView liveShatterView = ScheduleView.shatterOf(scheduleView);
        if (liveShatterView != null) {
            liveShatterView.enabled = true;
            liveShatterView.update();
        }
    }
}
