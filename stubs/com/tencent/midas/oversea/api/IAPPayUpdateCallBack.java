package com.tencent.midas.oversea.api;

/**
 * Stand-in for the Midas billing SDK's pending-payment callback (see APMidasPayAPI).
 */
public interface IAPPayUpdateCallBack {
    void onUpdate(int retCode, String info);
}
