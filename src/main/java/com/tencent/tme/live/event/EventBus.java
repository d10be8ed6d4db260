/*
 * Sends named topics to listeners in the same process, holding each listener through a
 * WeakReference so the bus does not keep it alive.
 */
package com.tencent.tme.live.event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's in-process topic bus: topic to weakly held subscribers. post delivers on the calling
 * thread.
 */
public class EventBus {
    private static final EventBus instance = new EventBus();
    /**
     * Maps each topic to a List of WeakReference<EventListener<Object>>; lists are plain
     * ArrayLists, so changes to them are guarded by lock.
     */
    public final Map<Object, Object> subscribers = new ConcurrentHashMap<>();
    public final Object lock = new Object();

    public static EventBus getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void addSubscriber(String topic, Map<Object, Object> map, WeakReference<EventListener<Object>> subscriber) {
        synchronized (lock) {
            List<WeakReference<EventListener<Object>>> list = (List<WeakReference<EventListener<Object>>>) map.get(topic);
            if (list == null) {
                list = new ArrayList<>();
                map.put(topic, list);
            }
            list.add(subscriber);
        }
    }

    @SuppressWarnings("unchecked")
    public void removeSubscriber(Map<Object, Object> map, String topic, EventListener<Object> subscriber) {
        List<WeakReference<EventListener<Object>>> list = (List<WeakReference<EventListener<Object>>>) map.get(topic);
        if (list == null) {
            return;
        }
        Iterator<WeakReference<EventListener<Object>>> iterator = list.iterator();
        while (iterator.hasNext()) {
            EventListener<Object> listener = iterator.next().get();
            if (listener == null || listener == subscriber) {
                iterator.remove();
            }
        }
        if (list.isEmpty()) {
            map.remove(topic);
        }
    }

    @SuppressWarnings("unchecked")
    public void post(String topic, Object data) {
        // The live listeners are copied under the lock and called after it is released, so a
        // listener can subscribe during onEvent without blocking on the lock; collected entries
        // are skipped but left in the list.
        List<EventListener<Object>> targets = new ArrayList<>();
        synchronized (lock) {
            List<WeakReference<EventListener<Object>>> list = (List<WeakReference<EventListener<Object>>>) subscribers.get(topic);
            if (list != null) {
                for (WeakReference<EventListener<Object>> reference : list) {
                    EventListener<Object> listener = reference.get();
                    if (listener != null) {
                        targets.add(listener);
                    }
                }
            }
        }
        for (EventListener<Object> listener : targets) {
            listener.onEvent(topic, data);
        }
    }
}
