/*
 * Keeps a FIFO list capped at capacity and drops the oldest elements from the head when new ones
 * arrive. add and addAll lock on the instance, and clear2 locks both the instance and the list.
 * Exceptions inside these methods are printed and swallowed rather than thrown.
 */
package com.tencent.tme.live.emoji;

import java.util.LinkedList;
import java.util.List;

public class BoundedQueue<E> {

    public final LinkedList<E> queue = new LinkedList<>();

    public final int capacity;

    public int batchSize = 1;

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
        this.batchSize = 1;
    }

    public BoundedQueue(int capacity, int batchSize) {
        this.capacity = capacity;
        // Clamped so that a full queue never tries to remove more elements than capacity; for
        // example, capacity 5 with batchSize 8 becomes 5.
        this.batchSize = Math.min(capacity, batchSize);
    }

    public synchronized void clear2() {
        synchronized (queue) {
            queue.clear();
        }
    }

    public synchronized void add(E e) {
        try {
            // Eviction happens before the offer, so with capacity 5 and batchSize 2 a full queue
            // drops to 3 and then holds 4.
            if (queue.size() >= capacity) {
                // batchSize必须小于等于capacity
                if (batchSize == 1) {
                    queue.poll();
                } else {
                    List<E> subList = queue.subList(0, batchSize);
                    subList.clear();
                }
            }
            queue.offer(e);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void addAll(List<E> newList) {
        try {
            queue.addAll(newList);
            //超出部分截取
            int excessSize = queue.size() - capacity;
            if (excessSize > 0) {
                List<E> subList = queue.subList(0, excessSize);
                subList.clear();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
