/*
 * Sets up the help module and opens the help screen. The constructor hands the context to both
 * IMSDKHelpInfo and the IMSDKHelpManager singleton. The language, zone and character setters keep
 * a local copy and forward the value to IMSDKHelpInfo, and the getters return that local copy.
 * showHelpCenter starts IMSDKHelpActivity and reports the outcome to the listener. getNewMessages
 * delegates to the manager, while showFAQ and showCustomerService only log.
 */
package com.tencent.imsdk.android.help.imsdk;

import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.help.IMSDKHelpShowResult;
import com.tencent.imsdk.android.base.help.IMSDKHelpBase;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKHelpActivity;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKHelpManager;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.tools.log.IMLogger;

public class IMSDKHelp extends IMSDKHelpBase {
    public Context mCtx;

    /**
     * These defaults are what the getters return until the matching setter is called; the getters
     * never read back from IMSDKHelpInfo.
     */
    public String mLanguage = "en";
    public String mZone = "USA";
    public String mCharacter = "Admin";

    public IMSDKHelp(Context context) {
        IMLogger.d("IMSDKHelp initialize...");
        mCtx = context;

        // Both the static info holder and the manager get the context here, before any show or
        // message call can reach them.
        IMSDKHelpInfo.initialize(mCtx);
        IMSDKHelpManager.getInstance().initialize(mCtx);
    }

    @Override
    public void setLanguage(String language) {
        IMLogger.d("IMSDKHelp setLanguage with : " + language);
        mLanguage = language;

        IMSDKHelpInfo.setLanguage(language);
    }

    @Override
    public void setZone(String zone) {
        IMLogger.d("IMSDKHelp setZone with : " + zone);
        mZone = zone;

        IMSDKHelpInfo.setZone(zone);
    }

    @Override
    public void setCharacter(String character) {
        IMLogger.d("IMSDKHelp setCharacter with : " + character);
        mCharacter = character;

        IMSDKHelpInfo.setCharacter(character);
    }

    @Override
    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public String getZone() {
        return mZone;
    }

    @Override
    public String getCharacter() {
        return mCharacter;
    }

    @Override
    public void showHelpCenter(IMSDKResultListener listener, String extension) {
        IMLogger.d("IMSDKHelp showHelpCenter...");

        // With no context no activity can be started, so the listener gets a result built with
        // code 17 instead of 1.
        if (mCtx != null) {
            // 执行Action
            Intent newActivity = new Intent(mCtx, IMSDKHelpActivity.class);
            mCtx.startActivity(newActivity);

            if (listener != null) {
                // The result is sent as soon as startActivity returns, before the help screen is
                // actually shown.
                IMSDKHelpShowResult showResult = new IMSDKHelpShowResult(1);
                listener.onResult(showResult);
            }
        } else {
            IMLogger.w("IMSDKHelp showHelpCenter, mCtx is null, please call initialize() first");
            if (listener != null) {
                IMSDKHelpShowResult showResult = new IMSDKHelpShowResult(17);
                listener.onResult(showResult);
            }
        }
    }

    @Override
    public void showFAQ(IMSDKResultListener listener, String extension) {
        IMLogger.d("IMSDKHelp showFAQ...");
    }

    @Override
    public void showCustomerService(IMSDKResultListener listener, String extension) {
        IMLogger.d("IMSDKHelp showCustomerService...");
    }

    @Override
    public void getNewMessages(IMSDKResultListener listener, String extension) {
        IMLogger.d("IMSDKHelp getNewMessages...");

        // Exceptions from the manager are caught and only logged, so in that case the listener
        // receives no result from this method.
        try {
            IMSDKHelpManager.getInstance().getNewMessages(listener);
        } catch (Exception e) {
            IMLogger.d("IMSDKHelp getNewMessages...catch exception : " + e.getMessage());
        }
    }
}
