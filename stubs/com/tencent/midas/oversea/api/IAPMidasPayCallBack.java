package com.tencent.midas.oversea.api;

/**
 * Stand-in for the Midas billing SDK's payment callback (see APMidasPayAPI).
 */
public interface IAPMidasPayCallBack {
    void MidasPayNeedLogin();

    void MidasPayCallBack(APMidasResponse response);
}
