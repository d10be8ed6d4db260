/*
 * Turns the image loader's complete and failed callbacks into LoadCallback.onResult calls with a
 * success flag, a message and the view.
 */
package com.tencent.tme.live.image;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.tme.live.callback.LoadCallback;
import com.tencent.tme.live.imageloader.FailReason;
import com.tencent.tme.live.imageloader2.SimpleImageLoadListener;

/**
 * Hands the image loader's result to a LoadCallback.
 */
public class LoadCallbackWrapper extends SimpleImageLoadListener {
    public final ImageFetcher fetcher;
    public final LoadCallback callback;
    public final ImageFetcher.ImageLoadOptions options;

    public LoadCallbackWrapper(ImageFetcher fetcher, LoadCallback callback, ImageFetcher.ImageLoadOptions options) {
        this.fetcher = fetcher;
        this.callback = callback;
        this.options = options;
    }

    @Override
    public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
        // Success always carries a null message.
        callback.onResult(true, null, view);
    }

    @Override
    public void onLoadFailed(String imageUri, View view, FailReason failReason) {
        // The message is failReason's toString, or "null" when failReason is null.
        callback.onResult(false, String.valueOf(failReason), view);
    }
}
