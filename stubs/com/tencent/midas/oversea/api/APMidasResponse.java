package com.tencent.midas.oversea.api;

/**
 * Stand-in for the Midas billing SDK's payment answer (see APMidasPayAPI).
 */
public class APMidasResponse {
    public int resultCode;
    public int resultInerCode;
    public int billno;
    public int realSaveNum;
    public int payChannel;
    public int payState;
    public int provideState;
    public String resultMsg;
    public String extendInfo;
    public String payReserve1;
    public String payReserve2;
    public String payReserve3;
}
