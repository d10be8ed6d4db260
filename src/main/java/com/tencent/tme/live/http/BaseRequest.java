/*
 * Holds the shared token-refresh state and the transport each request carries. handleStatus passes
 * a 400 or 401 status to the registered listener only while refresh is enabled and the interval is
 * positive. HttpPostTask reads the same static fields to start a refresh once the interval has
 * passed.
 */
package com.tencent.tme.live.http;

/**
 * 异步执行网络任务
 * 获取结果
 *
 */
public abstract class BaseRequest<Param> {

    public interface ResponseCallback {

    }

    public static boolean refreshEnabled; //是否进行token的刷新
    public static int refreshInterval; //刷新token的间隔
    public static long lastRefreshTime; //上一次刷新的时间
    public static StatusListener statusListener; //状态监听器


    //请求体数据
    public byte[] token = null;

    public HttpTransport client;

    /**
     * If building the transport throws, client stays null and the failure only shows in the
     * printed stack trace.
     */
    public BaseRequest() {
        try {
            client = new HttpTransport();
        } catch (Exception e) {
            e.printStackTrace();
            client = null;
        }

    }

    public interface StatusListener {
        void onStatus(int status);
    }

    /**
     * 鉴权失败(400/401)时通知状态监听器
     */
    public static void handleStatus(BaseRequest baseRequest, int status) {
        try {
            if (refreshEnabled && refreshInterval > 0) {
                if (status == 400 || status == 401) {
                    try {
                        if (statusListener != null) {
                            statusListener.onStatus(status);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
