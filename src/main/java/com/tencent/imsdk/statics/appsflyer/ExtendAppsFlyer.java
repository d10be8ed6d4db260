/*
 * Feeds device identifiers and settings from application meta-data into the AppsFlyer library,
 * then starts tracking. onCreate stores the context in a shared static field, and the private
 * helpers then read from it. The IMEI and Android ID are handed to the library first. The debug
 * flag, GCM project number and developer key are then read from meta-data before tracking starts.
 * Each helper falls back to an empty or false value while the context is null, so onCreate has to
 * run first.
 */
package com.tencent.imsdk.statics.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.MetaDataUtil;

public class ExtendAppsFlyer
{
    /**
     * Shared by every helper and set only by onCreate, so the helpers return defaults until it has
     * run.
     */
    private static Context mContext = null;
    
    private static final String GCM_PROJECT_NUM_KEY = "GCM_PROJECT_NUM";
    private static final String DEVKEY_APPSFLYER_KEY = "DEVKEY_APPSFLYER";
    private static final String IS_DEBUG_KEY = "IS_DEBUG";
    
    public static void onCreate(Context context)
    {
        IMLogger.d("ExtendAppsFlyer onCreate...");
        // Must be assigned before the helper calls below, which all read it.
        mContext = context;
        
        // Any exception in this sequence is only logged, including a failed cast of the context.
        // The caller's startup then continues without tracking.
        try
        {
            String imei = getStatIMEI();
            String androidId = getAndroidId();
            
            AppsFlyerLib.getInstance().setImeiData(imei);
            AppsFlyerLib.getInstance().setAndroidIdData(androidId);
            IMLogger.d("AppsFlyerStatHelper imei is : " + imei + " androidId is : " + androidId);
            
            boolean isDebug = getBooleanMetaData(IS_DEBUG_KEY);
            String gcmProjectNum = getStringMetaData(GCM_PROJECT_NUM_KEY);
            String appsflyerDevKey = getStringMetaData(DEVKEY_APPSFLYER_KEY);
            
            if (null != mContext)
            {
                // 是否开启debug
                AppsFlyerLib.getInstance().setDebugLog(isDebug);
                
                AppsFlyerLib.getInstance().setGCMProjectNumber(gcmProjectNum);
                // The context must be an Activity. Otherwise the cast throws, the catch logs it
                // and tracking never starts, though the identifiers above were already set.
                AppsFlyerLib.getInstance().startTracking(((Activity)mContext).getApplication(), appsflyerDevKey);
            }
            
        }
        catch (Exception e)
        {
            IMLogger.d("ExtendAppsFlyer onCreate catch exception : " + e.getMessage());
        }
    }
    
    private static String getAndroidId()
    {
        String androidId = "";
        if (null != mContext)
        {
            // Settings.Secure.getString returns null when no value exists, and that null is passed
            // on unchanged.
            androidId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        IMLogger.d("AppsFlyerStatHelper androidId is : " + androidId);
        return androidId;
    }
    
    private static String getStringMetaData(String key)
    {
        String value = "";
        if (null != mContext)
        {
            value = MetaDataUtil.readMetaDataFromApplication(mContext, key);
            IMLogger.d("AppsFlyerStatHelper with key : " + key + " is : " + value);
        }
        else
        {
            IMLogger.w("AppsFlyerStatHelper context is null, please check init");
        }
        return value;
    }
    
    private static boolean getBooleanMetaData(String key)
    {
        boolean value = false;
        if (null != mContext)
        {
            // The third argument is the default used when the key is absent.
            value = MetaDataUtil.readMetaDataFromApplication(mContext, key, false);
            IMLogger.d("AppsFlyerStatHelper with key : " + key + " is : " + value);
        }
        else
        {
            IMLogger.w("AppsFlyerStatHelper context is null, please check init");
        }
        return value;
    }
    
    private static String getStatIMEI()
    {
        String imei = "";
        if (null != mContext)
        {
            try
            {
                TelephonyManager mgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != mgr)
                {
                    try
                    {
                        // If this throws, imei stays empty, so the check below returns "".
                        imei = mgr.getDeviceId();
                    }
                    catch (Exception e)
                    {
                        IMLogger.d("AppsFlyerStatHelper getStatIMEI catch exception : " + e.getMessage());
                    }
                }
                else
                {
                    imei = "";
                }
                // Turns null, blank and the literal text "null" into "". For example, " null "
                // trims to "null" and returns "", which skips the log below.
                if (imei == null || imei.trim().equalsIgnoreCase("") || imei.trim().equalsIgnoreCase("null"))
                {
                    return "";
                }
            }
            catch (Exception e)
            {
                IMLogger.d("AppsFlyerStatHelper getStatIMEI catch exception : " + e.getMessage());
            }
        }
        IMLogger.d("AppsFlyerStatHelper imei is : " + imei);
        return imei;
    }
}
