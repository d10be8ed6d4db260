/*
 * Holds the settings for one image load, taken from an ImageOptionsBuilder whose public fields
 * start with defaults. build copies every builder field through the builder's static accessors
 * into final fields. copyOf works the other way, so a builder can start from existing options,
 * change a few values and build a new instance. Reference values such as the decoding options,
 * drawables, memory cache and handler are assigned, so builder and options hold the same objects.
 */
package com.tencent.tme.live.imageloader;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.tencent.tme.live.cache.MemoryCache;
import com.tencent.tme.live.bitmap.BitmapProcessor;

public final class ImageOptions {


    /**
     * The builder default for both width and height is 0.
     */
    public final int width;
    public final int height;
    public final int loadingResId;
    public final Drawable loadingDrawable;
    public final Drawable failDrawable;
    public final Drawable emptyDrawable;

    /**
     * Both caching flags default to false in the builder, so caching must be switched on per load.
     */
    public final boolean cacheInMemory;
    public final boolean cacheOnDisk;
    public final boolean considerExif;
    /**
     * The builder default is 3.
     */
    public final int maxRetries;

    /**
     * The same BitmapFactory.Options object the builder holds, so later edits to it through the
     * builder show up here.
     */
    public final BitmapFactory.Options decodingOptions;
    public final int delayMillis;

    public final boolean resetViewBeforeLoading;//加载图片之前是否清空View
    public final Object extraData;


    public final BitmapProcessor preProcessor;
    public final BitmapProcessor postProcessor;
    /**
     * Each builder creates its own MemoryCache, so options from separate builders share a cache
     * only through copyOf or explicit assignment.
     */
    public final MemoryCache memoryCache;
    /**
     * Null unless set on the builder.
     */
    public final Handler handler;
    public final boolean syncLoading;

    /**
     * Reads every value through the builder's static getters; the builder remains usable, and two
     * build calls yield two instances sharing the same reference-type values.
     */
    public ImageOptions(ImageOptionsBuilder builder) {
        this.width = ImageOptionsBuilder.getWidth(builder);
        this.height = ImageOptionsBuilder.getHeight(builder);
        this.loadingResId = ImageOptionsBuilder.getLoadingResId(builder);
        this.loadingDrawable = ImageOptionsBuilder.getLoadingDrawable(builder);
        this.failDrawable = ImageOptionsBuilder.getFailDrawable(builder);
        this.emptyDrawable = ImageOptionsBuilder.getEmptyDrawable(builder);
        this.cacheInMemory = ImageOptionsBuilder.isCacheInMemory(builder);
        this.cacheOnDisk = ImageOptionsBuilder.isCacheOnDisk(builder);
        this.considerExif = ImageOptionsBuilder.isConsiderExif(builder);
        this.maxRetries = ImageOptionsBuilder.getMaxRetries(builder);
        this.decodingOptions = ImageOptionsBuilder.getDecodingOptions(builder);
        this.delayMillis = ImageOptionsBuilder.getDelayMillis(builder);
        this.resetViewBeforeLoading = ImageOptionsBuilder.isResetViewBeforeLoading(builder);
        this.extraData = ImageOptionsBuilder.getExtraData(builder);
        this.preProcessor = ImageOptionsBuilder.getPreProcessor(builder);
        this.postProcessor = ImageOptionsBuilder.getPostProcessor(builder);

        this.memoryCache = ImageOptionsBuilder.getMemoryCache(builder);
        this.handler = ImageOptionsBuilder.getHandler(builder);
        this.syncLoading = ImageOptionsBuilder.isSyncLoading(builder);
    }

