package com.tencent.imsdk.android.base.interfaces;

import com.tencent.imsdk.android.base.stat.IMSDKStatEventParams;
import com.tencent.imsdk.android.base.stat.IMSDKStatUserAttribute;

/**
 * A stat plug-in as the SDK core calls it; reportEvent types are "eventReport" and
 * "purchaseReport".
 */
public interface IStat {
    void setAttribute(String type, IMSDKStatUserAttribute attribute);

    <T> T getAttribute(Class<?> clzz, String type, Object... args);

    void reportEvent(String type, IMSDKStatEventParams params);
}
