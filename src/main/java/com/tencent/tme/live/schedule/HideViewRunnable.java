/*
 * Runnable that hides one TextView when run; its RunnablePair argument is not stored.
 */
package com.tencent.tme.live.schedule;

import android.widget.TextView;

public class HideViewRunnable implements Runnable {

    public HideViewRunnable(RunnablePair runnable, TextView tipView){
        this.textView=tipView;
    }

    public final TextView textView;
    @Override
    public void run(){
        // 8 is View.GONE, so the view stops taking layout space.
        textView.setVisibility(8);
    }
}
