package com.tencent.midas.oversea.api.request;

/**
 * Stand-in for the Midas billing SDK's subscribe purchase request (see APMidasPayAPI).
 */
public class APMidasSubscribeRequest extends APMidasBaseRequest {
}
