package com.tencent.tme.live.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * The SDK screens that are alive, newest on top.
 */
public class ActivityStack {
    public static final Stack<WeakReference<Activity>> activities = new Stack<>();
    public static LifecycleCallback callback;
}
