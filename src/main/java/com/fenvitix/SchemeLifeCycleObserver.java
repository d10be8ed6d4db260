package com.fenvitix;

import android.content.Intent;

import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.core.interfaces.ILifeCycle;

/**
 * Hands a link that opened the game (its launch or a new intent) on as a deep link.
 */
public class SchemeLifeCycleObserver implements ILifeCycle {
    @Override
    public void onCreate(Intent intent) {
        onNewIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            INTLDeepLink.receive(intent.getData().toString(), "Scheme", false, "");
        }
    }
}
