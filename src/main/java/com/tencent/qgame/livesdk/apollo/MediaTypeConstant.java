package com.tencent.qgame.livesdk.apollo;

/** Capture types, bit flags that a capture type combines; the screen is always captured. */
public class MediaTypeConstant {
    public static int CAPTURE_TYPE_AUDIO_APOLLO_VOICE = 0x2;
}
