/*
 * Watches the app heap and writes at most one HPROF dump per process. The dump is taken either
 * when an uncaught OutOfMemoryError reaches the default handler, whether thrown directly or found
 * in the cause chain, or when a main-looper timer finds used memory at or above a configured
 * fraction of Runtime.maxMemory(). init must run first: it reads the enable switch, percentage and
 * interval from settings and resolves the .bin dump path and .zip archive path in the app's
 * external files directory. It installs the handler and timer only when neither file exists, and a
 * .bin left from an earlier dump is instead compressed into the .zip on a background thread. All
 * state is static and shared between the crashing thread and the main-thread checker, and
 * execute_heap_dump is synchronized and guarded by dumped_flag.
 */
package com.solradex.HeapDump;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;

import bq.ccs;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * OOM异常堆转储工具类
 * 提供基于OOM异常的堆信息dump功能，用于调试和分析
 */
public class HeapDump {
    
    // ====================== 错误码定义 ======================
    private static final class error_code {
        static final int SUCCESS = 0;                     // 正常
        static final int DISABLED = 1;                    // HeapDump未开启
        static final int GET_FINAL_PATH_FAILED = 2;       // 获取最终堆文件路径失败
        static final int FINAL_FILE_EXISTS = 3;           // 最终文件已存在
        static final int GET_HEAP_PATH_FAILED = 4;        // 获取当前堆文件存储路径失败
        /**
         * Returned when a .bin from an earlier dump is found; compression then runs on its own
         * thread and neither the handler nor the timer is installed in that call.
         */
        static final int HEAP_FILE_EXISTS_COMPRESSING = 5; // 堆文件已存在，正在压缩
        static final int INIT_OOM_HANDLER_FAILED = 6;     // 初始化OOM异常处理失败
        static final int INIT_QUERY_HANDLER_FAILED = 7;   // 初始化内存检查失败
    }
    
    // ====================== 常量定义 ======================
    private static final String TAG = "HeapDump";
    /**
     * Both names are resolved under Context.getExternalFilesDir(null); the .bin receives the raw
     * HPROF data and the .zip is what FileCompressor produces from it.
     */
    private static final String heap_file_name = "hok_hdx.bin";
    private static final String final_heap_file_name = "hok_hdx.zip";
    /**
     * Bounds are inclusive and compared with Runtime.maxMemory(). A heap cap outside 16MB..2GB
     * makes init return INIT_QUERY_HANDLER_FAILED. Before returning, init restores the original
     * uncaught-exception handler.
     */
    private static final long MAX_VALID_HEAP_SIZE = 2L * 1024L * 1024L * 1024L; // 2GB
    private static final long MIN_VALID_HEAP_SIZE = 16L * 1024L * 1024L; // 16MB

    // ====================== 堆转储状态 ======================
    private static final AtomicBoolean dumped_flag = new AtomicBoolean(false);

    // ====================== 内存检查相关 ======================
    private static float mem_percent_limit = 1.0f; // 默认内存阈值（1.0表示100%）
    /**
     * Seconds; set_config_query_interval raises values below 1 to 1, and the timer multiplies the
     * value by 1000 for postDelayed.
     */
    private static long config_query_interval = 30; // 默认内存检查间隔为30秒
    /**
     * Cached by init_query_handler only after the 16MB..2GB check passes, and before the timer is
     * created, so it is nonzero whenever the ratio in check_memory_usage is computed.
     */
    private static long max_memory = 0; // 最大内存

    // ====================== 状态变量 ======================
    private static final AtomicBoolean init_flag = new AtomicBoolean(false);
    /**
     * Read without locking by the crash handler and the timer; init overwrites it from settings on
     * every call, including calls made after a successful initialization.
     */
    private static boolean enable_flag = false;
    /**
     * The default handler that was present before register_oom_handler ran; every uncaught
     * exception is forwarded to it after the OOM check.
     */
    private static Thread.UncaughtExceptionHandler original_handler;
    /**
     * Set by init before the leftover-file check, so it is non-null even when init returns
     * HEAP_FILE_EXISTS_COMPRESSING; execute_heap_dump refuses to dump while it is null.
     */
    private static String heap_file_full_path;

    // ====================== 定时检查 ======================
    private static Handler m_handler = null;
    /**
     * Self-rescheduling task bound to m_handler; stop_monitoring removes its pending post and
     * clears both references.
     */
    private static Runnable m_memory_check_runnable = null;

    // ====================== 初始化相关方法 ======================

