package com.tencent.tme.live.net;

/**
 * The SDK's HTTP response handler: onSuccess / onFailure with status, headers and body, called on
 * the request's own thread (the SDK's handlers move to the main thread themselves).
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    public AsyncHttpResponseHandler() {
        super(true);
    }
}
