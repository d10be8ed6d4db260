/*
 * Extracts a 7z archive into a folder with Apache Commons Compress, reporting start, total size,
 * per-file progress, and then stop or error through one static callback. Init stores the callback
 * for later runs and UnInit clears it. extractFile reads the callback once at its start, so a
 * concurrent UnInit does not stop reports during a run. The return value is 0, or the same code
 * handed to onError.
 */
package com.garlavel.extractor;

import android.content.res.AssetManager;

import com.garlavel.util.Logger;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unpacks a 7z archive into a folder. Init sets the callback of the next runs, extractFile runs
 * one extraction on the calling thread, UnInit drops the callback.
 */
public class sevenzwrapper {
    private static final String TAG = "sevenzwrapper";
    public static final int ERROR_OPEN_ARCHIVE = 1;
    public static final int ERROR_EXTRACT = 2;

    private static IExtractCallback callback;

    public static void Init(AssetManager assetManager, IExtractCallback extractCallback) {
        callback = extractCallback;
    }

    public static void UnInit() {
        callback = null;
    }

    /**
     * @param password the archive's password, or null when it has none
     * @return 0 on success, else the error code also handed to onError
     */
    public static int extractFile(String inputPath, String outputPath, String password) {
        IExtractCallback cb = callback;
        if (cb != null) cb.onStart();
        SevenZFile archive;
        try {
            SevenZFile.Builder builder = SevenZFile.builder().setFile(new File(inputPath));
            if (password != null) builder.setPassword(password.toCharArray());
            archive = builder.get();
        } catch (IOException e) {
            Logger.d(TAG, "open " + inputPath + " failed: " + e);
            if (cb != null) cb.onError(ERROR_OPEN_ARCHIVE, "open archive failed: " + e.getMessage());
            return ERROR_OPEN_ARCHIVE;
        }
        try {
            long total = 0;
            for (SevenZArchiveEntry entry : archive.getEntries()) {
                // The total is the sum of uncompressed file sizes with directories left out: two
                // files of 100 and 50 bytes give 150, the same count that onProgress reaches at
                // the end.
                if (!entry.isDirectory()) total += entry.getSize();
            }
            if (cb != null) cb.onGetTotalSize(total);

            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            SevenZArchiveEntry entry;
            // getNextEntry moves to each entry in turn, and archive.read then returns only that
            // entry's data until it returns -1.
            while ((entry = archive.getNextEntry()) != null) {
                File target = new File(outputPath, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here because a file's directory entry may not come
                // before it in the archive.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = archive.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        // done keeps growing across files, so after files of 100 and 50 bytes
                        // onProgress reports 100, then 150.
                        done += n;
                    }
                } finally {
                    out.close();
                }
                // Reported once per file, after the file is closed, not once per buffer.
                if (cb != null) cb.onProgress(entry.getName(), done);
            }
        } catch (IOException e) {
            // A read or write failure ends the run; files already written stay on disk and onStop
            // is not called.
            Logger.d(TAG, "extract " + inputPath + " failed: " + e);
            if (cb != null) cb.onError(ERROR_EXTRACT, "extract failed: " + e.getMessage());
            return ERROR_EXTRACT;
        } finally {
            try {
                // Closing in finally releases the archive on both the success path and the error
                // path.
                archive.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
        // Reached only when every entry has been written.
        if (cb != null) cb.onStop();
        return 0;
    }
}
