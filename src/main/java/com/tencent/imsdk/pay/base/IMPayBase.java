/*
 * The abstract contract that a pay plug-in implements for the SDK core. Most operations come in
 * three forms: a typed call taking IMPayRequestInfo, an ...Extend call taking the plug-in's
 * request object, and a real... call taking that request as JSON text. Answers go to whichever
 * listener was set: IMPayListener for typed calls, IMPayListener2 for delayed payment updates, and
 * IMPayExtendListener for the Extend calls. The class holds no state and runs no code of its own.
 */
package com.tencent.imsdk.pay.base;

import android.app.Activity;
import android.content.Intent;

import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.api.IMPayListener2;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;

import java.util.List;

/**
 * A pay plug-in as the SDK core calls it. The ...Extend calls take the plug-in's JSON request
 * objects, the real... calls their JSON text.
 */
public abstract class IMPayBase {
    public abstract void init(Activity activity, String channelID);

    public abstract void setPayListener(IMPayListener listener);

    public abstract void setPayListener2(IMPayListener2 listener2);

    public abstract void setPayExtendListener(IMPayExtendListener listener);

    public abstract void setEnv(String env);

    public abstract void setDebugLog(boolean isDebugLog);

    public abstract void setScreenType(boolean isLandscape);

    public abstract void setReleaseIDC(String isIDC);

    public abstract void pay(IMPayRequestInfo payInfo);

    public abstract void prepare(IMPayRequestInfo payInfo);

    /**
     * When needPayUpdate is true, the plug-in can report a payment that finishes later through
     * IMPayListener2.onPayUpdateCallBack.
     */
    public abstract void prepare2(IMPayRequestInfo payInfo, boolean needPayUpdate);

    public abstract void getMp(IMPayRequestInfo payInfo);

    public abstract void getSkuDetails(IMPayRequestInfo payInfo);

    public abstract void getProductExtend(List<Object> list);

    public abstract void realGetProductExtend(List<String> list);

    public abstract void payExtend(Object o);

    public abstract void realPayExtend(String payInfo);

    public abstract void prepareExtend(Object o);

    public abstract void realPrepareExtend(String prepareInfo);

    public abstract void prepare2Extend(Object o, boolean needPayUpdate);

    /**
     * Same as prepare2Extend, but the request arrives as JSON text.
     */
    public abstract void realPrepare2Extend(String payInfo, boolean needPayUpdate);

    public abstract void getMpExtend(Object o);

    public abstract void realGetMpExtend(String payInfo);

    public abstract String getPF(String accountProvider, String partnerProvider, String appCode, String userid);

    public abstract void dispose();

    public abstract void deinit();

    public abstract void restorePay(String channelID);

    /**
     * Lets the plug-in handle results from the activities it started, such as a purchase screen,
     * passed on by the host activity.
     */
    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
