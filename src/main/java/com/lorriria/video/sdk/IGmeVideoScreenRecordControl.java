/*
 * Declares the screen-recording contract. A caller sets a callback, then calls startStreamRecord
 * with the output path, the activity, and the video and audio settings. It pushes audio samples
 * with a timestamp through feedAudioData and ends with stopStreamRecord. The nested classes carry
 * plain settings, and FreeRecordCallBack reports a finished file's code, message and path.
 */
package com.lorriria.video.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Records the screen and the fed audio into an MP4 file.
 */
public interface IGmeVideoScreenRecordControl {
    void enableOpengl(boolean enable);

    void setScreenRecordCallBack(IGmeVideoScreenRecordControlCallback callback);

    int feedAudioData(short[] audioData, long ts);

    int startStreamRecord(String path, Activity activity, VideoConfig videoConfig, AudioConfig audioConfig);

    int stopStreamRecord(Context context);

    class VideoConfig {
        public int recordWidth;
        public int recordHeight;
        public int bitRate;
        public int frameRate;
    }

    class AudioConfig {
        public int channel;
        public int sampleRate;
        public int sampleBit;
    }

    /**
     * Size and rates of the video being encoded.
     */
    class EncodeVideoConfig {
        public int width;
        public int height;
        public int bitRate;
        public int frameRate;
    }

    interface FreeRecordCallBack {
        void onComplete(int code, String msg, String path);
    }
}
