package com.tencent.imsdk.lbs.base;

import android.content.Context;

import com.tencent.imsdk.IMCallback;

/**
 * The location plug-in's interface as the SDK core calls it.
 */
public abstract class IMLocationManagerBase {
    public abstract boolean initialize(Context context);

    public abstract void setLocationListener(IMCallback imCallback);

    public abstract boolean requestLocationInfo(boolean queryAddressByLocationName);

    public abstract void setLanguageTag(int langTag);

    public abstract void enableGPS(boolean enable);
}
