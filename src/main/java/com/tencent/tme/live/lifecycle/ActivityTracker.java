package com.tencent.tme.live.lifecycle;

import android.app.Activity;

import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.statusbar.StatusBarCallback;
import com.tencent.tme.live.statusbar.StatusBarInfo;

import java.lang.ref.WeakReference;

/**
 * Keeps the status bar's size and notch as measured for an activity, while that activity lives.
 */
public class ActivityTracker implements StatusBarCallback {
    private final WeakReference<Activity> activity;

    public ActivityTracker(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void onResult(StatusBarInfo info) {
        Activity current = activity.get();
        if (current != null && !current.isFinishing()) {
            AppConfig.statusBarInfo = info;
        }
    }
}
