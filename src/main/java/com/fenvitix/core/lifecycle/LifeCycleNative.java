/*
 * Forwards Android activity callbacks to the native core through INTLNative.record, each under the
 * callback's own name followed by its arguments.
 */
package com.fenvitix.core.lifecycle;

import android.content.Intent;

import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.tools.INTLNative;

import java.util.Arrays;

/**
 * Relays the activity events to the native core.
 */
public class LifeCycleNative implements ILifeCycle {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        INTLNative.record("onActivityResult", requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        INTLNative.record("onNewIntent", intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The arrays go as their Arrays.toString text, for example "[android.permission.CAMERA]"
        // and "[0]", so a null array arrives as the text "null".
        INTLNative.record("onRequestPermissionsResult", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }
}
