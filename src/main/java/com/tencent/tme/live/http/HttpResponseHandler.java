/*
 * Receives the outcome of an HttpPostTask and passes the status to BaseRequest.handleStatus for
 * auth-failure handling. It parses a good body into the proxy's response and posts the listener
 * call through MainHandler. The callback must be a CallbackWrapper, since both static helpers cast
 * it.
 */
package com.tencent.tme.live.http;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.net.AsyncHttpResponseHandler;
import com.tencent.tme.live.handler.MainHandler;
import com.tencent.tme.live.util.LogBuilder;

/**
 * 异步获取回复结果
 *
 */
public class HttpResponseHandler extends AsyncHttpResponseHandler {

    // 请求实例
    public final BaseRequest proxy;
    public final Object payload;
    // 回调实例
    public final BaseRequest.ResponseCallback callback;

    public HttpResponseHandler(BaseRequest proxy, Object payload, BaseRequest.ResponseCallback callback) {
        this.proxy = proxy;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * Writes the status into the proxy's response under result. Since each request has its own
     * proxy, a send exception gives the listener {"result":0}.
     */
    public static void callbackFailureOnMainThread(BaseRequest.ResponseCallback callback, Throwable error,
                                                   int statusCode) {
        // error must not be null here, since its message is read first.
        String errMessage = error.getMessage();
        CallbackWrapper wrapper = (CallbackWrapper) callback;
        try {
            wrapper.owner.response.put("result", statusCode);
            HttpProxy.ResponseListener listener = wrapper.callback;
            if (listener != null) {
                listener.onResponse(statusCode, errMessage, wrapper.owner.response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // handleStatus runs before the post, so a 401 can start a token refresh before the
        // listener hears of the failure.
        BaseRequest.handleStatus(proxy, statusCode);
        MainHandler.getInstance().post(
                () -> callbackFailureOnMainThread(callback, error, statusCode));
        if (AppConfig.debug) {
            TmeLog.error("BaseUrlWithParamProxy", LogBuilder.begin("请求失败").append(error.getMessage()).toString(),
                    null);
            TmeLog.debug("BaseUrlWithParamProxy", "failedCode : " + statusCode);
        }
    }

    /**
     * The message is empty, and the status is the HTTP code, not the result field inside the
     * parsed body.
     */
    public static void callbackOnMainThread(BaseRequest.ResponseCallback callback, int statusCode) {
        CallbackWrapper wrapper = (CallbackWrapper) callback;
        HttpProxy.ResponseListener listener = wrapper.callback;
        if (listener != null) {
            listener.onResponse(statusCode, "", wrapper.owner.response);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            if (AppConfig.debug) {
                TmeLog.debug("BaseUrlWithParamProxy", "请求成功" + new String(response, "utf-8"));
                TmeLog.debug("BaseUrlWithParamProxy", "statusCode : " + statusCode);
            }
        } catch (Exception e) {
            // do nothing
        }
        // handleStatus runs here too and acts only on 400 and 401.
        BaseRequest.handleStatus(proxy, statusCode);
        HttpProxy httpProxy = (HttpProxy) proxy;
        // An empty body keeps the previous response object, which starts as an empty JSONObject; an
        // unparsable body is reported through the failure callback.
        if (response != null && response.length > 0) {
            try {
                // The parsed object replaces response before the success post, so the listener
                // reads the new body.
                httpProxy.response = new JSONObject(new String(response, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
                MainHandler.getInstance().post(() -> callbackFailureOnMainThread(callback, e, statusCode));
                return;
            }
        }
        MainHandler.getInstance().post(() -> callbackOnMainThread(callback, statusCode));
    }
}
