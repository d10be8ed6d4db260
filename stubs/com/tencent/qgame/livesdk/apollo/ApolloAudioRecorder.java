package com.tencent.qgame.livesdk.apollo;

/**
 * Stand-in for the voice engine's microphone recorder (a device). It only keeps its state:
 * 0 idle, 1 set up, 2 recording.
 */
public class ApolloAudioRecorder {
    public int state = 0;

    public void setup() {
        state = 1;
    }

    public void start() {
        state = 2;
    }

    public void stop() {
        state = 1;
    }

    public void reset() {
        state = 0;
    }
}
