package com.lorriria.video.sdk;

import com.lorriria.video.sdk.capture.ScreenRecorder;

/**
 * Start and end of a screen recording: onStart(), onComplete(code, msg, path).
 */
public interface IGmeVideoScreenRecordControlCallback extends ScreenRecorder.ScreenRecordListener {
}
