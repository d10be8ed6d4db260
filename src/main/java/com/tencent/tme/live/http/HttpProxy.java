/*
 * Entry point for action requests. requestJson adds the current stoken to a JSON body and wraps it
 * in RequestData. request() creates a fresh HttpProxy per call, wraps the listener with debug
 * logging in a CallbackWrapper, and submits an HttpPostTask to the HTTP thread pool. The parsed
 * reply is stored in the proxy's response field and handed to the listener.
 */
package com.tencent.tme.live.http;

import android.content.Context;

import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.logging.TmeLog;

/**
 * 从请求参数 到 请求结果解析的过程
 *
 */
public class HttpProxy extends BaseRequest<HttpProxy.RequestData> {

    private static final String LOG_TAG = "TMEHttpProxy";
    /*请求参数类*/public RequestData requestData;
    /**
     * volatile because a pool thread replaces it in onSuccess while the posted callback reads it.
     * It starts empty so a failure can still add a result field.
     */
    public volatile JSONObject response = new JSONObject();

    // 构造函数
    public HttpProxy() {
    }

    public static class RequestData {
        public Object payload;
        public String action = "";
    }

    public interface ResponseListener {
        void onResponse(int status, String msg, JSONObject response);
    }

    /**
     * 根据action发送http请求
     *
     * @param action   命令action
     * @param param    请求
     * @param callback 回调
     */
    public static void request(String action, RequestData param, ResponseListener callback) {
        HttpProxy proxy = new HttpProxy();
        proxy.requestData = param;
        ResponseListener cb = (status, msg, response) -> {
            if (callback != null) {
                TmeLog.debug(LOG_TAG, String.format("[%s]rsp=%s", action, response));
                callback.onResponse(status, msg, response);
            }
        };
        Context context = AppConfig.context;
        // With no AppConfig.context, or with the pool shut down, nothing is sent and the callback
        // is never called.
        if (context != null) {
            CallbackWrapper wrapper = new CallbackWrapper(proxy, cb);
            RequestData data = proxy.requestData;
            HttpThreadPool httpThreadPool = HttpThreadPool.getInstance();
            HttpPostTask task = new HttpPostTask(proxy, context, wrapper, data);
            // 使用线程池执行请求
            try {
                ExecutorService executor = httpThreadPool.executor;
                if (executor != null && !executor.isShutdown()) {
                    httpThreadPool.executor.execute(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送http请求
     *
     * @param command  命令action
     * @param body     请求体
     * @param callback 回调
     */
    public static void requestJson(String command, JSONObject body, ResponseListener callback) {
        TmeLog.debug(LOG_TAG, String.format("[%s]req", command));
        RequestData reqData = new RequestData();
        try {
            // Changes the caller's JSONObject; a null stoken makes put remove the key instead of
            // adding it.
            body.put("tme_stoken", AppConfig.stoken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqData.action = command;
        reqData.payload = body;
        // 请求
        request(command, reqData, callback);
    }

}
