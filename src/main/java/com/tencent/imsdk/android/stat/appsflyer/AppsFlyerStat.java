/*
 * Connects the SDK's stat reporting interface to the AppsFlyer library, whose shared instance
 * every method configures. The constructor sets the debug flag, device ids, GCM project number
 * and, if a valid cached login exists, the customer user id, then posts startTracking to the UI
 * thread, so the context must be an Activity. reportEvent first re-syncs the customer user id with
 * the cached login, then maps "eventReport" or "purchaseReport" calls to AppsFlyer trackEvent.
 * mOpenId holds the id last sent. getAuthResult supplies the login state to both.
 */
package com.tencent.imsdk.android.stat.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.tencent.imsdk.android.api.auth.IMSDKAuthResult;
import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.base.IMDSKDB4Login;
import com.tencent.imsdk.android.base.interfaces.IStat;
import com.tencent.imsdk.android.base.stat.IMSDKStatEventParams;
import com.tencent.imsdk.android.base.stat.IMSDKStatUserAttribute;
import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AppsFlyerStat implements IStat {

	private static final String IMSDK_APPSFLYER_KEY = "IMSDK_APPSFLYER_KEY";
	private static final String IMSDK_GCM_PROJECT_NUM = "IMSDK_GCM_PROJECT_NUM";
	private Context mCtx;
	private String mOpenId = "";

	public AppsFlyerStat(Context context) {
		IMLogger.d("AppsFlyerStat init...");
		if (this.mCtx == null ) {
			this.mCtx = context;
			boolean isDebug = T.isDebug();
			AppsFlyerLib.getInstance().setDebugLog(isDebug);
			// Both lookups pass "" as the default, so a missing key reaches AppsFlyer as an empty
			// string.
			final String appsFlyerKey = IMSDKConfig.getOrMetaData(IMSDK_APPSFLYER_KEY, IMSDK_APPSFLYER_KEY, "");
			String gcmProNum = IMSDKConfig.getOrMetaData(IMSDK_GCM_PROJECT_NUM, IMSDK_GCM_PROJECT_NUM, "");
			String imei = getIMEI();
			String androidId = getAndroidId();

			IMSDKAuthResult authResult = getAuthResult();
			// Only a cached result with imsdkRetCode 1 and a non-empty openId sets the customer
			// user id here; otherwise mOpenId stays "".
			if (authResult != null && authResult.imsdkRetCode == 1) {
				if (authResult.openId != null && authResult.openId.length() > 0) {
					mOpenId = authResult.openId;
					AppsFlyerLib.getInstance().setCustomerUserId(mOpenId);
				}
			}
			
			AppsFlyerLib.getInstance().setImeiData(imei);
			AppsFlyerLib.getInstance().setAndroidIdData(androidId);
			AppsFlyerLib.getInstance().setGCMProjectNumber(gcmProNum);
			IMLogger.d("AppsFlyerStat imei is : " + imei + " and androidId is : " + androidId + " AppsFlyer key is : " + appsFlyerKey + " GCM_PROJECT_NUM : " + gcmProNum);
			// If the context is not an Activity, the cast throws ClassCastException, which is
			// caught and logged below, and tracking is never started.
			try {
				((Activity)this.mCtx).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AppsFlyerLib.getInstance().startTracking(((Activity)mCtx).getApplication(), appsFlyerKey);
					}
					
				});
			}catch (Exception e) {
				IMLogger.e(e.getMessage());
			}
		}else {
			IMLogger.w("AppsFlyerStat context is null");
		}
	}
	

	@Override 
	public void setAttribute(String type, IMSDKStatUserAttribute attribute) {
		IMLogger.d(type + " is not exist, check your type again");
	}

	@Override
	public <T>T getAttribute(Class<?> clzz, String type, Object... args){
		IMLogger.d(type + " is not exist, check your type again");
		return null;
	}

	@Override
	public void reportEvent(String type, IMSDKStatEventParams params) {
		IMLogger.d(type + " is executing");
        IMSDKAuthResult authResult = getAuthResult();
        // A missing or expired login clears the customer user id, so events are not credited to
        // the last signed-in user.
        if (authResult != null && authResult.imsdkRetCode == 1) {
            String newOpenId = authResult.openId;
            // mOpenId holds the id last set, so this compares against the id currently in use.
            if (!(mOpenId.equals(newOpenId))) {
                AppsFlyerLib.getInstance().setCustomerUserId(newOpenId);
                // Null is stored as "" so mOpenId stays non-null for the equals check on the next
                // call; for example, a cached openId "A" after "" triggers one
                // setCustomerUserId("A"), and later calls with "A" skip it.
                mOpenId = newOpenId == null ? "" : newOpenId;
            }
        } else {
            AppsFlyerLib.getInstance().setCustomerUserId("");
            mOpenId = "";
        }

		if ("eventReport".equals(type)) {
			IMLogger.d("AppsFlyer reportEvent with STAT_EVENT_REPORT ");

            // extraParams is copied entry by entry into a String-to-Object map for trackEvent; a
            // null extraParams sends an empty map.
            HashMap<String,Object> eventParams = new HashMap<String,Object>();
            Map<String, String> mapParams = params.extraParams;
            if (mapParams != null) {

                Set<Map.Entry<String, String>> entries = mapParams.entrySet();

                Iterator<Map.Entry<String, String>> iter = entries.iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    eventParams.put(entry.getKey(), entry.getValue());
                }
            }
			AppsFlyerLib.getInstance().trackEvent(mCtx.getApplicationContext(), params.eventName, eventParams);
		} else if ("purchaseReport".equals(type)) {
			IMLogger.d("AppsFlyer reportEvent with STAT_EVENT_PURCHASE_REPORT ");

			Map<String, Object> eventMap = new HashMap<String, Object>();
			// Purchases always report a quantity of 1, with price and currency taken from the
			// event params.
			eventMap.put("af_price", params.expense);
			eventMap.put("af_currency", params.currencyCode);
			eventMap.put("af_quantity", 1);
			AppsFlyerLib.getInstance().trackEvent(mCtx, "af_purchase", eventMap);
		} else {
			IMLogger.d("AppsFlyerStat not support reportEvent with type : " + type , " please check your type");
		}
	}

	private String getIMEI() {
		String imei = "";
		if (this.mCtx != null) {
			imei = T.Device.getIMEI(this.mCtx);
		}
		IMLogger.d("AppsFlyerStat imei is : " + imei );
		return imei;
	}
	
	private String getAndroidId() {
		String androidId = "";
		if (this.mCtx != null) {
			androidId = Settings.Secure.getString(this.mCtx.getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		IMLogger.d("AppsFlyerStatHelper androidId is : " + androidId );
		return androidId;
	}

	private IMSDKAuthResult getAuthResult() {
		IMSDKAuthResult authResult = null;
		// A null lookup becomes a 1001 result and an expired token a 1002 result, so callers never
		// receive null.
		authResult = IMDSKDB4Login.getLoginData(mCtx, "5");
        if (authResult != null) {
            // tokenExpireTime is compared in seconds, hence the division; for example, an expiry
            // of 1000 with the current time at 1001 seconds counts as expired.
            long curTimeStamp = System.currentTimeMillis()/1000;
            if(authResult.tokenExpireTime < curTimeStamp) {
                authResult = new IMSDKAuthResult(1002, -1, "local cache expired");
            }
        } else {
            authResult = new IMSDKAuthResult(1001, -1, "no local cache data");
        }
		return authResult;
	}
}
