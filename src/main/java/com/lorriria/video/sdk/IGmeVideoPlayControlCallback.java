package com.lorriria.video.sdk;

/**
 * Events of a play control, delivered on the main thread.
 */
public interface IGmeVideoPlayControlCallback {
    void onPlay();

    void onPlayBufferingStart();

    void onPlayBufferingEnd();

    /**
     * @param progress played position in ms
     * @param percent  buffered part of the file in percent
     */
    void onPlayingProgress(long progress, int percent);

    void onPlayStop();

    void onError(int error);

    void onFirstFrameDecoded(GmeVideoOverlay info);

    /**
     * What the decoder reports about the video.
     */
    class GmeVideoOverlay {
        public int width;
        public int height;
        public float fps;
        public long bitRate;
    }
}
