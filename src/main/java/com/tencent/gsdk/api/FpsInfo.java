package com.tencent.gsdk.api;

public class FpsInfo {

    String scene;//string 场景 scene1/scene2/scene3
    int avg;//:int 当前场景fps平均值
    int max;//:int 当前场景fps最大值
    int min;//:int 当前场景fps最小值
    int ttimes;//:int 采样点次数
    int htimes;//:int 高帧率次数
    int ltimes;//:int 低帧率次数
    int fcntx0;//:int fps是否连续卡顿
    String fpsdots;//:string 以逗号为分割的采样点序列

    /**
     * Values are stored unchecked. fpsdots stays the raw comma-separated string, so ttimes is not
     * checked against the number of samples in it.
     */
    public FpsInfo(String scene, int avg, int max, int min, int ttimes, int htimes, int ltimes, int fcntx0, String fpsdots) {
        this.scene = scene;
        this.avg = avg;
        this.max = max;
        this.min = min;
        this.ttimes = ttimes;
        this.htimes = htimes;
        this.ltimes = ltimes;
        this.fcntx0 = fcntx0;
        this.fpsdots = fpsdots;
    }
}
