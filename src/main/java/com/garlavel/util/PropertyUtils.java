/*
 * Reads one key from a properties file in the app's assets. It returns an empty string when the
 * key is absent or the file cannot be opened or parsed.
 */
package com.garlavel.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyUtils {
    private static final String TAG = "PropertyUtils";

    /**
     * IOException is only printed, so callers cannot tell a missing file from a missing key. The
     * finally block closes the stream even when load fails.
     */
    public static String GetPropertyConfig(Context context, String file, String value) {
        String ret = "";
        InputStream input = null;
        try {
            input = context.getResources().getAssets().open(file);
            Properties p = new Properties();
            p.load(input);
            ret = p.getProperty(value, "");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

}
