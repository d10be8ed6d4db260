/*
 * Holds request fields only; mpInfo is created once, is final, and is filled in place.
 */
package com.tencent.midas.oversea.api.request;

/**
 * Stand-in for the Midas billing SDK's request fields (see APMidasPayAPI).
 */
public class APMidasBaseRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String pf;
    public String pfKey;
    public String country;
    public String currency_type;
    public int resId;
    public final MpInfo mpInfo = new MpInfo();

    public static class MpInfo {
        public String payChannel;
        public String productid;
        public String drmInfo;
    }
}
