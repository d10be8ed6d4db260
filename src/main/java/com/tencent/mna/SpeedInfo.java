package com.tencent.mna;

/** The state of a running speed test: the delay to the server in ms and the packet loss in %. */
public class SpeedInfo {
    public int delay;
    public int lossRate;

    public SpeedInfo(int delay, int lossRate) {
        this.delay = delay;
        this.lossRate = lossRate;
    }
}
