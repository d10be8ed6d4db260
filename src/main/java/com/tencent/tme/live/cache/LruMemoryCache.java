package com.tencent.tme.live.cache;

/**
 * A memory cache of at most maxSize bytes, least recently used out first.
 */
public class LruMemoryCache extends MemoryCache {
    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }
}
