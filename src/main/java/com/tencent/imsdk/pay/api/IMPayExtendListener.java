package com.tencent.imsdk.pay.api;

import java.util.List;

/**
 * Receives the answers of the pay plug-in's JSON ("Extend") calls; responses are the plug-in's
 * JSON response objects.
 */
public interface IMPayExtendListener {
    void onLoginExpiry();

    void onPayCallBack(Object response);

    void onGetMpCallBack(Object response);

    void onGetProductCallBack(int retCode, String retMsg, List<Object> responses);

    void onPayUpdateCallBack(int retCode, String msg);
}
