package com.tencent.mna;

/** The result of starting a speed test: flag 0 on success, a negative flag with desc on failure. */
public class StartSpeedRet {
    public String domain;
    public int port;
    public int localPort;
    public int flag;
    public String desc;

    public StartSpeedRet(String domain, int port, int localPort, int flag, String desc) {
        this.domain = domain;
        this.port = port;
        this.localPort = localPort;
        this.flag = flag;
        this.desc = desc;
    }
}
