package com.tencent.tme.live.callback;

import android.view.View;

/**
 * Told how an image load ended: success, or the error's text.
 */
public abstract class LoadCallback {
    public abstract void onResult(boolean success, String error, View v);
}
