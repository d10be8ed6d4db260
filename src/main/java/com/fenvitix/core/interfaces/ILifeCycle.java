package com.fenvitix.core.interfaces;

import android.content.Intent;

/**
 * An observer of the game activity's events, fed by LifeCycleManager.
 */
public interface ILifeCycle {
    default void onCreate(Intent intent) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    default void onDestroy() {
    }
}
