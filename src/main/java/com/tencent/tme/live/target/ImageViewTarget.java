package com.tencent.tme.live.target;

import android.widget.ImageView;

/**
 * The view that a loaded image goes into.
 */
public class ImageViewTarget {
    public final ImageView view;

    public ImageViewTarget(ImageView view) {
        this.view = view;
    }
}
