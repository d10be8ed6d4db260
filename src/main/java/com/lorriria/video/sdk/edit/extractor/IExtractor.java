package com.lorriria.video.sdk.edit.extractor;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Reads the samples of one track of a media file.
 */
public interface IExtractor {
    MediaFormat getMediaFormat();

    long getDurationUs();

    int getSampleFlags();

    long getSampleTimeUs();

    /**
     * Reads the current sample into the buffer and advances; -1 at the end.
     */
    int readBuffer(ByteBuffer byteBuffer);

    long seekTo(long timeUs);

    void release();

    long getLong(String key);

    String getString(String key);
}