    public BitmapFactory.Options getDecodingOptions() {
        return decodingOptions;
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    public Object getExtraData() {
        return extraData;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public boolean isResetViewBeforeLoading() {
        return resetViewBeforeLoading;
    }

    public boolean isSyncLoading() {
        return syncLoading;
    }

    /**
     * Fields are public and only cacheOnDisk and considerExif have chainable setters; other values
     * are set by assigning the fields directly before build.
     */
    public static class ImageOptionsBuilder {

        public int width = 0;
        public int height = 0;
        public int loadingResId = 0;
        public Drawable loadingDrawable = null;
        public Drawable failDrawable = null;
        public Drawable emptyDrawable = null;

        public boolean cacheInMemory = false;
        public boolean cacheOnDisk = false;
        public boolean considerExif = false;
        public int maxRetries = 3;

        /**
         * A new Options per builder; copyOf swaps in the source's instance, after which both share
         * one object.
         */
        public BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        public int delayMillis = 0;
        public boolean resetViewBeforeLoading = false;

        public Object extraData = null;


        public BitmapProcessor preProcessor = null;
        public BitmapProcessor postProcessor = null;
        /**
         * Created when the builder is constructed, even if copyOf later replaces it.
         */
        public MemoryCache memoryCache = ImageLoaderFactory.createMemoryCache();

        public Handler handler = null;
        public boolean syncLoading = false;

        /**
         * Can be called repeatedly; each call snapshots the current field values.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }

        /**
         * Overwrites every field, including the cache and decoding options made at construction,
         * and returns this for chaining; a null options throws NullPointerException.
         */
        public ImageOptionsBuilder copyOf(ImageOptions options) {
            this.width = options.width;
            this.height = options.height;
            this.loadingResId = options.loadingResId;
            this.loadingDrawable = options.loadingDrawable;
            this.failDrawable = options.failDrawable;
            this.emptyDrawable = options.emptyDrawable;
            this.cacheInMemory = options.cacheInMemory;
            this.cacheOnDisk = options.cacheOnDisk;
            this.considerExif = options.considerExif;
            this.maxRetries = options.maxRetries;
            this.decodingOptions = options.decodingOptions;
            this.delayMillis = options.delayMillis;
            this.resetViewBeforeLoading = options.resetViewBeforeLoading;
            this.extraData = options.extraData;

            this.preProcessor = options.preProcessor;
            this.postProcessor = options.postProcessor;
            this.memoryCache = options.memoryCache;
            this.handler = options.handler;
            this.syncLoading = options.syncLoading;
            return this;
        }

        /**
         * Returns this so calls can chain before build.
         */
        public ImageOptionsBuilder setCacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public ImageOptionsBuilder setConsiderExif(boolean considerExif) {
            this.considerExif = considerExif;
            return this;
        }

        /**
         * The static accessors below are what the ImageOptions constructor uses; each returns the
         * named field of the given builder unchanged.
         */
        public static int getWidth(ImageOptionsBuilder builder) {
            return builder.width;
        }

        public static int getHeight(ImageOptionsBuilder builder) {
            return builder.height;
        }

        public static int getLoadingResId(ImageOptionsBuilder builder) {
            return builder.loadingResId;
        }

        public static Drawable getLoadingDrawable(ImageOptionsBuilder builder) {
            return builder.loadingDrawable;
        }

        public static Drawable getFailDrawable(ImageOptionsBuilder builder) {
            return builder.failDrawable;
        }

        public static Drawable getEmptyDrawable(ImageOptionsBuilder builder) {
            return builder.emptyDrawable;
        }

        public static boolean isCacheInMemory(ImageOptionsBuilder builder) {
            return builder.cacheInMemory;
        }

        public static boolean isCacheOnDisk(ImageOptionsBuilder builder) {
            return builder.cacheOnDisk;
        }

        public static boolean isConsiderExif(ImageOptionsBuilder builder) {
            return builder.considerExif;
        }

        public static int getMaxRetries(ImageOptionsBuilder builder) {
            return builder.maxRetries;
        }

        public static BitmapFactory.Options getDecodingOptions(ImageOptionsBuilder builder) {
            return builder.decodingOptions;
        }

        public static int getDelayMillis(ImageOptionsBuilder builder) {
            return builder.delayMillis;
        }

        public static boolean isResetViewBeforeLoading(ImageOptionsBuilder builder) {
            return builder.resetViewBeforeLoading;
        }

        public static Object getExtraData(ImageOptionsBuilder builder) {
            return builder.extraData;
        }

        public static BitmapProcessor getPreProcessor(ImageOptionsBuilder builder) {
            return builder.preProcessor;
        }

        public static BitmapProcessor getPostProcessor(ImageOptionsBuilder builder) {
            return builder.postProcessor;
        }

        public static MemoryCache getMemoryCache(ImageOptionsBuilder builder) {
            return builder.memoryCache;
        }

        public static Handler getHandler(ImageOptionsBuilder builder) {
            return builder.handler;
        }

        public static boolean isSyncLoading(ImageOptionsBuilder builder) {
            return builder.syncLoading;
        }
    }
}
