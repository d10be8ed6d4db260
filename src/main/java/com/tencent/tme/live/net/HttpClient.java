/*
 * Extends android-async-http's AsyncHttpClient and keeps the library's DefaultHttpClient and
 * HttpContext in final fields, read once at construction. These can be passed back to sendRequest
 * together with a prepared request.
 */
package com.tencent.tme.live.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * The SDK's asynchronous HTTP client, on android-async-http.
 */
public class HttpClient extends AsyncHttpClient {
    public final DefaultHttpClient httpClient;
    public final HttpContext httpContext;

    public HttpClient(boolean fixNoHttpResponse, int httpPort, int httpsPort) {
        super(fixNoHttpResponse, httpPort, httpsPort);
        // The cast holds because AsyncHttpClient builds a DefaultHttpClient internally.
        httpClient = (DefaultHttpClient) getHttpClient();
        httpContext = getHttpContext();
    }

    /**
     * One millisecond value goes to both the retry setting and the request timeout.
     */
    public void configure(int retries, int timeoutMs) {
        setMaxRetriesAndTimeout(retries, timeoutMs);
        setTimeout(timeoutMs);
    }

    /**
     * Declared public and delegating unchanged, so SDK code can send a prepared request through
     * this client.
     */
    @Override
    public RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                     String contentType, ResponseHandlerInterface responseHandler, Context context) {
        return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
    }
}
