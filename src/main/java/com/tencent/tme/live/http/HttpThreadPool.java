/*
 * Lazily builds one shared pool for HTTP requests, with 3 core and 10 maximum threads.
 * HttpAuthManager.release() shuts it down and clears instance, so the next getInstance creates a
 * new one.
 */
package com.tencent.tme.live.http;

/**
 * 管理网络请求线程池
 * 发送http请求
 */
public class HttpThreadPool extends ThreadPoolHolder {

    public static HttpThreadPool instance;

    /**
     * @return HttpThreadPoolMgr单例
     */
    public static HttpThreadPool getInstance() {
        synchronized (HttpThreadPool.class) {
            if (instance == null) {
                instance = new HttpThreadPool(3, 10);
            }
            return instance;
        }
    }

    public HttpThreadPool(int coreThreadCount, int threadCount) {
        super(coreThreadCount, threadCount);
    }

}
