/*
 * Reports whether the device's manufacturer and model match either of two hard-coded pairs,
 * compared without regard to case; any other device yields false.
 */
package com.tencent.tme.live.util3;

import android.os.Build;

import com.tencent.tme.live.connection.AppConfig;

public class DeviceUtils {
    public static boolean isSpecialDevice() {
        String vDevMan = Build.MANUFACTURER;
        String vDevModel = Build.MODEL;
        boolean bSpecial = false;
        if((vDevMan.equalsIgnoreCase("Xiaomi")) && (vDevModel.equalsIgnoreCase("dredd"))) {
            bSpecial = true;
        }
        else if((vDevMan.equalsIgnoreCase("MagicBox")) && (vDevModel.equalsIgnoreCase("MagicBox"))) {
            bSpecial = true;
        }
        return bSpecial;
    }

}
