/*
 * Static front end to the EventBus singleton. subscribe checks its arguments and hands the
 * listener to the bus wrapped in a WeakReference. unsubscribe removes a listener while holding the
 * bus lock. postNotification posts a topic with an empty-string payload.
 */
package com.tencent.tme.live.notify;

import android.text.TextUtils;

import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.event.EventListener;
import com.tencent.tme.live.logging.TmeLog;

import java.lang.ref.WeakReference;
import java.util.Map;

public class NotificationCenter {

    public static void subscribe(String topic, EventListener<Object> subscriber) {
        EventBus eventBus = EventBus.getInstance();
        // TextUtils.isEmpty rejects both null and "", whereas unsubscribe rejects only a null
        // topic.
        if (TextUtils.isEmpty(topic)) {
            throw new IllegalArgumentException("Topic must not be null or empty");
        }
        if (subscriber == null) {
            throw new IllegalArgumentException("Event subscriber must not be null");
        }
        TmeLog.info("NotificationCenter", "Subscribing by topic, topic:" + topic + ", subscriber:" + subscriber);
        eventBus.addSubscriber(topic, eventBus.subscribers, new WeakReference<>(subscriber));
    }

    public static void unsubscribe(String topic, EventListener<Object> subscriber) {
        EventBus eventBus = EventBus.getInstance();
        Map<Object, Object> subscribers = eventBus.subscribers;
        // The log line runs before validation, so a null topic or subscriber is still logged.
        TmeLog.info("NotificationCenter", "unsubscribe(" + topic + "," + subscriber + ")");
        if (topic == null) {
            throw new IllegalArgumentException("Can't unsubscribe to null.");
        }
        if (subscriber == null) {
            throw new IllegalArgumentException("Can't unsubscribe null subscriber to " + topic);
        }
        // The bus lock is held for the duration of the removal.
        synchronized (eventBus.lock) {
            eventBus.removeSubscriber(subscribers, topic, subscriber);
        }
    }

    public static void postNotification(String topic) {
        // The payload is "" rather than null, so listeners always receive a non-null object.
        EventBus.getInstance().post(topic, "");
    }
}
