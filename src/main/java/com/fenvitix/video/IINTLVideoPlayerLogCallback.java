/*
 * Single-method callback that receives log text as one string.
 */
package com.fenvitix.video;

public interface IINTLVideoPlayerLogCallback {
    void onLog(String log);
}
