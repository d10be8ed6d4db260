package com.tencent.midas.oversea.api.request;

/**
 * Stand-in for the Midas billing SDK's goods purchase request (see APMidasPayAPI).
 */
public class APMidasGoodsRequest extends APMidasBaseRequest {
}
