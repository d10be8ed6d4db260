package com.tencent.gsdk.api;

/**
 * Result of a controller connection plus sampled device values. Fields are package-private, so
 * only classes in com.tencent.gsdk.api can read them.
 */
public class ControllerInfo {

    int errno;
    String errmsg;
    String sip;//: string 连接的controller-ip
    int sport;//: int 连接的controller-port
    int fps;//: int fps
    int ping;//: int  网络rtt平均值, ms
    int cpu;//: int cpu使用率
    int mem;//: int 应用内存
    int battery;//: int 手机电量
    int netflow;//: int 手机网速
    int frequency;//: int cpu频率
    int fcntx0;//: int fps连续当前值
    int pcntx00;//: int ping连续卡顿值 (>=100)
    int wifi;//:int 信号质量[0, 4]
    int fps_cycle;//: int fps采样间隔 ms
    int cpu_cycle;//: int cpu采样间隔 ms
    int signal_cycle;//: int 信号采样间隔 ms


    /**
     * Stores every argument as given, with no range checks, so a wifi value outside [0, 4] or a
     * negative sampling interval is kept as is.
     */
    public ControllerInfo(int errno, String errmsg, String sip, int sport, int fps, int ping, int cpu, int mem, int battery, int netflow, int frequency, int fcntx0, int pcntx00, int wifi, int fps_cycle, int cpu_cycle, int signal_cycle) {
        this.errno = errno;
        this.errmsg = errmsg;
        this.sip = sip;
        this.sport = sport;
        this.fps = fps;
        this.ping = ping;
        this.cpu = cpu;
        this.mem = mem;
        this.battery = battery;
        this.netflow = netflow;
        this.frequency = frequency;
        this.fcntx0 = fcntx0;
        this.pcntx00 = pcntx00;
        this.wifi = wifi;
        this.fps_cycle = fps_cycle;
        this.cpu_cycle = cpu_cycle;
        this.signal_cycle = signal_cycle;
    }

}
