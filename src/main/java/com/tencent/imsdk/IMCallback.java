package com.tencent.imsdk;

/**
 * Receives the outcome of an asynchronous SDK call.
 */
public interface IMCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(IMException error);
}
