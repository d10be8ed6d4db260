/*
 * Runnable that, when run, hides the TextView given at construction by setting its visibility to
 * View.GONE.
 */
package com.tencent.tme.live.anim;

import android.view.View;
import android.widget.TextView;

public class HideViewTask implements Runnable {
    public final TextView view;

    public HideViewTask(AnimHolder state, TextView view) {
        this.view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.view.setVisibility(View.GONE);
    }
}
