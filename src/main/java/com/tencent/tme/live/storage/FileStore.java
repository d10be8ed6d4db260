/*
 * Contract for key-addressed file storage: save streams data under a key with a cancellation hook,
 * and get returns its File.
 */
package com.tencent.tme.live.storage;

import com.tencent.tme.live.util.StreamCopier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface FileStore {
    boolean save(String key, InputStream data, StreamCopier.Cancellable cancellable) throws IOException;
    File get(String key);
    void close();
}
