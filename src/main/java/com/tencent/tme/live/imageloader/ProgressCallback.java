/*
 * A Runnable carrying one progress step of a DownloadTask; running it passes the task's uri,
 * current and total to that task's progress listener.
 */
package com.tencent.tme.live.imageloader;

/**
 * Tells a download's progress listener how far it got.
 */
public class ProgressCallback implements Runnable {
    private final DownloadTask task;
    private final int current;
    private final int total;

    public ProgressCallback(DownloadTask task, int current, int total) {
        this.task = task;
        this.current = current;
        this.total = total;
    }

    @Override
    public void run() {
        task.progressListener.onProgress(task.uri, null, current, total);
    }
}
