package com.garlavel.extractor;

/**
 * Events of one extraction run, called on the extracting thread.
 */
public interface IExtractCallback {
    void onStart();

    void onGetTotalSize(long totalByte);

    /** curByte counts the bytes written so far in this run, across all files. */
    void onProgress(String fileName, long curByte);

    void onError(int errorCode, String errorMSG);

    /** The run has ended without an error. */
    void onStop();
}
