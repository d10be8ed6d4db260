package com.tencent.imsdk.pay.api;

import com.tencent.imsdk.pay.entity.IMPayResponseInfo;

/**
 * Receives the answers of the pay plug-in.
 */
public interface IMPayListener {
    void onLoginExpiry();

    void onPayCallBack(IMPayResponseInfo response);

    void onGetMpCallBack(IMPayResponseInfo response);

    void onGetSkuCallBack(IMPayResponseInfo response);
}
