package com.tencent.tme.live.dialog;

import android.content.Context;

/**
 * The scoreboard of the match schedule: the page that the live config names, over the room.
 */
public class ScheduleDialog extends H5Dialog {

    public ScheduleDialog(Context context, String url) {
        super(context, url);
    }
}
