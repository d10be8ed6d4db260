/*
 * Passes each activity result and the destroy event on to all handlers in the static queue, using
 * IActivityEventHandler's snapshot dispatch.
 */
package com.fenvitix;

import android.content.Intent;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.interfaces.ILifeCycle;

/**
 * Routes the game activity's results to the Twitter plugins' pending requests (LIFECYCLE "Twitter").
 */
public class TwitterLifeCycleObserver implements ILifeCycle {
    /**
     * Every handler here sees every result whatever its key, so each handler must check
     * requestCode itself.
     */
    public static final SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IActivityEventHandler.dispatchActivityResult(mActivityMessageQueue, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        IActivityEventHandler.dispatchDestroy(mActivityMessageQueue);
    }
}
