/*
 * Receives preview frames with size and format, progress timestamps, and a finish signal.
 */
package com.lorriria.video.sdk;

public interface IGmeVideoEditControlCallback {
    void onPreviewBuffer(byte[] data, int width, int height, int format);

    void onPreviewProgress(long ts);

    void onPreviewFinished();
}
