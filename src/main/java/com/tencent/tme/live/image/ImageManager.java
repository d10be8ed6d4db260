package com.tencent.tme.live.image;

import android.content.Context;

import com.tencent.tme.live.imageloader.ImageLoader;

/**
 * The image loader that caches on disk only, with the application context it was set up for.
 */
public class ImageManager extends ImageLoader {
    private static volatile ImageManager instance;
    public Context context;

    public static ImageManager getInstance() {
        if (instance == null) {
            synchronized (ImageManager.class) {
                if (instance == null) {
                    instance = new ImageManager();
                }
            }
        }
        return instance;
    }

    public void release() {
        if (isInited()) {
            destroy();
        }
    }
}
