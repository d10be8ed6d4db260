/*
 * Page module that subscribes to named notifications, moves each delivery onto the UI thread and
 * passes it to handleEvent. Its listeners are kept in subscribers so they stay strongly
 * referenced. onDestroy walks that map to unsubscribe each listener, then clears it.
 */
package com.tencent.tme.live.events;

import com.tencent.tme.live.notify.NotificationCenter;
import com.tencent.tme.live.event.EventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件订阅者
 * 帮助订阅需要的事件
 */
public abstract class EventSubscriber extends ActivityEventHost {

    public final Map<String, EventListener<Object>> subscribers = new HashMap<>();

    /**
     * 订阅事件
     * @param events 事件列表
     */
    public void subscribe(String... events) {
        for (String event : events) {
            EventListener<Object> subscriber = new EventListener<Object>() {
                @Override
                public void onEvent(final String event, final Object data) {
                    // A delivery is dropped when the module has no activity, because
                    // postToUiThread skips a null activity.
                    postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleEvent(event, data);
                        }
                    });
                }
            };
            NotificationCenter.subscribe(event, subscriber);
            subscribers.put(event, subscriber);
        }
    }

    @Override
    public void onDestroy() {
        // 取消事件订阅
        for (Map.Entry<String, EventListener<Object>> entry : subscribers.entrySet()) {
            NotificationCenter.unsubscribe(entry.getKey(), entry.getValue());
        }
        subscribers.clear();
    }

    /**
     * 处理事件
     *
     * @param event 事件名
     * @param data  事件数据
     */
    public abstract void handleEvent(String event, Object data);
}
