package com.tencent.tme.live.imageloader;

import android.os.Handler;

import com.tencent.tme.live.imageloader2.ImageProgressListener;
import com.tencent.tme.live.util.StreamCopier;

import java.util.concurrent.Executor;

/**
 * One image download that a copy into the disk cache can be cancelled through and reports its
 * progress to.
 */
public class DownloadTask implements StreamCopier.Cancellable {
    public final String uri;
    public boolean progressDisabled;
    public ImageProgressListener progressListener;
    public Handler handler;
    public Executor dispatcher;
    public volatile boolean cancelled;

    public DownloadTask(String uri) {
        this.uri = uri;
    }

    public boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Runs the task here when sync, else on the handler, else on the dispatcher. */
    public static void runTask(Runnable task, boolean sync, Handler handler, Executor dispatcher) {
        if (sync) {
            task.run();
        } else if (handler != null) {
            handler.post(task);
        } else {
            dispatcher.execute(task);
        }
    }
}
