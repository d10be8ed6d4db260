/*
 * Reads settings from two copies of tme_config.json: a default one bundled in the app assets and a
 * dynamic one under the game's resource path. Each is read once, parsed with org.json and kept in
 * a static field. A missing or unreadable file leaves its field null, so it is tried again on the
 * next call. getDynamicValue looks a key up in the dynamic copy. When the settings allow, it falls
 * back to the default copy, first for the same key and then for a fallback key.
 */
package com.tencent.tme.live.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.logging.TmeLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONObject;

public class GameConfigFileUtil {
    /**
     * Parsed dynamic config; null until a non-empty file parses.
     */
    public static JSONObject dynamicConfig;
    public static JSONObject defaultConfig;

    /**
     * Returns "" when there is no context, the asset cannot be read, or the key is absent.
     */
    public static String getDefaultValue(String key) {
        if (AppConfig.getContext() == null) {
            return "";
        }
        Context context = AppConfig.getContext();
        if (defaultConfig == null) {
            try {
                InputStream stream = openConfigStream(context, true);
                if (stream != null) {
                    String text = readStreamAsText(stream);
                    // readStreamAsText catches its own errors, so this close is reached even when
                    // reading stops early.
                    stream.close();
                    if (!TextUtils.isEmpty(text)) {
                        defaultConfig = new JSONObject(text);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                TmeLog.error(e.getMessage());
            }
        }
        JSONObject config = defaultConfig;
        if (config == null) {
            config = new JSONObject();
        }
        String value = config.optString(key, "");
        TmeLog.debug("GameConfigFileUtil", "getDefaultValue properties key:" + key + ",value:" + value);
        return value;
    }

    /**
     * Joins lines without separators, which is harmless for JSON; on a read error it returns the
     * text read so far.
     */
    public static String readStreamAsText(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Name "host" with index 2 gives key "conn_host_2", with "conn" as the fallback key; Locale.US
     * keeps the number in ASCII digits.
     */
    public static String getConnConfigValue(String name, int index) {
        return getDynamicValue(String.format(Locale.US, "conn_%s_%d", name, Integer.valueOf(index)), "conn");
    }

    /**
     * true opens the bundled asset. false opens resourcePath + "/config/tme_config.json", and
     * returns null when there is no game bean, no path, or no such file.
     */
    public static InputStream openConfigStream(Context context, boolean fromAssets) throws IOException {
        if (fromAssets) {
            return context.getAssets().open("tme_config.json");
        }
        File file = null;
        if (AppConfig.gameBean != null && AppConfig.gameBean.resourcePath != null) {
            File configFile = new File(AppConfig.gameBean.resourcePath + "/config/tme_config.json");
            if (configFile.exists()) {
                file = configFile;
            }
        }
        if (file == null) {
            return null;
        }
        return new FileInputStream(file);
    }

    /**
     * Without a context the dynamic lookup is skipped, but the default fallback below still runs.
     */
    public static String getDynamicValue(String key, String fallbackKey) {
        String value = "";
        if (AppConfig.getContext() != null) {
            Context context = AppConfig.getContext();
            if (dynamicConfig == null) {
                try {
                    InputStream stream = openConfigStream(context, false);
                    if (stream != null) {
                        String text = readStreamAsText(stream);
                        stream.close();
                        if (!TextUtils.isEmpty(text)) {
                            dynamicConfig = new JSONObject(text);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TmeLog.error(e.getMessage());
                }
            }
            JSONObject config = dynamicConfig;
            if (config == null) {
                config = new JSONObject();
            }
            value = config.optString(key, "");
            TmeLog.debug("GameConfigFileUtil", "getDynamicValue properties key:" + key + ",value:" + value);
        }
        // The fallback takes the default config's value for key, then for fallbackKey; with
        // useDefaultConfig off, an empty dynamic value is returned as is.
        if (TextUtils.isEmpty(value) && AppConfig.getSettings().useDefaultConfig) {
            value = getDefaultValue(key);
            if (TextUtils.isEmpty(value)) {
                value = getDefaultValue(fallbackKey);
            }
        }
        return value;
    }
}
