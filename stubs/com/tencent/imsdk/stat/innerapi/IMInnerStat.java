package com.tencent.imsdk.stat.innerapi;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * Stand-in for the SDK's inner stat reporter (an analytics service that can't be had here): it
 * logs each event it is handed and sends nothing.
 */
public class IMInnerStat {
    private final String version;

    public IMInnerStat(Activity activity, String version) {
        this.version = version;
    }

    public void reportEvent(String statId, boolean isSuccess, String api, String event, String value, String openId, Properties attrs) {
        reportEvent(statId, isSuccess, api, event, value, openId, attrs, false);
    }

    public void reportEvent(String statId, boolean isSuccess, String api, String event, String value, String openId, Properties attrs, boolean immediately) {
        Log.d("iMSDK", statId + " " + version + " " + api + " : " + event + " = " + value + " " + attrs);
    }

    /**
     * A string as "value", any other object as its public fields that are set.
     */
    public static Properties convertProperties(Object object) {
        Properties properties = new Properties();
        if (object instanceof String) {
            properties.setProperty("value", (String) object);
        } else if (object != null) {
            for (Field field : object.getClass().getFields()) {
                try {
                    Object value = Modifier.isStatic(field.getModifiers()) ? null : field.get(object);
                    if (value != null) {
                        properties.setProperty(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return properties;
    }
}
