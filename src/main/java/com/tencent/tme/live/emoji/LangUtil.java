/*
 * Picks the text for the configured language from a multi-language list and falls back to the
 * entry keyed "ALL". Also unboxes a nullable Integer as zero.
 */
package com.tencent.tme.live.emoji;

import com.tencent.protocol.tme.commonschema.KV;
import com.tencent.protocol.tme.commonschema.MultiLang;
import com.tencent.tme.live.config.AppConfig;

import java.util.List;

public class LangUtil {

    public static String getLangText(MultiLang multiLang) {
        String defaultValue = "";
        if (multiLang == null) {
            return defaultValue;
        }
        List<KV> langList = multiLang.Lang;
        if (langList != null && !langList.isEmpty()) {
            for (KV kv : multiLang.Lang) {
                String key = kv.key;
                // Language 0 makes the wanted key "ALL" itself, so the first "ALL" entry wins.
                // Otherwise an exact match returns at once; for example, language 4 returns the
                // value under "4". With no match the last "ALL" value seen is returned, or "" when
                // there is none or the list is null or empty.
                if (key != null && key.equals(AppConfig.getGameBean().language == 0 ? "ALL" : String.valueOf(AppConfig.getGameBean().language))) {
                    return kv.value;
                }
                key = kv.key;
                if (key != null && key.equals("ALL")) {
                    defaultValue = kv.value;
                }
            }
        }
        return defaultValue;
    }

    public static int toIntOrZero(Integer i) {
        return i == null ? 0 : i;
    }
}
