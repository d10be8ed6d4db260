/*
 * Wraps a click listener and drops clicks that arrive within intervalMillis of the last accepted
 * click.
 */
package com.tencent.tme.live.util2;

import android.view.View;

public class ThrottledClickListener implements View.OnClickListener{

    public long lastClickTime;
    public long intervalMillis;
    public View.OnClickListener delegate;

    public ThrottledClickListener(View.OnClickListener delegate, long interval){
        this.delegate = delegate;
        this.intervalMillis = interval;
    }

    @Override
    public void onClick(View view){
        // lastClickTime starts at 0, so the first click passes. With an interval of 500 and a
        // click accepted at 1000, a click at 1300 is dropped and one at 1500 passes; dropped
        // clicks do not restart the wait.
        if (System.currentTimeMillis() - lastClickTime < intervalMillis){
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (delegate!=null){
            delegate.onClick(view);
        }
    }
}
