/*
 * Stores stream content as files named by hashing a key, and returns the same path for reads.
 * resolveFile is shared by save and get: it hashes the key and picks a directory. save writes to a
 * ".tmp" sibling of that path and renames it over the target only after a successful copy, so a
 * failed or partial copy never leaves content under the final name. get does not check that the
 * file exists.
 */
package com.tencent.tme.live.cache;

import android.graphics.Bitmap;

import com.tencent.tme.live.imageloader.ImageLoaderFactory;
import com.tencent.tme.live.hash.Hasher;
import com.tencent.tme.live.storage.FileStore;
import com.tencent.tme.live.util.StreamCopier;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileCache implements FileStore {
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    public final File cacheDir;
    /**
     * Used both as the BufferedOutputStream size and as the chunk size passed to
     * StreamCopier.copy.
     */
    public int bufferSize = 32768;
    public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    public final Hasher fileNameGenerator;
    public int quality = 100;
    public final File reserveCacheDir;

    public FileCache(File cacheDir) {
        this(cacheDir, null);
    }

    public FileCache(File cacheDir, File reserveCacheDir) {
        // The two shorter constructors end here, taking the hasher from
        // ImageLoaderFactory.createDiskCache(); the one-argument form also passes a null reserve
        // directory.
        this(cacheDir, reserveCacheDir, ImageLoaderFactory.createDiskCache());
    }

    /**
     * cacheDir and fileNameGenerator must be non-null or IllegalArgumentException is thrown;
     * reserveCacheDir may be null.
     */
    public FileCache(File cacheDir, File reserveCacheDir, Hasher fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }
        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    public File resolveFile(String key) {
        String fileName = this.fileNameGenerator.hash(key);
        File dir = this.cacheDir;
        // This may create directories as a side effect of a plain get. If neither directory exists
        // or can be created, the path still points into cacheDir.
        if (!dir.exists() && !this.cacheDir.mkdirs()) {
            // Fall back to the reserve directory when the main one can't be created
            File reserveDir = this.reserveCacheDir;
            if (reserveDir != null && (reserveDir.exists() || this.reserveCacheDir.mkdirs())) {
                dir = this.reserveCacheDir;
            }
        }
        return new File(dir, fileName);
    }

    @Override // com.tencent.tme.live.storage.FileStore
    public boolean save(String key, InputStream inputStream, StreamCopier.Cancellable cancellable) throws IOException {
        File targetFile = resolveFile(key);
        File tmpFile = new File(targetFile.getAbsolutePath() + ".tmp");
        // Stays false when copy or stream creation throws, so the finally block below deletes the
        // temp file before the exception propagates.
        boolean copied = false;
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tmpFile), this.bufferSize);
            try {
                copied = StreamCopier.copy(inputStream, bufferedOutputStream, cancellable, this.bufferSize);
            } finally {
                StreamCopier.closeQuietly(bufferedOutputStream);
            }
        } finally {
            // A failed rename turns a good copy into a false result and removes the temp file, so
            // callers see true only when the target holds the new content.
            if (copied && !tmpFile.renameTo(targetFile)) {
                copied = false;
            }
            if (!copied) {
                tmpFile.delete();
            }
        }
        return copied;
    }

    @Override // com.tencent.tme.live.storage.FileStore
    public void close() {
    }

    @Override // com.tencent.tme.live.storage.FileStore
    public File get(String key) {
        return resolveFile(key);
    }
}
