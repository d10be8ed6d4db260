/*
 * Resizes the given view so its height follows from its current width by a fixed ratio, leaving it
 * alone until it has been laid out with a positive width.
 */
package com.tencent.tme.live.chatui;

import android.view.ViewGroup;

import com.tencent.tme.live.chat.HotEmojView;

public class EmojHeightTask implements Runnable {
    public final HotEmojView view;

    @Override
    public void run() {
        int width = this.view.getWidth();
        if (width <= 0) {
            return;
        }
        // A width of 600 gives a height of about 700; the cast truncates toward zero.
        int height = (int) (((float)width) / 0.857142857142857f);
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.height = height;
        layoutParams.width = width;
        this.view.setLayoutParams(layoutParams);
    }
    
    public EmojHeightTask(HotEmojView hotEmojView) {
        this.view = hotEmojView;
    }
}
