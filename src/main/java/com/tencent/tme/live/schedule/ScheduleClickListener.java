/*
 * Opens the schedule view's dialog with its scoreboard content on a click. A null scoreboard info
 * or content makes the click do nothing, and any exception from showing the dialog is logged under
 * the ScheduleView tag instead of propagating to the click dispatch.
 */
package com.tencent.tme.live.schedule;

import android.view.View;

import com.tencent.tme.live.aov.ui.ScheduleView;
import com.tencent.tme.live.logging.TmeLog;

public class ScheduleClickListener implements android.view.View.OnClickListener {

    public ScheduleClickListener(ScheduleView scheduleView){
        this.scheduleView=scheduleView;
    }

    public final ScheduleView scheduleView;

    @Override
    public void onClick(View paramView) {
        if ((this.scheduleView.scoreboardInfo == null)|| (this.scheduleView.scoreboardInfo.content == null)) {
            return;
        }
        try {
            ScheduleView.showDialog(scheduleView, this.scheduleView.scoreboardInfo.content);
            return;
        }catch (Exception e){
            TmeLog.error("ScheduleView", e.getLocalizedMessage(), null);
        }
    }
}
