/*
 * Writes each encoded record as UTF-8 to one file, flushing after every record, and rotates the
 * file into numbered backups once its length passes maxFileSize. append and close synchronize on
 * the appender, so a roll never interleaves with a write, and after close append does nothing.
 */
package com.tencent.tme.live.appender;

import com.tencent.tme.live.logformat.LogEncoder;
import com.tencent.tme.live.logging.LogRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Appends records to a file. When the file passes maxFileSize it becomes path.1 (older backups
 * move up to path.maxBackups, the oldest is dropped) and a new file is started.
 */
public class RollingFileAppender implements LogAppender {
    public int maxBackups = 1;
    public long maxFileSize = 10 * 1024 * 1024;
    private final LogEncoder encoder;
    private final File file;
    private OutputStream out;

    public RollingFileAppender(LogEncoder encoder, String path, boolean append) throws IOException {
        this.encoder = encoder;
        this.file = new File(path);
        File dir = file.getParentFile();
        // Missing parent directories are created; if that fails, construction throws before any
        // stream is opened.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        out = new FileOutputStream(file, append);
    }

    @Override
    public synchronized void append(LogRecord record) {
        if (out == null) {
            return;
        }
        try {
            out.write(encoder.encode(record).getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The size is checked after the write, so the live file can pass maxFileSize by one
            // record before it rolls.
            if (file.length() > maxFileSize) {
                roll();
            }
        } catch (IOException e) {
            // An I/O failure is printed and the record is not written again.
            e.printStackTrace();
        }
    }

    private void roll() throws IOException {
        out.close();
        new File(file.getPath() + "." + maxBackups).delete();
        // Backups shift from the highest index down so no rename lands on a file not yet moved:
        // with maxBackups 3, .3 is deleted, .2 becomes .3, .1 becomes .2, then the file becomes
        // .1.
        for (int i = maxBackups - 1; i >= 1; i--) {
            new File(file.getPath() + "." + i).renameTo(new File(file.getPath() + "." + (i + 1)));
        }
        if (maxBackups > 0) {
            file.renameTo(new File(file.getPath() + ".1"));
        } else {
            // With maxBackups 0 or less no backup is kept and the full file is simply deleted.
            file.delete();
        }
        out = new FileOutputStream(file, false);
    }

    @Override
    public synchronized void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }
}
