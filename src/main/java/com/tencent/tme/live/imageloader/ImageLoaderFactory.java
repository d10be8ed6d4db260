/*
 * Builds the image loader's thread pools, memory cache and hasher. Both pools take threads from
 * NamedThreadFactory, which numbers each factory instance and each thread it makes, so names read
 * like uil-pool-1-thread-1.
 */
package com.tencent.tme.live.imageloader;

import com.tencent.tme.live.cache.MemoryCache;
import com.tencent.tme.live.hash.HashCodeHasher;
import com.tencent.tme.live.hash.Hasher;
import com.tencent.tme.live.queue.LifoBlockingQueue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoaderFactory {

    public static Executor createExecutor(int threadPoolSize, int threadPriority, int mqType) {
        // mqType 2 runs queued tasks newest-first; any other value keeps submission order.
        BlockingQueue<Runnable> taskQueue = mqType == 2 ? new LifoBlockingQueue<Runnable>() : new LinkedBlockingQueue<Runnable>();
        // Core and maximum size are equal, so the pool stays at threadPoolSize threads and extra
        // tasks wait in the queue.
        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, taskQueue,
                new NamedThreadFactory(threadPriority, "uil-pool-"));
    }

    public static Executor createCachedExecutor() {
        return Executors.newCachedThreadPool(new NamedThreadFactory(5, "uil-pool-d-"));
    }

    public static MemoryCache createMemoryCache() {
        return new MemoryCache();
    }

    public static Hasher createDiskCache() {
        return new HashCodeHasher();
    }

    public static class NamedThreadFactory implements ThreadFactory {

        /**
         * Static, so every factory instance draws from one counter and prefixes stay distinct
         * across pools.
         */
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final ThreadGroup group;
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;
        public final int priority;

        public NamedThreadFactory(int priority, String prefix) {
            this.priority = priority;
            group = Thread.currentThread().getThreadGroup();
            namePrefix = prefix + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 requests none; the thread joins the group of whoever created the
            // factory.
            Thread thread = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if (thread.isDaemon()) {
                // Threads are forced non-daemon even when the creating thread is a daemon.
                thread.setDaemon(false);
            }
            // Priority must lie within Thread.MIN_PRIORITY to MAX_PRIORITY (1 to 10) or
            // setPriority throws IllegalArgumentException.
            thread.setPriority(priority);
            return thread;
        }
    }
}
