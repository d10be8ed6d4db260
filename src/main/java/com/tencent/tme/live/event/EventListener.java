package com.tencent.tme.live.event;

/**
 * A subscriber of the SDK's in-process topics.
 */
public interface EventListener<T> {
    void onEvent(String name, T data);
}
