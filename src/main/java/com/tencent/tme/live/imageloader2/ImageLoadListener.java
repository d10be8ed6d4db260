/*
 * Callbacks for loading one image URI into a View: start, cancellation, failure with a FailReason,
 * and completion with the loaded Bitmap.
 */
package com.tencent.tme.live.imageloader2;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.tme.live.imageloader.FailReason;

public interface ImageLoadListener {
    void onLoadCancel(String imageUri, View view);

    void onLoadComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadFailed(String imageUri, View view, FailReason failReason);

    void onLoadStart(String imageUri, View view);
}
