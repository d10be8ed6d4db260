/*
 * Empty implementation of ImageLoadListener: all four callbacks do nothing, so a subclass can
 * override only the events it needs and inherit no-ops for the rest.
 */
package com.tencent.tme.live.imageloader2;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.tme.live.imageloader.FailReason;

/**
 * The class is not abstract, so it can also be passed as is wherever load events should be
 * ignored.
 */
public class SimpleImageLoadListener implements ImageLoadListener {
    @Override // com.tencent.tme.live.imageloader2.ImageLoadListener
    public void onLoadStart(String imageUri, View view) {
    }

    @Override // com.tencent.tme.live.imageloader2.ImageLoadListener
    public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override // com.tencent.tme.live.imageloader2.ImageLoadListener
    public void onLoadFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override // com.tencent.tme.live.imageloader2.ImageLoadListener
    public void onLoadCancel(String imageUri, View view) {
    }
}
