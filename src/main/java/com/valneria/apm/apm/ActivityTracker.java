/*
 * Registers one lifecycle callback on the Application that counts the started activities. When the
 * count goes from zero to one, every listener gets onForeground, and when it goes from one to
 * zero, every listener gets onBackground. Only start and stop events matter; the other callbacks
 * do nothing.
 */
package com.valneria.apm.apm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Counts the started activities and tells the listeners when the app enters or leaves the foreground. */
class ActivityTracker {
    static void registerListeners(Context context, List<ForegroundListener> listeners) {
        // The list is copied here, so listeners added to the caller's list after registration are
        // never told.
        final List<ForegroundListener> targets = new ArrayList<ForegroundListener>(listeners);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old count, so only the start that takes the
                // count from 0 to 1 notifies.
                if (started++ == 0) {
                    for (ForegroundListener listener : targets) listener.onForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps the count from going below zero if a stop arrives without a
                // matching start.
                if (started > 0 && --started == 0) {
                    for (ForegroundListener listener : targets) listener.onBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
