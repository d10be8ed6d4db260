package com.fenvitix.core.interfaces;

import android.content.Intent;
import android.util.SparseArray;

/**
 * A pending request of a plugin, queued in a channel's lifecycle observer until its result comes.
 */
public interface IActivityEventHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    default void onDestroy() {
    }

    /** Hands a result to every queued handler; a handler may remove itself meanwhile. */
    static void dispatchActivityResult(SparseArray<IActivityEventHandler> queue, int requestCode, int resultCode, Intent data) {
        for (IActivityEventHandler handler : snapshot(queue)) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    static void dispatchDestroy(SparseArray<IActivityEventHandler> queue) {
        for (IActivityEventHandler handler : snapshot(queue)) {
            handler.onDestroy();
        }
    }

    static IActivityEventHandler[] snapshot(SparseArray<IActivityEventHandler> queue) {
        IActivityEventHandler[] handlers = new IActivityEventHandler[queue.size()];
        for (int i = 0; i < handlers.length; i++) {
            handlers[i] = queue.valueAt(i);
        }
        return handlers;
    }
}
