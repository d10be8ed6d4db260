package com.tencent.tme.live.display;

import com.tencent.tme.live.imageloader.ImageLoader;

/**
 * A second image loader with its own configuration, for displayed pictures.
 */
public class DisplayImageLoader extends ImageLoader {
    private static volatile DisplayImageLoader instance;

    public static DisplayImageLoader getInstance() {
        if (instance == null) {
            synchronized (DisplayImageLoader.class) {
                if (instance == null) {
                    instance = new DisplayImageLoader();
                }
            }
        }
        return instance;
    }
}
