/*
 * Listens to activity lifecycle events and reacts to just one: when an activity is destroyed
 * because it is finishing, it calls GSDKGoBack, and every other callback is left empty.
 */
package com.tencent.mna;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Tells the speed engine that the game went to the background when its activity finishes. */
public class ProcExitCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityDestroyed(Activity activity) {
        // isFinishing separates a real exit from a destroy caused by a configuration change such
        // as rotation, which would otherwise report the game as gone to the background.
        if (activity.isFinishing()) {
            GSDKPlatform.GSDKGoBack();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
