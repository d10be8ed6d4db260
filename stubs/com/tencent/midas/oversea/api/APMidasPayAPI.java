package com.tencent.midas.oversea.api;

import android.app.Activity;

import com.tencent.midas.oversea.api.request.APMidasBaseRequest;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.api.request.APMidasGoodsRequest;
import com.tencent.midas.oversea.api.request.APMidasSubscribeRequest;
import com.tencent.midas.oversea.api.request.IProductInfoCallback;

import java.util.List;

/**
 * Stand-in for the Midas billing SDK (a billing service that can't be had here). It keeps what it
 * is handed and answers unpaid: a payment fails, the mp query and the product query find nothing.
 * Only a test's own call of answerPay / answerNet / answerProductInfo sets another answer.
 */
public class APMidasPayAPI {
    public static final int PAYRESULT_ERROR = -1;
    private static APMidasPayAPI sInstance = new APMidasPayAPI();
    private static APMidasResponse sPayAnswer;
    private static String sNetAnswer;
    private static String sProductAnswer;

    public Activity activity;
    public APMidasGameRequest initRequest;
    public String env;
    public boolean logEnable;
    public int screenType = -1;
    public String releaseIDC;
    public APMidasBaseRequest lastRequest;
    public List<String> lastProductIds;

    public static APMidasPayAPI singleton() {
        return sInstance;
    }

    /** For tests: the next payments' answer. */
    public static void answerPay(APMidasResponse response) {
        sPayAnswer = response;
    }

    /** For tests: the next mp queries' answer (JSON). */
    public static void answerNet(String respInfo) {
        sNetAnswer = respInfo;
    }

    /** For tests: the next product queries' answer (JSON). */
    public static void answerProductInfo(String resp) {
        sProductAnswer = resp;
    }

    /** For tests: a new SDK state with the unpaid answers. */
    public static void reset() {
        sInstance = new APMidasPayAPI();
        sPayAnswer = null;
        sNetAnswer = null;
        sProductAnswer = null;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void init(Activity activity, APMidasGameRequest request) {
        this.activity = activity;
        this.initRequest = request;
    }

    public void init(Activity activity, APMidasGameRequest request, boolean needPayUpdate, IAPPayUpdateCallBack callBack) {
        init(activity, request);
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public void setReleaseIDC(String releaseIDC) {
        this.releaseIDC = releaseIDC;
    }

    public void pay(Activity activity, APMidasGameRequest request, IAPMidasPayCallBack callBack) {
        answer(request, callBack);
    }

    public void pay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callBack) {
        answer(request, callBack);
    }

    public void pay(Activity activity, APMidasSubscribeRequest request, IAPMidasPayCallBack callBack) {
        answer(request, callBack);
    }

    private void answer(APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
        lastRequest = request;
        APMidasResponse response = sPayAnswer;
        if (response == null) {
            response = new APMidasResponse();
            response.resultCode = PAYRESULT_ERROR;
            response.resultMsg = "not paid";
        }
        callBack.MidasPayCallBack(response);
    }

    public void net(String reqType, Activity activity, APMidasGameRequest request, IAPMidasNetCallBack callBack) {
        lastRequest = request;
        if (sNetAnswer == null) {
            callBack.MidasNetError(reqType, PAYRESULT_ERROR, "no billing service");
        } else {
            callBack.MidasNetFinish(reqType, sNetAnswer);
        }
    }

    public static void getProductInfo(String channel, List<String> productIds, IProductInfoCallback callback) {
        sInstance.lastProductIds = productIds;
        callback.onProductInfoResp(sProductAnswer == null ? "{\"ret\":\"-1\",\"productInfo\":[]}" : sProductAnswer);
    }

    public void deinit() {
        activity = null;
    }
}
