package com.tencent.midas.oversea.api;

/**
 * Stand-in for the Midas billing SDK's query callback (see APMidasPayAPI).
 */
public interface IAPMidasNetCallBack {
    void MidasNetError(String reqType, int resultCode, String resultMsg);

    void MidasNetFinish(String reqType, String respInfo);

    void MidasNetStop(String reqType);
}
