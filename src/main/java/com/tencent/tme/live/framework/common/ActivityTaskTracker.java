/*
 * An empty LifecycleCallback that the base activity creates once and keeps as the shared
 * activity-stack callback.
 */
package com.tencent.tme.live.framework.common;

import com.tencent.tme.live.sdk.LifecycleCallback;

public class ActivityTaskTracker implements LifecycleCallback {
}
