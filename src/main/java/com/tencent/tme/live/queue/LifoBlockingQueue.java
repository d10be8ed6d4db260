package com.tencent.tme.live.queue;

import com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque;

/**
 * A blocking queue that hands out the newest element first.
 */
public class LifoBlockingQueue<E> extends LIFOLinkedBlockingDeque<E> {
}
