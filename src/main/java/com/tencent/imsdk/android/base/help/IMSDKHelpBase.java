/*
 * Help plug-in contract: setters for language, zone and character that the getters read back, and
 * four calls that report through a listener and take an extension string.
 */
package com.tencent.imsdk.android.base.help;

import com.tencent.imsdk.android.api.IMSDKResultListener;

/**
 * The help plug-in's interface as the SDK core calls it.
 */
public abstract class IMSDKHelpBase {
    public abstract void setLanguage(String language);

    public abstract void setZone(String zone);

    public abstract void setCharacter(String character);

    public abstract String getLanguage();

    public abstract String getZone();

    public abstract String getCharacter();

    public abstract void showHelpCenter(IMSDKResultListener listener, String extension);

    public abstract void showFAQ(IMSDKResultListener listener, String extension);

    public abstract void showCustomerService(IMSDKResultListener listener, String extension);

    public abstract void getNewMessages(IMSDKResultListener listener, String extension);
}
