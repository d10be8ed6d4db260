package com.vk.api.sdk;

/** Stand-in for the VK SDK's API callback (a social service). */
public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
