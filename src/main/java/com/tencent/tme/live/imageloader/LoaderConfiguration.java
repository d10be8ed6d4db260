/*
 * Translates a builder of plain fields into a Universal Image Loader ImageLoaderConfiguration,
 * which the constructor builds once and exposes as configuration. Callers fill
 * LoaderConfiguration.Builder, and build() passes it to the constructor. The constructor copies
 * the thread, queue, memory cache, downloader and default display settings, and lets the private
 * diskCache helper choose a disk cache. When no FileCache is given, the disk limits and file name
 * generator go to the library builder instead, so each of those settings is applied on one path or
 * the other, never both.
 */
package com.tencent.tme.live.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tencent.tme.live.cache.FileCache;
import com.tencent.tme.live.cache.MemoryCache;
import com.tencent.tme.live.hash.Hasher;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * An image loader's settings: threads, memory and disk caches, downloader and default options.
 */
public class LoaderConfiguration {
    /**
     * Fixed once the constructor finishes; changing the builder afterwards has no effect on it.
     */
    public final ImageLoaderConfiguration configuration;

    public LoaderConfiguration(Builder builder) {
        // A tasksProcessingOrder of 2 selects LIFO; 1 (the default) or any other value selects
        // FIFO.
        ImageLoaderConfiguration.Builder b = new ImageLoaderConfiguration.Builder(builder.context)
                .threadPoolSize(builder.threadPoolSize)
                .threadPriority(builder.threadPriority)
                .tasksProcessingOrder(builder.tasksProcessingOrder == 2 ? QueueProcessingType.LIFO : QueueProcessingType.FIFO);
        if (builder.taskExecutor != null) {
            b.taskExecutor(builder.taskExecutor);
        }
        if (builder.taskExecutorForCachedImages != null) {
            b.taskExecutorForCachedImages(builder.taskExecutorForCachedImages);
        }
        if (builder.denyCacheImageMultipleSizesInMemory) {
            b.denyCacheImageMultipleSizesInMemory();
        }
        // With no cache set, and memoryCacheSize never called, a MemoryCache from its no-argument
        // constructor is used.
        b.memoryCache(builder.memoryCache != null ? builder.memoryCache : new MemoryCache());
        // A non-null result already carries the size, count and name settings, so only the else
        // branch hands them to the library builder.
        DiskCache diskCache = diskCache(builder);
        if (diskCache != null) {
            b.diskCache(diskCache);
        } else {
            // No FileCache was given here, and a limit of zero or less leaves the library's own
            // default for that limit.
            if (builder.diskCacheMaxSize > 0) {
                b.diskCacheSize((int) builder.diskCacheMaxSize);
            }
            if (builder.diskCacheMaxFileCount > 0) {
                b.diskCacheFileCount(builder.diskCacheMaxFileCount);
            }
            if (builder.fileNameGenerator != null) {
                // The method reference adapts Hasher.hash to the library's file name generator
                // interface.
                b.diskCacheFileNameGenerator(builder.fileNameGenerator::hash);
            }
        }
        if (builder.imageDownloader != null) {
            b.imageDownloader(builder.imageDownloader);
        }
        if (builder.defaultDisplayOptions != null) {
            // ImageLoader.toDisplayOptions converts the module's ImageOptions into the library's
            // display options.
            b.defaultDisplayImageOptions(ImageLoader.toDisplayOptions(builder.defaultDisplayOptions));
        }
        configuration = b.build();
    }

    /** The given disk cache's folder, bounded by the builder's size and count when it sets them. */
    private static DiskCache diskCache(Builder builder) {
        if (builder.diskCache == null) {
            return null;
        }
        File dir = builder.diskCache.cacheDir;
        // A generator set on the builder takes precedence over the one held by the FileCache.
        Hasher names = builder.fileNameGenerator != null ? builder.fileNameGenerator : builder.diskCache.fileNameGenerator;
        // A positive value for either limit selects a bounded LRU cache. For example, size 0 with
        // count 500 still comes here, while both at zero go straight to the unlimited cache.
        if (builder.diskCacheMaxSize > 0 || builder.diskCacheMaxFileCount > 0) {
            try {
                return new LruDiskCache(dir, builder.diskCache.reserveCacheDir, names::hash,
                        builder.diskCacheMaxSize, builder.diskCacheMaxFileCount);
            } catch (IOException e) {
                // A failure to open the LRU cache is only logged, and control falls through to the
                // unlimited cache, so a disk cache is still returned.
                e.printStackTrace();
            }
        }
        return new UnlimitedDiskCache(dir, builder.diskCache.reserveCacheDir, names::hash);
    }

    public static class Builder {
        public final Context context;
        public Executor taskExecutor;
        public Executor taskExecutorForCachedImages;
        /**
         * Defaults are three threads at priority 3 with FIFO order (1).
         */
        public int threadPoolSize = 3;
        public int threadPriority = 3;
        public int tasksProcessingOrder = 1;
        public boolean denyCacheImageMultipleSizesInMemory;
        public MemoryCache memoryCache;
        public int memoryCacheSize;
        public FileCache diskCache;
        public Hasher fileNameGenerator;
        public long diskCacheMaxSize;
        public int diskCacheMaxFileCount;
        public ImageOptions defaultDisplayOptions;
        public ImageDownloader imageDownloader;

        public Builder(Context context) {
            // Only the application context is kept, so the builder does not hold on to an
            // activity.
            this.context = context.getApplicationContext();
        }

        public Builder memoryCache(MemoryCache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        /** Bounds the memory cache when none was given. */
        public Builder memoryCacheSize(int size) {
            this.memoryCacheSize = size;
            // Creates a cache of the given size only when none is set yet. If memoryCache is
            // called afterwards, it replaces this cache; if a cache was set earlier, this call
            // records the size only.
            if (memoryCache == null) {
                memoryCache = new MemoryCache(size);
            }
            return this;
        }

        public Builder diskCacheSize(int size) {
            // The int is widened into the long field that diskCache hands to LruDiskCache.
            this.diskCacheMaxSize = size;
            return this;
        }

        public Builder diskCacheFileCount(int count) {
            this.diskCacheMaxFileCount = count;
            return this;
        }

        public LoaderConfiguration build() {
            return new LoaderConfiguration(this);
        }
    }
}
