/*
 * Exhausts the heap on purpose to exercise OOM handling. start_oom runs trigger_oom on a new
 * thread after a 60-second delay, so the rethrown OutOfMemoryError goes uncaught there and reaches
 * the default uncaught-exception handler. trigger_oom keeps adding large string lists to a static
 * list until the heap runs out or 60 seconds pass. safe_trigger_oom and trigger_oom_with_callback
 * wrap it, either swallowing the error or reporting each outcome to an OOMCallback.
 */
package com.solradex.HeapDump;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * OOM成因生成器
 */
public class OOMGenerator {
    private static final String TAG = "HeapDump";
    /**
     * Static, so allocated chunks stay reachable after trigger_oom returns or throws, and the
     * memory stays held for the life of the list.
     */
    static List<List<String>> memory_hog = new ArrayList<>();

    /**
     * 启动OOM
     */
    public static void start_oom(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only cuts the wait short; trigger_oom still runs afterwards.
                    Thread.sleep(60000); // 60秒 = 60000毫秒
                    Log.d("SleepThread", "60秒已到，执行任务");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                trigger_oom();
            }
        }).start();
    }
    /**
     * 主要OOM模拟方法
     */
    public static void trigger_oom() {
        Log.i(TAG, "Start OOM simulation...");

        // OOM 模拟配置
        final int TIMEOUT_MS = 60000;
        // Each chunk holds 100000 strings built from random numbers; with the 50 ms pause, at most
        // about 20 chunks are added per second.
        final int CHUNK_SIZE = 100000;

        // 记录开始时间
        long start_time = System.currentTimeMillis();
        Random random = new Random();

        try {
            // 循环申请内存
            while (System.currentTimeMillis() - start_time < TIMEOUT_MS) {
                // 申请内存块
                List<String> chunk = new ArrayList<>(CHUNK_SIZE);
                for (int i = 0; i < CHUNK_SIZE; i++) {
                    chunk.add("OOM-Simulation-Data-Chunk-" + random.nextInt(1000000));
                }

                // 将内存块添加到集合中，防止被GC回收
                memory_hog.add(chunk);

                // 定期输出当前内存使用信息
                Log.i(TAG, "Allocated: " + Runtime.getRuntime().totalMemory() / (1024 * 1024) +
                        "MB / Max heap: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + "MB");

                // 短暂休眠以避免立即触发OOM
                Thread.sleep(50);
            }

            Log.i(TAG, "Warning: OOM not triggered within 1 minute");
        } catch (OutOfMemoryError e) {
            // A new OutOfMemoryError with a fixed message replaces the caught one, so its stack
            // trace points here rather than at the allocation that failed.
            Log.i(TAG, "OOM triggered successfully! Time taken: " +
                    (System.currentTimeMillis() - start_time) + " ms");
            // 重新抛出异常，以便调用线程可以捕获它
            throw new OutOfMemoryError("Manually triggered OOM simulation succeeded");
        } catch (InterruptedException e) {
            // Restores the interrupt status and returns normally, so callers see no error.
            Thread.currentThread().interrupt();
            Log.i(TAG, "Simulation interrupted");
        } catch (Exception e) {
            Log.i(TAG, "Exception during simulation: " + e.getMessage());
        }
    }

    /**
     * 安全版本 - 捕获OOM但不会重新抛出
     */
    public static void safe_trigger_oom() {
        Log.i(TAG, "Safe mode OOM simulation started");

        try {
            trigger_oom();
        } catch (OutOfMemoryError e) {
            Log.i(TAG, "OOM error successfully caught and handled");
        } catch (Exception e) {
            Log.i(TAG, "Other exception: " + e.getMessage());
        } finally {
            Log.i(TAG, "OOM simulation process completed");
        }
    }

    /**
     * 使用回调接口的版本
     */
    public interface OOMCallback {
        void on_oom_start();
        void on_oom_success();
        void on_oom_error(OutOfMemoryError e);
        void on_exception(Exception e);
        void on_finish();
    }

    /**
     * on_oom_success also runs when trigger_oom returns after the timeout or an interrupt, since
     * only a thrown error or exception reaches the catch blocks; on_finish runs in every case.
     */
    public static void trigger_oom_with_callback(OOMCallback callback) {
        if (callback == null) {
            Log.i(TAG, "Callback interface is null, using default triggering method");
            safe_trigger_oom();
            return;
        }

        try {
            callback.on_oom_start();
            trigger_oom();
            callback.on_oom_success();
        } catch (OutOfMemoryError e) {
            callback.on_oom_error(e);
        } catch (Exception e) {
            callback.on_exception(e);
        } finally {
            callback.on_finish();
        }
    }

    /**
     * 简单的回调实现
     */
    public static class SimpleOOMCallback implements OOMCallback {
        @Override
        public void on_oom_start() {
            Log.i(TAG, "OOM simulation start callback");
        }

        @Override
        public void on_oom_success() {
            Log.i(TAG, "OOM simulation success callback");
        }

        @Override
        public void on_oom_error(OutOfMemoryError e) {
            Log.i(TAG, "OOM error callback: " + e.getMessage());
        }

        @Override
        public void on_exception(Exception e) {
            Log.i(TAG, "Exception callback: " + e.getMessage());
        }

        @Override
        public void on_finish() {
            Log.i(TAG, "OOM simulation completion callback");
        }
    }
}
