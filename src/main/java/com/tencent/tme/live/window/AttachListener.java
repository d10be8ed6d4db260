/*
 * Defers status bar setup until a view is attached to a window. On attach, it passes the
 * activity's current window and the stored callback to StatusBarManager.apply. Detaching does
 * nothing.
 */
package com.tencent.tme.live.window;

import android.app.Activity;
import android.view.View;

import com.tencent.tme.live.statusbar.StatusBarCallback;

public class AttachListener implements View.OnAttachStateChangeListener {
    public final Activity activity;
    public final StatusBarCallback callback;
    public final StatusBarManager manager;

    public AttachListener(StatusBarManager manager, Activity activity, StatusBarCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public void onViewAttachedToWindow(View v) {
        // The window is read at attach time, not at construction.
        this.manager.apply(this.activity.getWindow(), this.callback);
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public void onViewDetachedFromWindow(View v) {
    }
}
