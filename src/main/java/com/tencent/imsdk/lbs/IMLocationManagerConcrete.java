/*
 * Fetches location info from the SDK server over HTTP and hands the parsed result to one listener.
 * Calls must go in order: initialize stores the context and rebuilds the request URL,
 * setLocationListener stores the callback, and requestLocationInfo sends the request through
 * connectServer. connectServer builds the query from languageTag and the current login, then wraps
 * the listener in a callback that parses the response into an IMLocationResult. enableGPS only
 * stores a flag.
 */
package com.tencent.imsdk.lbs;

import android.content.Context;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.lbs.base.IMLocationManagerBase;
import com.tencent.imsdk.lbs.base.IMLocationResult;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMHttpClient;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.HashMap;

import org.json.JSONException;

public class IMLocationManagerConcrete extends IMLocationManagerBase {

    /**
     * Built when the class loads and rebuilt in initialize, so a server URL configured after class
     * loading still takes effect.
     */
    private static String LOCATION_REQUEST_URL = IMConfig.getSdkServerUrl() + "/lbs/getLbsInfo";
    private IMCallback<IMLocationResult> mCallback;
    private Context mContext;
    private IMHttpClient mHttpClient = new IMHttpClient();
    // if languageTag < 0 , will not add this tag to params
    private int languageTag = -1;
    private boolean isGPSEnable = false;

    private boolean connectServer() {

        boolean ret = false;

        if (mCallback == null) {
            IMLogger.e("location callback is null , nothing execute");
        } else {

            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("iTypeTag", "1");

            // For example, setLanguageTag(2) sends iLanTag=2, while the default of -1 omits the
            // key.
            if (languageTag > -1) {
                requestParams.put("iLanTag", String.valueOf(languageTag));
            }

            IMLoginResult sdkToken = IMLogin.getLoginResult();
            // Without a successful login the three keys are still sent, with empty values, so the
            // server always receives them.
            if (sdkToken != null && IMErrorDef.SUCCESS == sdkToken.retCode) {
                requestParams.put("sInnerToken", sdkToken.guidToken);
                requestParams.put("iChannel", String.valueOf(sdkToken.channelId));
                requestParams.put("iOpenid", sdkToken.openId);
            } else {
                requestParams.put("sInnerToken", "");
                requestParams.put("iChannel", "");
                requestParams.put("iOpenid", "");
            }

            // The wrapper reads mCallback when the response arrives, so a listener swapped in
            // before then receives the result.
            IMCallback<String> localCallback = new IMCallback<String>() {

                @Override
                public void onSuccess(String msg) {
                    // If the response is not valid JSON, mCallback gets an IMErrorDef.SYSTEM error.
                    try {
                        IMLocationResult result = new IMLocationResult(msg);
                        mCallback.onSuccess(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mCallback.onError(new IMException(IMErrorDef.SYSTEM, e.getMessage()));
                    }
                }

                @Override
                public void onCancel() {
                    mCallback.onCancel();
                }

                @Override
                public void onError(IMException error) {
                    mCallback.onError(error);
                }
            };
            mHttpClient.get(LOCATION_REQUEST_URL, requestParams, localCallback);
            // True only means the request was handed to the HTTP client; results arrive later
            // through the callback.
            ret = true;
        }

        return ret;
    }

    @Override
    public boolean initialize(Context context) {

        IMLogger.d("IMLocationManagerConcrete initialize ...");

        boolean ret = true;
        if (context == null) {
            ret = false;
            IMLogger.e("Context should not be null");
        } else {
            mContext = context;
            LOCATION_REQUEST_URL = IMConfig.getSdkServerUrl() + "/lbs/getLbsInfo";
        }

        return ret;
    }

    @Override
    public void setLocationListener(IMCallback imCallback) {

        if (imCallback == null) {
            IMLogger.e("IMCallback should not be null");
        }

        // A null callback is still stored after the log, so a later requestLocationInfo returns
        // false.
        mCallback = imCallback;
    }

    @Override
    public boolean requestLocationInfo(boolean queryAddressByLocationName) {

        IMLogger.d("IMLocationManagerConcrete requestLocationInfo ...");

        boolean ret = true;
        if (mCallback == null) {
            IMLogger.e("setLocationListener should be executed before this method");
            ret = false;
        } else {
                // The queryAddressByLocationName flag is not passed to connectServer.
                ret = connectServer();
        }

        return ret;
    }

    @Override
    public void setLanguageTag(int langTag) {
        this.languageTag = langTag;
    }

    @Override
    public void enableGPS(boolean enable) {
        IMLogger.d("Not implements now");
        isGPSEnable = enable;
    }

}
