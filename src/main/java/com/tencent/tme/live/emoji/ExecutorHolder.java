/*
 * Holds a fixed pool of four worker threads; tasks submitted while all four are busy wait in the
 * pool's unbounded queue.
 */
package com.tencent.tme.live.emoji;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    public static ExecutorHolder instance;

    public final ExecutorService executor = Executors.newFixedThreadPool(4);
}
