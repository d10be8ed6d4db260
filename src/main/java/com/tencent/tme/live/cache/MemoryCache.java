/*
 * Keeps bitmaps in an access-ordered LinkedHashMap and tracks their total byte count, evicting
 * from the least recently used end whenever a put pushes the total over maxSize. Every method
 * synchronizes on the cache, so the map and size always change together.
 */
package com.tencent.tme.live.cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps in memory by key, least recently used first out once their bytes pass maxSize (an
 * eighth of the heap by default).
 */
public class MemoryCache implements com.nostra13.universalimageloader.cache.memory.MemoryCache {
    /**
     * The third argument true orders entries by access, so get moves a key to the end and
     * iteration starts at the least recently used entry.
     */
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>(0, 0.75f, true);
    private final int maxSize;
    private int size;

    public MemoryCache() {
        this((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public MemoryCache(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            return false;
        }
        Bitmap previous = map.put(key, value);
        // Replacing a key counts only the difference: putting a 3 MB bitmap over a 1 MB one adds 2
        // MB.
        size += value.getByteCount() - (previous == null ? 0 : previous.getByteCount());
        Iterator<Map.Entry<String, Bitmap>> iterator = map.entrySet().iterator();
        // If the new bitmap alone exceeds maxSize, eviction removes every entry including it, yet
        // put still returns true.
        while (size > maxSize && iterator.hasNext()) {
            size -= iterator.next().getValue().getByteCount();
            iterator.remove();
        }
        return true;
    }

    @Override
    public synchronized Bitmap get(String key) {
        return map.get(key);
    }

    @Override
    public synchronized Bitmap remove(String key) {
        Bitmap previous = map.remove(key);
        if (previous != null) {
            size -= previous.getByteCount();
        }
        return previous;
    }

    @Override
    public synchronized Collection<String> keys() {
        return new ArrayList<>(map.keySet());
    }

    @Override
    public synchronized void clear() {
        map.clear();
        size = 0;
    }
}