    public static int init(Context context) {
        //初始化是否开启标志、内存检查间隔、OOM内存阈值
        set_enable_flag(ccs.get_settings_value_bool("bq.wukong.enable_oom_monitor", false));
        // A percentage, e.g. 80 becomes 0.8 at step 5; it is applied only after the OOM handler is
        // installed.
        long oom_monitor_percent = ccs.get_settings_value_integer("bq.wukong.oom_monitor_percent", 80);
        set_config_query_interval(ccs.get_settings_value_integer("bq.wukong.oom_monitor_interval", 30));

        int ret = error_code.SUCCESS;
        // 1.校验标志位
        if (!get_enable_flag()) {
            ret = error_code.DISABLED;
            Log.i(TAG, "HeapDumpHelper is disabled, init skipped.");
            Log.i(TAG, String.format("HeapDumpHelper init leave with ret = %d", ret));
            return ret;
        }
        // Settings have already been re-read above, so a repeated call can still change the enable
        // flag and interval even though it returns here without reinstalling anything.
        if (init_flag.get()) {
            ret = error_code.SUCCESS;
            Log.d(TAG, "HeapDumpHelper has already been initialized.");
            Log.i(TAG, String.format("HeapDumpHelper init leave with ret = %d", ret));
            return ret;
        }
        // 2. 获取最终文件（压缩包）的路径，
        String final_heap_file_path = get_final_heap_file_path_from_ctx(context);
        if (final_heap_file_path == null) {
            ret = error_code.GET_FINAL_PATH_FAILED;
            Log.i(TAG, "get final heap file path failed");
            Log.i(TAG, String.format("HeapDumpHelper init leave with ret = %d", ret));
            return ret;
        }
        // 2.1 判断最终文件是否已存在
        final File final_heap_file = new File(final_heap_file_path);
        // An existing archive stops init before the heap path is stored or any handler or timer is
        // installed, so this process never dumps.
        if (final_heap_file.exists()) {
            ret = error_code.FINAL_FILE_EXISTS;
            Log.i(TAG, "final heap file already exists,exit");
            Log.i(TAG, String.format("HeapDumpHelper init leave with ret = %d", ret));
            return ret;
        }
        // 3. 获取当前堆文件的存储路径
        String heap_file_path = get_heap_file_path_from_ctx(context);
        if (heap_file_path == null) {
            ret = error_code.GET_HEAP_PATH_FAILED;
            Log.i(TAG, "get heap file path failed");
            Log.i(TAG, String.format("HeapDumpHelper init leave with ret = %d", ret));
            return ret;
        }
        // 3.1 保存堆文件路径
        set_heap_file_path(heap_file_path);
        // 3.2 查看是否有未处理的堆转储文件，异常情况会保存堆文件，但还未压缩转发
        final File heap_file = new File(heap_file_path);
        // A leftover .bin is packed into the archive off the calling thread, and init returns at
        // once without waiting for the compression to finish.
        if (heap_file.exists()) { // 无锁文件，无锁全局变量，无锁处理堆文件，压缩文件
            // 在异步线程中处理
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileCompressor.compress_file(heap_file.getAbsolutePath(), final_heap_file.getAbsolutePath());
                        Log.i(TAG, "Compress file completed: " + final_heap_file.getAbsolutePath());
                    } catch (Exception e) {
                        Log.e(TAG, "Compress file failed", e);
                    }
                }
            }, "HeapDump-Compress").start();
            ret = error_code.HEAP_FILE_EXISTS_COMPRESSING;
            Log.i(TAG, "skip init, prepare compress");
            Log.i(TAG, String.format("HeapDumpHelper init leave with ret = %d", ret));
            return ret;
        }

        // 4. 初始化 OOM 异常处理
        if (!init_oom_handler(context)) {
            ret = error_code.INIT_OOM_HANDLER_FAILED;
            Log.i(TAG, "HeapDumpHelper init_oom_handler failed");
            Log.i(TAG, String.format("HeapDumpHelper init leave with ret = %d", ret));
            return ret;
        }
        // 5.查看内存是否达到阈值
        set_mem_percent_limit(oom_monitor_percent * 1.0f / 100);
        if (!init_query_handler(context)) {
            ret = error_code.INIT_QUERY_HANDLER_FAILED;
            restore_original_handler();
            Log.i(TAG, "HeapDumpHelper init_query_handler failed");
            Log.i(TAG, String.format("HeapDumpHelper init leave with ret = %d", ret));
            return ret;
        }
        // Set only after both handler and timer exist; until then check_memory_usage returns
        // early, but the timer keeps rescheduling itself.
        init_flag.set(true);
        Log.i(TAG, String.format("HeapDumpHelper init leave with ret = %d", ret));
        return ret;
    }

    // ====================== OOM 异常处理 ======================

    /**
     * 初始化OOM异常处理
     */
    private static boolean init_oom_handler(Context context) {
        return register_oom_handler();
    }

    /**
     * 注册全局异常处理器，用于捕获OOM异常
     */
    private static boolean register_oom_handler() {
        if (!get_enable_flag()) {
            Log.i(TAG, "HeapDumpHelper is disabled, registerOOMHandler skipped.");
            return false;
        }

        // 保存原始处理器，以便在需要时恢复
        set_original_handler(Thread.getDefaultUncaughtExceptionHandler());

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // 检查是否为 OOM 异常（包括包装后的 OOM）
                if (e instanceof OutOfMemoryError) {
                    handle_oom_error((OutOfMemoryError) e, t);
                } else {
                    // 检查异常链中是否包含 OOM
                    Throwable cause = e.getCause();
                    while (cause != null) {
                        if (cause instanceof OutOfMemoryError) {
                            handle_oom_error((OutOfMemoryError) cause, t);
                            break;
                        }
                        cause = cause.getCause();
                    }
                }

                // 将异常传递给原始处理器，没有原始处理器时仅记录日志
                if (get_original_handler() != null) {
                    get_original_handler().uncaughtException(t, e);
                } else {
                    Log.e(TAG, "Exception in thread \"" + t.getName() + "\" ", e);
                }
            }
        });

        Log.i(TAG, "OOM handler registered successfully.");
        return true;
    }

    /**
     * 处理OOM错误
     */
    private static void handle_oom_error(OutOfMemoryError e, Thread thread) {
        if (!get_enable_flag()) {
            Log.i(TAG, "HeapDumpHelper is disabled, handleOutOfMemoryError skipped.");
            return;
        }

        Log.e(TAG, "!!! OutOfMemoryError Detected !!!");
        Log.e(TAG, "Thread: " + thread.getName());
        Log.e(TAG, "Error Message: " + e.getMessage());

        Log.w(TAG, "prepare_dump:handle_oom_error");

        // 执行堆转储
        execute_heap_dump();

        // 将 OOM 异常传递给原始处理器，避免吞掉异常
        Log.e(TAG, "OOM exception will be passed to the original handler.");
    }

    private static void restore_original_handler() {
        if (!get_enable_flag()) {
            Log.i(TAG, "HeapDumpHelper is disabled, restoreOriginalHandler skipped.");
            return;
        }
        if (get_original_handler() != null) {
            Thread.setDefaultUncaughtExceptionHandler(get_original_handler());
            Log.i(TAG, "Original exception handler restored.");
        }
    }

    // ====================== 内存监控相关 ======================

    /**
     * 初始化内存检查
     */
    private static boolean init_query_handler(Context context) {
        // Example: a 512MB cap passes, while 8MB or 4GB makes this return false before any timer
        // state is touched.
        long runtime_max_memory = Runtime.getRuntime().maxMemory();
        if (!is_max_memory_normal(runtime_max_memory)) {
            return false;
        }
        max_memory = runtime_max_memory;

        // Clears any earlier runnable so that repeated setup does not leave two timers posting.
        stop_monitoring();

        // 创建主线程Handler
        m_handler = new Handler(context.getMainLooper());

        // 创建定时任务
        m_memory_check_runnable = new Runnable() {
            @Override
            public void run() {
                // The next run is posted after the check, so with the default 30 the interval is
                // about 30000 ms plus the check time; rescheduling happens even when the check
                // returns early.
                check_memory_usage();
                //设置下一次
                m_handler.postDelayed(this, get_config_query_interval() * 1000L);
            }
        };

        // 立即开始第一次检查
        m_handler.post(m_memory_check_runnable);
        return true;
    }

    /**
     * 停止定时检查
     */
    private static void stop_monitoring() {
        // Does nothing when no timer was set up; the runnable reference is dropped only while
        // m_handler is non-null.
        if (m_handler != null) {
            if (m_memory_check_runnable != null) {
                m_handler.removeCallbacks(m_memory_check_runnable);
                m_memory_check_runnable = null;
            }
            m_handler = null;
        }
    }

    // ====================== 内存监控相关方法 ======================

    /**
     * OOM内存阈值
     */

    private static float get_mem_percent_limit() {
        return mem_percent_limit;
    }

    private static void set_mem_percent_limit(float mem_percent_limit) {
        // Example: 0.8 stays 0.8, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        HeapDump.mem_percent_limit = Math.max(0.0f, Math.min(mem_percent_limit, 1.0f));
    }

    private static long get_config_query_interval() {
        return config_query_interval;
    }

    private static void set_config_query_interval(long config_query_interval) {
        // Example: 0 or -5 become 1 second, while larger values pass unchanged.
        HeapDump.config_query_interval = Math.max(config_query_interval, 1);
    }

    private static void check_memory_usage() {
        if (!get_enable_flag()) {
            Log.i(TAG, "HeapDumpHelper is disabled, checkMemoryUsage skipped.");
            return;
        }

        // 检查数据是否已设置
        if (!init_flag.get()) {
            Log.w(TAG, "HeapDumpHelper not initialized. Call init() first.");
            return;
        }
        Runtime runtime = Runtime.getRuntime();
        long total_memory = runtime.totalMemory();
        long free_memory = runtime.freeMemory();
        // Used memory is the allocated heap minus its free part, divided by the cached max;
        // example: max 512MB, total 450MB and free 40MB give 410/512 ≈ 0.80, which reaches a 0.8
        // limit and triggers the dump.
        long used_memory = total_memory - free_memory;
        double usage_ratio = (double) used_memory / max_memory;
        if (usage_ratio >= get_mem_percent_limit()) {
            Log.w(TAG, "WARNING: Memory usage exceeds threshold!");
            Log.w(TAG, String.format("Current usage: %.2f%% > Threshold: %.2f%%",
                    usage_ratio * 100, get_mem_percent_limit() * 100));
            Log.w(TAG, String.format("Used: %d MB / Max: %d MB",
                    bytesToMB(used_memory), bytesToMB(max_memory)));
            Log.w(TAG, "prepare_dump:check_memory_usage");
            // After the first dump, later threshold hits only log, because execute_heap_dump
            // returns early once dumped_flag is set.
            execute_heap_dump();
        }
    }

    private static Thread.UncaughtExceptionHandler get_original_handler() {
        return original_handler;
    }

    private static void set_original_handler(Thread.UncaughtExceptionHandler original_handler) {
        HeapDump.original_handler = original_handler;
    }

    // ====================== 开关控制方法 ======================

    /**
     * 是否开启内存监控标志，默认值为否
     */

    private static boolean get_enable_flag() {
        return enable_flag;
    }

    private static void set_enable_flag(boolean enabled) {
        HeapDump.enable_flag = enabled;
        Log.i(TAG, "HeapDumpHelper " + (enabled ? "enabled" : "disabled"));
    }

    // ====================== 文件路径相关 ======================
    private static String get_final_heap_file_path_from_ctx(Context context) {
        String final_heap_file_path = null;
        // Null when external storage is unavailable; init turns that into GET_FINAL_PATH_FAILED.
        File external_dir = context.getExternalFilesDir(null);
        if (external_dir != null) {
            final_heap_file_path = external_dir.getAbsolutePath() + "/" + final_heap_file_name;
        } else {
            Log.i(TAG, "HeapDumpHelper get dir failed");

        }
        return final_heap_file_path;
    }

    private static String get_heap_file_path_from_ctx(Context context) {
        String heap_file_path = null;
        // Null when external storage is unavailable; init turns that into GET_HEAP_PATH_FAILED.
        File external_dir = context.getExternalFilesDir(null);
        if (external_dir != null) {
            heap_file_path = external_dir.getAbsolutePath() + "/" + heap_file_name;
        } else {
            Log.i(TAG, "HeapDumpHelper get dir failed");
        }
        return heap_file_path;
    }

    private static void set_heap_file_path(String heap_file_path) {
        HeapDump.heap_file_full_path = heap_file_path;
    }

    private static String get_heap_file_path() {
        return heap_file_full_path;
    }


    // ====================== 工具函数 ======================

    /**
     * 字节转M字节
     */
    private static long bytesToMB(long bytes) {
        // Integer division truncates, e.g. 1572864 bytes (1.5MB) is reported as 1.
        return bytes / (1024 * 1024);
    }

    /**
     * Static and synchronized, so the crashing thread and the main-thread timer cannot both start
     * a dump.
     */
    private static synchronized void execute_heap_dump() {
        if (dumped_flag.get()) {
            Log.i(TAG, "prepare_dump repeat");
            return;
        }
        String heap_file_path = get_heap_file_path();
        if (heap_file_path == null) {
            Log.i(TAG, "get heap file path failed");
            return;
        }
        try {
            // 标记已转储，只执行一次
            dumped_flag.set(true);
            dump_heap(heap_file_path);
        } catch (Exception e) {
            Log.e(TAG, "Heap dump failed", e);
        }
    }

    /**
     * 生成堆转储文件
     */
    private static void dump_heap(String file_path) {
        try {
            // Debug.dumpHprofData writes synchronously and blocks the caller, which is the main
            // thread for timer-triggered dumps.
            Log.i(TAG, "prepare_dump " + file_path);
            // 调用系统提供的接口将当前内存状态导出为HPROF文件
            Debug.dumpHprofData(file_path);
        } catch (IOException e) {
            Log.e(TAG, "IOException during heap dump generation: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error during heap dump: " + e.getMessage());
        }
    }

    /**
     * 校验运行时最大内存是否合法
     */
    private static boolean is_max_memory_normal(long max_memory) {
        return max_memory >= MIN_VALID_HEAP_SIZE && max_memory <= MAX_VALID_HEAP_SIZE;
    }
}
