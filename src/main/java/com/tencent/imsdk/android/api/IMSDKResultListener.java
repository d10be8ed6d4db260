package com.tencent.imsdk.android.api;

/**
 * Receives the result of an asynchronous SDK call.
 */
public interface IMSDKResultListener<T> {
    void onResult(T result);
}
