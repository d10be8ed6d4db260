package com.tencent.tme.live.schedule;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ScheduleRowHolder{
    public FrameLayout leftFrame;
    public FrameLayout rightFrame;
    public LinearLayout contentLayout;
    public View paddedView;

    public final void copyRightPadding(View view)
    {
        int rightPadding = view.getPaddingRight();
        // Zero or negative padding leaves paddedView as it is; when copied, its left, top and
        // bottom padding become 0.
        if (rightPadding > 0) {
            paddedView.setPadding(0, 0, rightPadding, 0);
        }
    }
}
