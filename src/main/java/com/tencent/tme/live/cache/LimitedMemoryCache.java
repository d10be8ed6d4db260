package com.tencent.tme.live.cache;

/**
 * A memory cache limited to sizeLimit bytes.
 */
public class LimitedMemoryCache extends MemoryCache {
    public LimitedMemoryCache(int sizeLimit) {
        super(sizeLimit);
    }
}
