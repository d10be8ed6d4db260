/*
 * Receives the progress of loading an image URI as a current count out of a total.
 */
package com.tencent.tme.live.imageloader2;

import android.view.View;

public interface ImageProgressListener {
    void onProgress(String imageUri, View view, int current, int total);
}
