/*
 * Copies a stream in buffered chunks while consulting a download task after every chunk, either to
 * report progress or to stop. copy returns false when shouldCancel asks it to stop, and true after
 * a full copy and flush.
 */
package com.tencent.tme.live.util;

import com.tencent.tme.live.imageloader.DownloadTask;
import com.tencent.tme.live.imageloader.ProgressCallback;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier {

    public interface Cancellable {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean copy(InputStream source, OutputStream dest, Cancellable cancellable, int bufSize)
            throws IOException {
        int size = source.available();
        // available() is only an estimate; when it is 0 or less, 512000 bytes is used as the
        // expected size for progress.
        if (size <= 0) size = 512000;
        byte buf[] = new byte[bufSize];
        int len;
        int total = 0;
        // Checked once before any read, so an already stopped task returns false with nothing
        // copied, since progress 0 is below 75.
        if (shouldCancel(cancellable, total, size)) return false;
        while ((len = source.read(buf, 0, buf.length)) != -1) {
            dest.write(buf, 0, len);
            total += len;
            if (shouldCancel(cancellable, total, size)) return false;
        }
        dest.flush();
        return true;
    }

    public static boolean shouldCancel(final Cancellable cancellable, int total, int size) {
        if (cancellable == null) return false;
        // Any non-null Cancellable must be a DownloadTask; any other type throws
        // ClassCastException.
        final DownloadTask task = (DownloadTask) cancellable;
        if (task.progressDisabled) return false;
        if (task.isInterrupted() || task.isCancelled()) {
            final int progress = 100 * total / size;
            // A stopped task aborts only below 75 percent; for example, total 400000 of size
            // 512000 gives 78, so the copy runs on to the end.
            return !(progress >= 75);
        } else if (task.progressListener != null) {
            // A running task with a listener gets a progress callback posted with its handler and
            // dispatcher after each chunk.
            DownloadTask.runTask(new ProgressCallback(task, total, size), false, task.handler,
                    task.dispatcher);
        }
        return false;
    }
}
