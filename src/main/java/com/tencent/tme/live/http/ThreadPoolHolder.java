/*
 * Keeps the executor that the pool singletons submit to and rebuild.
 */
package com.tencent.tme.live.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 对线程池进行管理
 */
public abstract class ThreadPoolHolder {

    public ExecutorService executor; //提交任务时所使用的线程池

    /**
     * 构造函数
     *
     * @param coreThreadCount 核心线程数
     * @param threadCount     最大线程数
     */
    public ThreadPoolHolder(int coreThreadCount, int threadCount) {
        this.resize(coreThreadCount, threadCount);
    }

    /**
     * Builds a new executor only when none exists or the old one is shut down, so calling this on
     * a live pool changes nothing. The queue is unbounded, so the pool never grows past
     * coreThreadCount: with 3 and 10, at most 3 threads run and further tasks wait.
     */
    public void resize(int coreThreadCount, int threadCount) {
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(coreThreadCount,
                    threadCount,
                    0L,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>());
        }
    }
}
