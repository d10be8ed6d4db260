/*
 * Each setter only stores its argument in the matching public field; audioChannels starts at 1 and
 * every other field starts at its Java default.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Stand-in for the RTMP pusher SDK's settings (outside SDK, a device and its server). It keeps
 * what it is given.
 */
public class TXLivePushConfig {
    public int videoResolution;
    public boolean autoAdjustBitrate;
    public int videoBitrate;
    public int videoFPS;
    public int videoEncodeGop;
    public boolean nearestIP;
    public int audioSampleRate;
    public int audioChannels = 1;
    public int customModeType;
    public Bitmap pauseImg;

    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        autoAdjustBitrate = enable;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setVideoFPS(int fps) {
        videoFPS = fps;
    }

    public void setVideoEncodeGop(int gop) {
        videoEncodeGop = gop;
    }

    public void enableNearestIP(boolean enable) {
        nearestIP = enable;
    }

    public void setAudioSampleRate(int sampleRate) {
        audioSampleRate = sampleRate;
    }

    public void setAudioChannels(int channels) {
        audioChannels = channels;
    }

    public void setCustomModeType(int type) {
        customModeType = type;
    }

    public void setPauseImg(Bitmap bitmap) {
        pauseImg = bitmap;
    }
}
