package com.tencent.midas.oversea.api.request;

/**
 * Stand-in for the Midas billing SDK's game purchase request (see APMidasPayAPI).
 */
public class APMidasGameRequest extends APMidasBaseRequest {
}
