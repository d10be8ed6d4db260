/*
 * Runnable that hides one TextView when run; the RunnablePair argument is accepted but not kept.
 */
package com.tencent.tme.live.schedule;

import android.widget.TextView;

public class HideTipRunnable implements Runnable {


    public final TextView textView;

    public HideTipRunnable(RunnablePair runnable, TextView textView){
        this.textView=textView;
    }

    @Override
    public void run(){
        // 8 is View.GONE, so the view also gives up its layout space.
        textView.setVisibility(8);
    }
}
