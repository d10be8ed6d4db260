/*
 * Page module base that runs work on the UI thread through its activity, and skips the work while
 * activity is null.
 */
package com.tencent.tme.live.events;

import com.tencent.tme.live.ui.PageModule;

/**
 * 使用事件机制的模块
 * 负责处理Activity无法在后台线程做View处理的情况
 */
public abstract class ActivityEventHost extends PageModule {

    /**
     * 在UI线程执行操作
     */
    public void postToUiThread(Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
