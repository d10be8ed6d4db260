package com.tencent.imsdk.android.base.stat;

import java.util.Map;

/**
 * One stat event: a named event with extra values, or a purchase of expense in currencyCode.
 */
public class IMSDKStatEventParams {
    public String eventName;
    public Map<String, String> extraParams;
    public double expense;
    public String currencyCode;
}
