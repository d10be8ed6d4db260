/*
 * Reports generation progress in percent, then completion with a code, a message and extra text.
 */
package com.lorriria.video.sdk;

public interface IGmeVideoEditControlGenerateCallback {
    void onProgress(int percent);

    void onComplete(int code, String msg, String extra);
}
