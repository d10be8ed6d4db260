/*
 * Pairs an HttpProxy with its ResponseListener so the response handler can reach both the parsed
 * response and the listener.
 */
package com.tencent.tme.live.http;

/**
 * 通过包装类设置回调
 */
public class CallbackWrapper implements BaseRequest.ResponseCallback {
    public final HttpProxy owner;
    public final HttpProxy.ResponseListener callback;

    public CallbackWrapper(HttpProxy owner, HttpProxy.ResponseListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

}
