/*
 * Wraps Universal Image Loader's ImageLoader: load() turns the SDK's ImageOptions and listeners
 * into the library's DisplayImageOptions and listener types and then calls displayImage. init must
 * run with a LoaderConfiguration before loading, and isReady reports whether it has run.
 * DisplayImageLoader and ImageManager extend it, each with its own singleton and so its own
 * configuration.
 */
package com.tencent.tme.live.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.tme.live.imageloader2.ImageLoadListener;
import com.tencent.tme.live.imageloader2.ImageProgressListener;

/**
 * The SDK's image loader on the universal image loader: loads an image for a request with the
 * SDK's options and listeners.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built loader.
     */
    private static volatile ImageLoader instance;

    /**
     * Protected so subclasses can be created, while others go through getInstance.
     */
    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Unwraps the library configuration held in LoaderConfiguration.
     */
    public void init(LoaderConfiguration configuration) {
        init(configuration.configuration);
    }

    public boolean isReady() {
        return isInited();
    }

    public void load(String url, ImageAware request, ImageOptions options, final ImageLoadListener listener,
                     final ImageProgressListener progressListener) {
        // With no SDK listener, no adapter is made and null is passed on; otherwise each library
        // callback is forwarded one to one.
        ImageLoadingListener loadingListener = listener == null ? null : new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadStart(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                // Rebuilds the failure as the SDK's FailReason subclass, with the same type and
                // cause.
                listener.onLoadFailed(imageUri, view, new FailReason(failReason.getType(), failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadCancel(imageUri, view);
            }
        };
        // A null options argument passes null, and the library then uses its configured default
        // options; a null progress listener likewise passes null.
        displayImage(url, request, options == null ? null : toDisplayOptions(options), loadingListener,
                progressListener == null ? null : progressListener::onProgress);
    }

    /**
     * Copies each ImageOptions field into the library builder; options must not be null.
     */
    public static DisplayImageOptions toDisplayOptions(ImageOptions options) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(options.loadingDrawable)
                .showImageOnFail(options.failDrawable)
                .showImageForEmptyUri(options.emptyDrawable)
                .cacheInMemory(options.cacheInMemory)
                .cacheOnDisk(options.cacheOnDisk)
                .considerExifParams(options.considerExif)
                .decodingOptions(options.decodingOptions)
                .delayBeforeLoading(options.delayMillis)
                .resetViewBeforeLoading(options.resetViewBeforeLoading)
                .extraForDownloader(options.extraData)
                .handler(options.handler);
        // A resource id of 0 means none, so only the drawable set above is used.
        if (options.loadingResId != 0) {
            builder.showImageOnLoading(options.loadingResId);
        }
        if (options.preProcessor != null) {
            // Each processor is adapted to the library's BitmapProcessor through its process
            // method; null leaves the builder without one.
            builder.preProcessor(options.preProcessor::process);
        }
        if (options.postProcessor != null) {
            builder.postProcessor(options.postProcessor::process);
        }
        return builder.build();
    }
}
