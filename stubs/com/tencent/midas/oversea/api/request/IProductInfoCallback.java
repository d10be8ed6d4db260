package com.tencent.midas.oversea.api.request;

/**
 * Stand-in for the Midas billing SDK's product query callback (see APMidasPayAPI).
 */
public interface IProductInfoCallback {
    void onProductInfoResp(String resp);
}
