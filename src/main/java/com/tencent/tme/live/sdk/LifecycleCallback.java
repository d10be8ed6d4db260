package com.tencent.tme.live.sdk;

/**
 * Kept while SDK screens are alive; its presence lets the last screen release the shared services.
 */
public interface LifecycleCallback {
}
