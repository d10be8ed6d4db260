package com.tencent.tme.live.fetch;

import android.content.Context;
import android.net.Uri;

import com.tencent.tme.live.image.LoadCallbackWrapper;

/**
 * An image to load, with the callback to tell (or null).
 */
public class ImageRequest {
    public final Context context;
    public final Uri uri;
    public final LoadCallbackWrapper callback;

    public ImageRequest(Context context, Uri uri, LoadCallbackWrapper callback) {
        this.context = context;
        this.uri = uri;
        this.callback = callback;
    }
}
