package com.belmeno.mgpa.superframe.cloud;

/**
 * Super-frame settings from the cloud configuration.
 */
public class SuperFrameHelper {
    /**
     * The vendor licence for MFRC comes with the cloud configuration, which this build does not
     * receive: there is none.
     */
    public static byte[] getMFRCLicense() {
        return new byte[0];
    }
}
