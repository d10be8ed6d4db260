package com.tencent.qgame.livesdk.live;

/**
 * Video settings of a broadcast. The resolution type is one of TxRtmpManager's capture types
 * (9 is 1280x720 landscape).
 */
public class LivePushConfig {
    public int videoResolutionType = 9;
    public boolean autoAdjustBitrate = true;
    public int videoBitrate = 1500;
    public int videoFPS = 20;
    public int videoEncodeGop = 3;
    public boolean enableNearestIP = true;
}
