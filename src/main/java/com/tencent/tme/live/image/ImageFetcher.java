/*
 * Loads an image from a URL into an ImageViewTarget's view through ImageLoaderUtil and passes the
 * request's LoadCallbackWrapper along as the listener.
 */
package com.tencent.tme.live.image;

import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.fetch.ImageRequest;
import com.tencent.tme.live.target.ImageViewTarget;

/**
 * Loads a request's image into its target through the SDK's image loader, and tells the
 * request's callback how it ended.
 */
public class ImageFetcher {
    private static final ImageFetcher instance = new ImageFetcher();
    public android.content.Context context;

    /**
     * Value holder for the size, cache and callback choices that LoadCallbackWrapper carries.
     */
    public static class ImageLoadOptions {
        public final int maxSize;
        public final boolean cache;
        public final boolean withCallback;

        public ImageLoadOptions(int maxSize, boolean cache, boolean withCallback) {
            this.maxSize = maxSize;
            this.cache = cache;
            this.withCallback = withCallback;
        }
    }

    /**
     * Refreshes context from AppConfig on every call, not just the first.
     */
    public static ImageFetcher getInstance() {
        instance.context = AppConfig.getContext();
        return instance;
    }

    /**
     * request must be non-null because its callback is read; placeholder and transform are not
     * passed on.
     */
    public void load(String url, ImageViewTarget target, Object placeholder, ImageRequest request, Object transform) {
        ImageLoaderUtil.loadImageWithOptions(url, target.view, false, 0, 0, false,
                request.callback);
    }
}
