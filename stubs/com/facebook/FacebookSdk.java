package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point (an outside sign-in service). Initializing needs no
 * work here, so the callback runs at once, on the caller's thread.
 */
public class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
