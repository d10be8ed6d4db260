/*
 * Holder with final fields, built by GmeVideoEditPreviewer.decode for each kept output buffer and
 * handed to its FrameCallback. getVideoData returns the stored array itself, so a receiver that
 * changes it changes the frame.
 */
package com.lorriria.video.sdk.edit.model;

/**
 * One decoded frame: its bytes in the decoder's colour format, size and time in us.
 */
public class GmeVideoFrame {
    private final byte[] mVideoData;
    private final int mWidth;
    private final int mHeight;
    /**
     * 0 when the decoder's output format did not state KEY_COLOR_FORMAT.
     */
    private final int mFormat;
    private final long mPtsUs;

    public GmeVideoFrame(byte[] videoData, int width, int height, int format, long ptsUs) {
        mVideoData = videoData;
        mWidth = width;
        mHeight = height;
        mFormat = format;
        mPtsUs = ptsUs;
    }

    public byte[] getVideoData() {
        return mVideoData;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFormat() {
        return mFormat;
    }

    public long getPtsUs() {
        return mPtsUs;
    }
}
