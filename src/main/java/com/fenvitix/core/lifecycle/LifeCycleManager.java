/*
 * Keeps an ordered list of ILifeCycle observers and fans each activity event out to them. The
 * public exec methods take events from callers. Destroy is also wired by initialize to the
 * Application's activity callbacks. Each dispatch iterates over a copy taken under the lock.
 */
package com.fenvitix.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the game activity's events to the registered observers, in the order they were added.
 */
public class LifeCycleManager {
    /**
     * Insertion order is dispatch order; addActivityLifeMonitor refuses null and duplicates.
     */
    private final List<ILifeCycle> mObservers = new ArrayList<>();
    private Activity mActivity;

    public synchronized void addActivityLifeMonitor(ILifeCycle observer) {
        // contains compares with equals, so adding the same observer twice still fires it once.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    private synchronized ILifeCycle[] observers() {
        // Returns a copy, so a dispatch in progress holds no lock while calling observers and does
        // not see observers added during it.
        return mObservers.toArray(new ILifeCycle[0]);
    }

    /** Watches the game activity so that its destruction reaches the observers. */
    public void initialize(Activity activity) {
        // Read by the callback below. Each initialize call registers another callback, and every
        // one of them compares against the latest activity.
        mActivity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // Other activities of the app are ignored; only destroying the game activity fires
                // execOnDestroy.
                if (destroyed == mActivity) {
                    execOnDestroy();
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    public void execOnCreate(Intent intent) {
        for (ILifeCycle observer : observers()) {
            observer.onCreate(intent);
        }
    }

    public void execOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Logged before dispatch, so every result is logged even when no observer handles it.
        INTLLog.i("onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
        for (ILifeCycle observer : observers()) {
            observer.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void execOnNewIntent(Intent intent) {
        for (ILifeCycle observer : observers()) {
            observer.onNewIntent(intent);
        }
    }

    public void execOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ILifeCycle observer : observers()) {
            observer.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void execOnDestroy() {
        for (ILifeCycle observer : observers()) {
            observer.onDestroy();
        }
    }
}
