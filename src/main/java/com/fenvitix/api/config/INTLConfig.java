package com.fenvitix.api.config;

import android.app.Activity;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read from the INTLConfig.ini asset of the app.
 */
public class INTLConfig {
    private static final String CONFIG_FILE = "INTLConfig.ini";
    private static Properties sConfig;
    private static String sProjectID;

    /** Set by INTLSDK.initialize; the settings are read again for another project. */
    public static synchronized void setProjectID(String projectID) {
        if (projectID != null && !projectID.equals(sProjectID)) {
            sConfig = null;
        }
        sProjectID = projectID;
    }

    private static synchronized Properties config() {
        if (sConfig == null) {
            Properties properties = new Properties();
            Activity activity = INTLSDK.getActivity();
            if (activity == null) {
                return properties;
            }
            try (InputStream input = activity.getAssets().open(CONFIG_FILE)) {
                properties.load(input);
            } catch (Exception e) {
                INTLLog.e(sProjectID + " : " + CONFIG_FILE + " not read, " + e.getMessage());
            }
            sConfig = properties;
        }
        return sConfig;
    }

    public static String getConfig(String key, String defaultValue) {
        return config().getProperty(key, defaultValue).trim();
    }

    /** Only "true" or "1" (any case) count as true; a missing key gives the default. */
    public static boolean getConfig(String key, boolean defaultValue) {
        String value = config().getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public static String getTwitterUrl() {
        return getConfig("TWITTER_WEB_LOGIN_URL", "");
    }
}
