package com.tencent.tme.live.util3;

import com.tencent.tme.live.connection.AppConfig;

public class DeviceUtils {
    /**
     * True only for two fixed manufacturer and model pairs, both compared case-insensitively.
     */
    public static boolean isSpecialDevice() {
        String vDevMan = AppConfig.host;
        String vDevModel = AppConfig.path;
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
