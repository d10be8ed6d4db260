/*
 * Concrete FileCache subclass with no behavior of its own; both constructors pass their arguments
 * straight to FileCache's matching constructors.
 */
package com.tencent.tme.live.cache;

import com.tencent.tme.live.hash.Hasher;

import java.io.File;

public class DefaultFileCache extends FileCache {
    public DefaultFileCache(File cacheDir) {
        super(cacheDir);
    }

    public DefaultFileCache(File cacheDir, File reserveCacheDir, Hasher fileNameGenerator) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }
}
