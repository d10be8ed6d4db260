/*
 * Lazily builds a pool of 1 core and 1 maximum thread, so its tasks run one at a time in
 * submission order. HttpAuthManager.release() shuts it down and clears instance.
 */
package com.tencent.tme.live.http;

/**
 * 管理上报线程池
 */

public class ReportThreadPool extends ThreadPoolHolder {

    public static ReportThreadPool instance;

    /**
     * @return 单例
     */
    public static ReportThreadPool getInstance() {
        synchronized (ReportThreadPool.class) {
            if (instance == null) {
                instance = new ReportThreadPool(1, 1);
            }
            return instance;
        }
    }

    public ReportThreadPool(int coreThreadCount, int threadCount) {
        super(coreThreadCount, threadCount);
    }


}
