package com.tencent.tme.live.core;

/**
 * Receives the result of an asynchronous fetch.
 */
public interface DataCallback<T> {
    void onResult(T data);
}
