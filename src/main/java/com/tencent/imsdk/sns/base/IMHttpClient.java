/*
 * Wraps an AsyncHttpClient for GET requests and turns each reply into an IMCallback call. A 2xx
 * body is decoded as UTF-8 text and passed to onSuccess. Any other outcome goes to onError as an
 * IMException with IMErrorDef.NETWORK and a message that holds the status and the error.
 */
package com.tencent.imsdk.sns.base;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;

import org.apache.http.Header;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * HTTP calls of the SDK: the body of a 2xx answer goes to onSuccess as text, anything else to
 * onError with IMErrorDef.NETWORK.
 */
public class IMHttpClient {
    private AsyncHttpClient mClient = new AsyncHttpClient();

    public void get(String url, HashMap<String, String> params, final IMCallback<String> callback) {
        mClient.get(url, new RequestParams(params), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // A missing body is reported as "" instead of null.
                callback.onSuccess(body == null ? "" : new String(body, Charset.forName("UTF-8")));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // For example, a 404 reply gives the message "HTTP 404 : " followed by the error's
                // text.
                callback.onError(new IMException(IMErrorDef.NETWORK, "HTTP " + statusCode + " : " + error));
            }
        });
    }
}
