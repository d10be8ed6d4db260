package com.tencent.imsdk.pay.api;

/**
 * IMPayListener that also hears of payments completed later (prepare2).
 */
public interface IMPayListener2 extends IMPayListener {
    void onPayUpdateCallBack(int retCode, String msg);
}
